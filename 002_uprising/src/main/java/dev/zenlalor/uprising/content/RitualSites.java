/*
 * Keeps a saved per-level record of ritual altar sites, laid out on a grid of 512-block cells,
 * together with the set of cells already decided on. Chunk load events in the level equal to
 * Level.f_46428_ queue the middle chunk of each cell in the shared static PENDING map. Each
 * end-phase level tick takes one queued chunk and, if m_7232_ holds for it, runs generate for its
 * cell. generate either builds a floor, supports, pillars and an altar, or marks the cell visited
 * with no site. nearest weighs the stored sites against the candidates of unvisited cells near a
 * position.
 */
package dev.zenlalor.uprising.content;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class RitualSites extends SavedData {
    /**
     * Cell key from key(gx, gz) mapped to the altar position; only cells where an altar was built
     * get an entry.
     */
    private final Map<Long, BlockPos> sites = new HashMap<>();
    /**
     * Every cell generate has settled, with or without an altar; nearest skips these cells as
     * candidates.
     */
    private final Set<Long> visited = new HashSet<>();
    /**
     * Queued middle-chunk longs per level, kept in insertion order; weak keys let a level that is
     * no longer referenced drop out.
     */
    private static final Map<ServerLevel, Set<Long>> PENDING = new WeakHashMap<>();

    /**
     * Cell width in blocks: 512 / 16 = 32 chunks per cell, with the middle chunk at offset 16.
     */
    public static final int SPACING = 512;

    /**
     * Returns the instance stored under "patch_ritual_sites", built by load from saved data or by
     * the no-arg constructor when none exists.
     */
    public static RitualSites get(ServerLevel level) {
        return level.m_8895_().m_164861_(RitualSites::load, RitualSites::new, "patch_ritual_sites");
    }

    public static RitualSites load(CompoundTag tag) {
        RitualSites result = new RitualSites();
        for (long visitedKey : tag.m_128467_("Visited")) result.visited.add(visitedKey);
        // 10 = compound tag type
        for (Tag siteEntry : tag.m_128437_("Sites", 10)) {
            CompoundTag siteTag = (CompoundTag) siteEntry;
            // The Pos long is read back with BlockPos.m_122022_, matching the m_121878_ packing
            // used when writing.
            result.sites.put(siteTag.m_128454_("Key"), BlockPos.m_122022_(siteTag.m_128454_("Pos")));
        }
        return result;
    }

    /**
     * Writes visited as one long array and each site as a compound tag holding Key and Pos.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Visited", visited.stream().mapToLong(Long::longValue).toArray());
        ListTag list = new ListTag();
        sites.forEach((key, pos) -> {
            CompoundTag siteTag = new CompoundTag();
            siteTag.m_128356_("Key", key);
            siteTag.m_128356_("Pos", pos.m_121878_());
            list.add(siteTag);
        });
        tag.m_128365_("Sites", list);
        return tag;
    }

    // Center block of the middle chunk of the grid cell
    public static BlockPos candidate(int gx, int gz) {
        // For gx = 1 this gives 512 + 256 + 8 = 776, which is block 8 of chunk 48, the middle
        // chunk. For gx = -1 it gives -248, which is chunk -16. Y is 0 here; generate replaces it
        // from the heightmap.
        return new BlockPos(gx * SPACING + SPACING / 2 + 8, 0, gz * SPACING + SPACING / 2 + 8);
    }

    /**
     * Packs cell coordinates the way ChunkPos.m_45589_ packs chunk coordinates, so cell keys and
     * chunk longs share a form but not a scale.
     */
    private static long key(int gx, int gz) {
        return ChunkPos.m_45589_(gx, gz);
    }

    public BlockPos nearest(ServerLevel level, BlockPos from) {
        // Drops stored sites that pass m_46805_ but no longer hold the altar; sites failing
        // m_46805_ are kept. Only a removal marks the data dirty.
        if (sites.values().removeIf(pos -> level.m_46805_(pos) && !level.m_8055_(pos).m_60713_((Block) Content.RITUAL_ALTAR.get())))
            m_77762_();
        return nearest(from);
    }

    /**
     * Compares squared horizontal distance. Returns null only when no sites are stored and all 25
     * nearby cells are visited.
     */
    public BlockPos nearest(BlockPos from) {
        BlockPos best = null;
        double distance = Double.MAX_VALUE;
        for (BlockPos site : sites.values()) {
            double d = horizontal(site, from);
            if (d < distance) {
                best = site;
                distance = d;
            }
        }
        // floorDiv puts negative coordinates in the right cell, e.g. x = -1 gives cell -1.
        int gx = Math.floorDiv(from.m_123341_(), SPACING);
        int gz = Math.floorDiv(from.m_123343_(), SPACING);
        for (int x = gx - 2; x <= gx + 2; x++) {
            for (int z = gz - 2; z <= gz + 2; z++) {
                // A visited cell either already appears in sites or got no altar, so its candidate
                // is not offered.
                if (visited.contains(key(x, z))) continue;
                BlockPos c = candidate(x, z);
                double d = horizontal(c, from);
                // Because the test is strict, ties keep the earlier entry, so stored sites beat
                // candidates.
                if (d < distance) {
                    best = c;
                    distance = d;
                }
            }
        }
        return best;
    }

    /**
     * Squared X/Z distance with Y ignored. Casting to double before subtracting keeps int
     * differences from overflowing.
     */
    private static double horizontal(BlockPos a, BlockPos b) {
        double x = (double) a.m_123341_() - b.m_123341_();
        double z = (double) a.m_123343_() - b.m_123343_();
        return x * x + z * z;
    }

    @SubscribeEvent
    public static void chunk(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        ChunkPos chunkPos = event.getChunk().m_7697_();
        // Matches only chunks whose index mod 32 is 16, e.g. chunk 48 and chunk -16.
        if (Math.floorMod(chunkPos.f_45578_, SPACING / 16) == SPACING / 32
                && Math.floorMod(chunkPos.f_45579_, SPACING / 16) == SPACING / 32)
            PENDING.computeIfAbsent(level, k -> new LinkedHashSet<>()).add(chunkPos.m_45588_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Handles one queued chunk per tick, to spread out the work.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Set<Long> pending = PENDING.get(level);
        if (pending == null || pending.isEmpty()) return;
        long chunkLong = pending.iterator().next();
        // The chunk is removed before the load check, so an unloaded one waits for a later load
        // event to be queued again.
        pending.remove(chunkLong);
        ChunkPos chunkPos = new ChunkPos(chunkLong);
        // Dividing the chunk index by 32 gives the cell, e.g. chunk 48 gives cell 1.
        if (level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_))
            get(level).generate(level, Math.floorDiv(chunkPos.f_45578_, SPACING / 16), Math.floorDiv(chunkPos.f_45579_, SPACING / 16));
    }

    public BlockPos generate(ServerLevel level, int gx, int gz) {
        long k = key(gx, gz);
        // A cell decided earlier returns its stored site, or null if it was rejected.
        if (visited.contains(k)) return sites.get(k);
        BlockPos flat = candidate(gx, gz);
        // Returns without marking the cell visited, so a later call can retry it.
        if (!level.m_46805_(flat)) return null;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, flat.m_123341_(), flat.m_123343_());
        BlockPos at = new BlockPos(flat.m_123341_(), y, flat.m_123343_());
        int min = y, max = y;
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_() + x, at.m_123343_() + z);
            min = Math.min(min, top);
            max = Math.max(max, top);
        }
        // The altar sits at the highest heightmap top found in the 11x11 square.
        y = max;
        at = new BlockPos(flat.m_123341_(), y, flat.m_123343_());
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-5, -1, -5), at.m_7918_(5, 6, 5))) {
            BlockState state = level.m_8055_(pos);
            // A state where m_155947_ holds, or one that fails m_60795_ with m_60800_ below zero,
            // rejects the cell for good.
            if (state.m_155947_() || !state.m_60795_() && state.m_60800_(level, pos) < 0) {
                visited.add(k);
                m_77762_();
                return null;
            }
        }
        // Needs m_76178_ on the fluid below, and y at least 8 under m_151558_; otherwise the cell
        // is rejected at the end.
        if (level.m_6425_(at.m_7495_()).m_76178_() && y < level.m_151558_() - 8) {
            for (int x = -4; x <= 4; x++)
                for (int z = -4; z <= 4; z++) {
                    // x² + z² ≤ 19 keeps a rough disc: (4,1) = 17 and (3,3) = 18 are kept, while
                    // (4,2) = 20 is skipped.
                    if (x * x + z * z > 19) continue;
                    BlockPos pos = at.m_7918_(x, -1, z);
                    if (level.m_8055_(pos).m_60795_() || !level.m_6425_(pos).m_76178_())
                        level.m_7731_(pos, Blocks.f_152589_.m_49966_(), 3);
                }
            // These are the centre column and the four columns 3 blocks out, under the pillars
            // placed below.
            for (BlockPos base : new BlockPos[]{
                    at.m_7495_(),
                    at.m_7918_(3, -1, 0), at.m_7918_(-3, -1, 0),
                    at.m_7918_(0, -1, 3), at.m_7918_(0, -1, -3)}) {
                for (int depth = 1; depth <= 32; depth++) {
                    BlockPos below = base.m_6625_(depth);
                    // Fills downward for up to 32 blocks. It stops near m_141937_, at the first
                    // block failing m_60795_, or where the fluid fails m_76178_.
                    if (below.m_123342_() <= level.m_141937_() + 1 || !level.m_8055_(below).m_60795_()
                            || !level.m_6425_(below).m_76178_()) break;
                    level.m_7731_(below, Blocks.f_152589_.m_49966_(), 3);
                }
            }
            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                BlockPos pos = at.m_5484_(dir, 3);
                level.m_7731_(pos, Blocks.f_50723_.m_49966_(), 3);
                level.m_7731_(pos.m_7494_(), Blocks.f_152558_.m_49966_(), 3);
            }
            // The altar is placed last, after its supports and pillars.
            level.m_7731_(at, ((Block) Content.RITUAL_ALTAR.get()).m_49966_(), 3);
            sites.put(k, at);
            visited.add(k);
            m_77762_();
            return at;
        }
        // Rejected cells are marked visited, so generate never retries them and nearest stops
        // offering them.
        visited.add(k);
        m_77762_();
        return null;
    }
}
