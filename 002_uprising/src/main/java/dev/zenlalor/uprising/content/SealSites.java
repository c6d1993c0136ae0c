package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved altar positions of the seal sites, one per {@link SealKind},
 * kept in the overworld's data storage.
 */
public final class SealSites extends SavedData {
    /**
     * Used three ways: the planning step that moves the search outward every eight attempts, the
     * allowed height spread of the ground, and the half-width of the air clearance above it.
     */
    private static final int CLEAR = 8;
    /**
     * Half-width of the ground check, so a 21 by 21 area of columns is tested.
     */
    private static final int SPAN = 10;

    private final Map<String, BlockPos> sites = new HashMap<>();

    public static SealSites get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(SealSites::load, SealSites::new, "patch_seal_sites");
    }

    public static SealSites load(CompoundTag tag) {
        SealSites data = new SealSites();
        CompoundTag list = tag.m_128469_("Sites");
        // Each kind id maps to one packed position; a missing Sites tag yields no entries.
        for (String key : list.m_128431_()) data.sites.put(key, BlockPos.m_122022_(list.m_128454_(key)));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag list = new CompoundTag();
        sites.forEach((key, pos) -> list.m_128356_(key, pos.m_121878_()));
        tag.m_128365_("Sites", list);
        return tag;
    }

    /**
     * Returns the site of the given kind, planning it on first use and
     * rebuilding it when its altar is missing. Null if no place was found.
     */
    public BlockPos site(ServerLevel level, SealKind kind) {
        BlockPos pos = sites.get(kind.id());
        // A stored site whose altar is gone is rebuilt at the same spot, never replanned.
        if (pos != null && intact(level, pos)) return pos;
        if (pos == null) {
            pos = plan(level, kind);
            if (pos == null) return null;
            sites.put(kind.id(), pos);
            // Marked dirty only when a new position is stored; rebuilding alone changes no saved
            // data.
            m_77762_();
        }
        build(level, kind, pos);
        return pos;
    }

    /** The kind whose altar stands exactly at {@code screen}, or null. */
    public SealKind which(ServerLevel level, BlockPos screen) {
        for (SealKind kind : SealKind.values()) {
            BlockPos site = sites.get(kind.id());
            if (site != null && site.equals(screen)) return kind;
        }
        return null;
    }

    /** An unloaded site counts as intact; a loaded one needs its altar. */
    private boolean intact(ServerLevel level, BlockPos pos) {
        // Unloaded sites are reported intact so site() returns them without building into an
        // unloaded area.
        if (!level.m_46805_(pos)) return true;
        return level.m_8055_(pos).m_60713_(GodContent.ALTAR.get());
    }

    /** True if {@code pos} is within {@code radius} of any known site. */
    public boolean near(BlockPos pos, double radius) {
        // Compares squared distances, so the radius is squared once; exactly at the radius is not
        // near.
        double max = radius * radius;
        for (BlockPos altar : sites.values()) {
            if (altar.m_123331_(pos) < max) return true;
        }
        return false;
    }

    /**
     * Tries candidates around the world spawn: a seed-derived bearing,
     * kinds a third of a turn apart, each attempt turning further and
     * every eight attempts moving 160 blocks outward.
     */
    private BlockPos plan(ServerLevel level, SealKind kind) {
        // Seed remainder scaled to 0 to 6.282 radians, just under a full turn; abs covers negative
        // seeds.
        double offset = Math.abs(level.m_7328_() % 6283) / 1000.0;
        BossHomeData home = BossHomeData.get(level);
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = offset + kind.ordinal() * 2.0943951 + attempt * 0.618;
            // Attempts 0 to 7 use the kind's distance, 8 to 15 add 160 blocks, 16 to 23 add 320.
            int distance = kind.distance() + (attempt / CLEAR) * 160;
            int x = level.m_220360_().m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = level.m_220360_().m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos spot = flat(level, x, z);
            if (spot == null) continue;
            // Not near the boss home, and not near another site.
            if (home.generated() && home.position().m_123331_(spot) < 512.0 * 512.0) continue;
            boolean crowded = false;
            for (BlockPos other : sites.values()) {
                // 131072 is a squared distance of about 362 blocks.
                if (other.m_123331_(spot) < 131072.0) { crowded = true; break; }
            }
            if (crowded) continue;
            return spot;
        }
        return null;
    }

    /**
     * Checks that the area around (x, z) is inside the world border,
     * level, solid, free of leaves, logs, fluids, block entities and
     * pursuit blocks, and has open air above. Returns the centre or null.
     */
    private BlockPos flat(ServerLevel level, int x, int z) {
        // Both corners include a 2-block margin beyond the checked area.
        if (!level.m_6857_().m_61937_(new BlockPos(x - SPAN - 2, 80, z - SPAN - 2))
                || !level.m_6857_().m_61937_(new BlockPos(x + SPAN + 2, 80, z + SPAN + 2))) {
            return null;
        }
        // Loads every chunk touched by the 25 by 25 footprint so the height and block reads below
        // see real terrain.
        for (int cx = Math.floorDiv(x - SPAN - 2, 16); cx <= Math.floorDiv(x + SPAN + 2, 16); cx++) {
            for (int cz = Math.floorDiv(z - SPAN - 2, 16); cz <= Math.floorDiv(z + SPAN + 2, 16); cz++) {
                level.m_6325_(cx, cz);
            }
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int dx = -SPAN; dx <= SPAN; dx++) {
            for (int dz = -SPAN; dz <= SPAN; dz++) {
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
                min = Math.min(min, top);
                max = Math.max(max, top);
                // The heightmap gives the first free y, so the ground block is one below it.
                BlockPos ground = new BlockPos(x + dx, top - 1, z + dz);
                BlockState below = level.m_8055_(ground);
                if (!level.m_6425_(ground).m_76178_()) return null;
                if (!below.m_60783_(level, ground, Direction.UP)) return null;
                if (below.m_204336_(BlockTags.f_13035_) || below.m_204336_(BlockTags.f_13106_)) return null;
                if (level.m_7702_(ground) != null) return null;
                if (UprisingSavedData.get(level.m_7654_()).pursuitBlock(level, ground)) return null;
            }
        }
        if (max - min > CLEAR) return null;
        // Keep clear of the build height limits.
        if (max >= level.m_151558_() - 12 || max <= level.m_141937_() + 2) return null;
        // The centre sits on the highest column, so the clearance check runs from there upward.
        BlockPos center = new BlockPos(x, max, z);
        for (int dx = -CLEAR; dx <= CLEAR; dx++) {
            for (int dz = -CLEAR; dz <= CLEAR; dz++) {
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    if (!level.m_46859_(p) || !level.m_6425_(p).m_76178_()) return null;
                }
            }
        }
        return center;
    }

    private void build(ServerLevel level, SealKind kind, BlockPos c) {
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        // Every position in this loop, the centre included, is cleared, so the altar must be
        // placed last.
        for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
            double d = Math.hypot(dx, dz);
            if (d > 7.2) continue;
            BlockPos under = c.m_7918_(dx, -1, dz);
            // Radius 5.6 to 7.2 is ring, inside that floor.
            level.m_7731_(under, (d > 5.6 ? kind.ring() : kind.floor()).m_49966_(), 3);
            // Clear the space above the floor disc.
            for (int dy = 0; dy <= 4; dy++) {
                BlockPos p = c.m_7918_(dx, dy, dz);
                // Flag 2 updates clients without neighbour updates.
                if (!level.m_46859_(p)) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // Four pillars with caps.
        for (int i = 0; i < 4; i++) {
            double angle = Math.PI * i / 2;
            // Rounding gives (5,0), (0,5), (-5,0), (0,-5); the tiny cosine at a quarter turn
            // rounds to 0.
            int px = (int) Math.round(Math.cos(angle) * 5);
            int pz = (int) Math.round(Math.sin(angle) * 5);
            for (int y = 0; y < 5; y++) level.m_7731_(c.m_7918_(px, y, pz), Blocks.f_50723_.m_49966_(), 3);
            level.m_7731_(c.m_7918_(px, 5, pz), kind.cap().m_49966_(), 3);
        }
        // A line through the floor.
        for (int dx = -4; dx <= 4; dx++) {
            // The centre of the line uses the pillar block and overwrites the floor under the
            // altar.
            level.m_7731_(c.m_7918_(dx, -1, 0), (dx == 0 ? Blocks.f_50723_ : kind.ring()).m_49966_(), 3);
        }
        level.m_7731_(c, GodContent.ALTAR.get().m_49966_(), 3);
    }

}
