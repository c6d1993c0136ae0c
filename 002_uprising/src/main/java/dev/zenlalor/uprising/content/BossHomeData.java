/*
 * Keeps one saved record per server holding a cabin origin, a built flag and a counter of
 * candidate sites tried, and builds the cabin on demand. ensure is the entry point: it asks plan
 * for up to two candidate origins on a ring around the level spawn, and on the first one that
 * passes the terrain checks it stores the origin, calls build and marks the record built. build,
 * chest and book write every block, chest item and note relative to home, so home must be set
 * before any of them runs. safe and inside answer position queries only once generated is true.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * One site per world: an isolated cabin generated far from the spawn and guided to by the
 * broken compass.
 */
public final class BossHomeData extends SavedData {
    /**
     * Radius in blocks around the origin that safe tests, compared squared (64 × 64 = 4096) to
     * avoid a square root; ensure passes the same 64 to RitualSanctuary.clear.
     */
    public static final int SAFE_RADIUS = 64;
    /**
     * Cabin origin: the floor corner at the highest surface column of the footprint; null until a
     * candidate is accepted.
     */
    private BlockPos home;
    /**
     * Set only after build finishes; generated needs both this and a non-null home.
     */
    private boolean built;
    /**
     * Index of the next candidate for plan, persisted so each ensure call resumes the walk around
     * the ring instead of retrying rejected sites.
     */
    private int candidate;
    public static BossHomeData get(ServerLevel level) {
        // The passed level only supplies the server; the lookup then goes through a fixed accessor
        // under the name patch_boss_home, so callers from any level of one server share a single
        // instance.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(BossHomeData::load, BossHomeData::new, "patch_boss_home");
    }
    public static BossHomeData load(CompoundTag tag) {
        BossHomeData data = new BossHomeData();
        // Home is read only when its key exists, so a record saved before any site was accepted
        // keeps home null.
        if (tag.m_128441_("Home")) {
            data.home = BlockPos.m_122022_(tag.m_128454_("Home"));
        }
        data.built = tag.m_128471_("Built");
        data.candidate = tag.m_128451_("Candidate");
        return data;
    }
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Home is written only when set, matching the presence check in load.
        if (home != null) {
            tag.m_128356_("Home", home.m_121878_());
        }
        tag.m_128379_("Built", built);
        tag.m_128405_("Candidate", candidate);
        return tag;
    }

    public boolean generated() {
        return built && home != null;
    }
    public BlockPos position() {
        return home;
    }
    public boolean safe(Vec3 point) {
        // Squared distance from the origin must be at most SAFE_RADIUS squared; false whenever the
        // cabin is not generated.
        return generated() && Vec3.m_82512_(home).m_82557_(point) <= SAFE_RADIUS * SAFE_RADIUS;
    }
    public boolean inside(Vec3 point) {
        // Strict bounds |dx| < 7 and |dz| < 6 stop at the wall rings at x = ±7 and z = ±6. The
        // height range covers y 0 to 14, from the ground floor up to just below the attic floor at
        // y 15.
        return generated()
                && Math.abs(point.f_82479_ - home.m_123341_()) < 7.0
                && Math.abs(point.f_82481_ - home.m_123343_()) < 6.0
                && point.f_82480_ >= home.m_123342_() && point.f_82480_ < home.m_123342_() + 15;
    }

    /**
     * Finds a remote, flat, fully loaded site free of fluids and writes the cabin. Tries two
     * candidates per call and returns null if neither fits.
     */
    public BlockPos ensure(ServerPlayer player) {
        if (generated()) {
            return home;
        }
        // Generation only happens when the player's level key equals Level.f_46428_; other levels
        // get null and the counter is untouched.
        if (player.m_9236_().m_46472_() != Level.f_46428_) {
            return null;
        }

        ServerLevel level = player.f_8924_.m_129783_();
        for (int attempt = 0; attempt < 2; attempt++) {
            // candidate advances on every attempt, including rejected ones. Two calls therefore
            // try indices 0,1 and then 2,3.
            BlockPos site = plan(level, candidate++);
            // Called right after the counter advances so the new index is recorded even when this
            // attempt fails.
            m_77762_();
            if (site == null) {
                continue;
            }
            // home must be assigned before build, because put offsets every block from it.
            home = site;
            build(level);
            built = true;
            m_77762_();
            RitualSanctuary.clear(level, Vec3.m_82512_(home), 64.0);
            return home;
        }
        return null;
    }
    private BlockPos plan(ServerLevel level, int index) {
        // The seed mixes a level value with a constant, so the base angle is the same on every
        // call for this level. Only index moves the site.
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ 0x5B0A71E4L);
        // Each index adds about 2.40 radians to the angle, spreading successive candidates around
        // the circle instead of clustering them.
        double angle = random.m_188500_() * Math.PI * 2 + index * 2.399963229728653;
        // Integer division widens the ring every 12 candidates: indices 0–11 use 1800 blocks,
        // 12–23 use 2120 and 24 uses 2440.
        int radius = 1800 + index / 12 * 320;
        BlockPos spawn = level.m_220360_();
        int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        // The centre and two diagonal corners offset by ±10 at y 80 must all pass the border
        // check; any failure rejects the candidate before chunks are touched.
        if (!level.m_6857_().m_61937_(new BlockPos(x, 80, z))
                || !level.m_6857_().m_61937_(new BlockPos(x - 10, 80, z - 10))
                || !level.m_6857_().m_61937_(new BlockPos(x + 10, 80, z + 10))) {
            return null;
        }
        // Requests every chunk overlapping x±9, z±9, so the block reads below see the whole
        // footprint. Example: x = 1800 spans blocks 1791..1809, which is chunks 111..113.
        for (int cx = Math.floorDiv(x - 9, 16); cx <= Math.floorDiv(x + 9, 16); cx++) {
            for (int cz = Math.floorDiv(z - 9, 16); cz <= Math.floorDiv(z + 9, 16); cz++) {
                level.m_6325_(cx, cz);
            }
        }

        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                // For each of the 17 × 15 footprint columns, the scan starts at the heightmap
                // value and steps down past blocks matching either tag or m_247087_. It stops at
                // the first other block or one above the level minimum, giving y as the first free
                // height above solid ground.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
                while (y > level.m_141937_() + 1) {
                    BlockState surface = level.m_8055_(new BlockPos(x + dx, y - 1, z + dz));
                    if (surface.m_204336_(BlockTags.f_13106_) || surface.m_204336_(BlockTags.f_13035_)
                            || surface.m_247087_()) {
                        y--;
                    } else {
                        break;
                    }
                }
                // A single column failing this check on the block under its surface rejects the
                // whole site.
                if (!level.m_6425_(new BlockPos(x + dx, y - 1, z + dz)).m_76178_()) {
                    return null;
                }
                low = Math.min(low, y);
                high = Math.max(high, y);
            }
        }
        // Rejects sites whose column heights differ by more than 10, whose top plus 25 reaches the
        // height limit (the build needs dy 0..24), or that bottomed out at the level minimum.
        // Example: heights 70..79 pass with a spread of 9, but a column at 81 gives 11 and fails.
        if (high - low > 10 || high + 25 >= level.m_151558_()
                || high <= level.m_141937_() + 1) {
            return null;
        }

        // The origin sits at the highest column, so lower columns are filled in later by build's
        // foundation pass.
        BlockPos origin = new BlockPos(x, high, z);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                // Checks the full volume from one layer below the floor to the roof top. Any block
                // entity, pursuit block or negative m_60800_ value rejects the site, even on the
                // dy = -1 layer.
                for (int dy = -1; dy <= 24; dy++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (level.m_7702_(pos) != null
                            || UprisingSavedData.get(level.m_7654_()).pursuitBlock(level, pos)
                            || state.m_60800_(level, pos) < 0f) {
                        return null;
                    }
                    // From the floor upward, only empty blocks or blocks passing the same tag and
                    // m_247087_ tests as the surface scan are allowed. The dy = -1 layer may be
                    // solid.
                    if (dy >= 0 && !state.m_60795_() && !state.m_247087_()
                            && !state.m_204336_(BlockTags.f_13035_) && !state.m_204336_(BlockTags.f_13106_)) {
                        return null;
                    }
                }
            }
        }
        return origin;
    }
    private void put(ServerLevel level, int x, int y, int z, BlockState state) {
        // Flag value 3 is passed for every write; coordinates are offsets from home.
        level.m_7731_(home.m_7918_(x, y, z), state, 3);
    }
    private void block(ServerLevel level, int x, int y, int z, Block block) {
        put(level, x, y, z, block.m_49966_());
    }

    private void build(ServerLevel level) {
        // Overwrites the whole 17 × 15 × 25 volume first, so nothing left from the terrain
        // survives inside the cabin before the parts are laid.
        for (int x = -8; x <= 8; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = 0; y <= 24; y++) {
                    block(level, x, y, z, Blocks.f_50016_);
                }
            }
        }
        for (int x = -7; x <= 7; x++) {
            for (int z = -6; z <= 6; z++) {
                // Each column under the 15 × 13 floor is filled downward while the position
                // matches the surface-scan tests or the m_46859_ check, stopping at the first
                // other block. At most 12 layers are filled, covering the up to 10-block height
                // spread plan allows.
                for (int y = -1; y >= -12; y--) {
                    BlockPos pos = home.m_7918_(x, y, z);
                    if (level.m_8055_(pos).m_247087_()
                            || level.m_46859_(pos) || level.m_8055_(pos).m_204336_(BlockTags.f_13106_)
                            || level.m_8055_(pos).m_204336_(BlockTags.f_13035_)) {
                        block(level, x, y, z, Blocks.f_50222_);
                    } else {
                        break;
                    }
                }
                // Floors at y 0, 5 and 10, plus the attic floor at y 15, five blocks apart.
                for (int y : new int[]{0, 5, 10, 15}) {
                    block(level, x, y, z, Blocks.f_50741_);
                }
            }
        }
        for (int y = 1; y < 15; y++) {
            // Skips the floor layers so the wall ring does not overwrite them.
            if (y == 5 || y == 10) {
                continue;
            }
            for (int x = -7; x <= 7; x++) {
                for (int z = -6; z <= 6; z++) {
                    if (Math.abs(x) == 7 || Math.abs(z) == 6) {
                        // The ring |x| = 7 or |z| = 6 becomes the outer wall; layers below y 5 use
                        // a different block from the upper storeys.
                        block(level, x, y, z, y < 5 ? Blocks.f_50222_ : Blocks.f_50741_);
                    }
                }
            }
        }

        for (int x : new int[]{-7, 7}) {
            for (int z : new int[]{-6, 6}) {
                for (int y = 0; y <= 15; y++) {
                    // Corner posts run the full height 0..15 and overwrite the wall and floor
                    // corners there.
                    block(level, x, y, z, Blocks.f_50009_);
                }
            }
        }

        for (int floor = 0; floor < 3; floor++) {
            for (int x : new int[]{-4, -3, 3, 4}) {
                for (int y = 2; y <= 3; y++) {
                    // Each storey gets window pairs at floor * 5 + 2 and + 3 on all four walls,
                    // for example y 7–8 on the second storey.
                    block(level, x, floor * 5 + y, -6, Blocks.f_50185_);
                    block(level, x, floor * 5 + y, 6, Blocks.f_50185_);
                }
            }
            for (int z : new int[]{-2, -1, 2, 3}) {
                for (int y = 2; y <= 3; y++) {
                    block(level, -7, floor * 5 + y, z, Blocks.f_50185_);
                    block(level, 7, floor * 5 + y, z, Blocks.f_50185_);
                }
            }
            // One light hangs at the centre of each storey, one block under the next floor, with
            // that block property set to true.
            put(level, 0, floor * 5 + 4, 0,
                    Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }

        // The two door halves are written as separate states, lower at y 1 and upper at y 2, both
        // facing north in the z = -6 wall.
        put(level, 0, 1, -6, Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        put(level, 0, 2, -6, Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        // Stairwells: clear an opening in the floor above and lay the steps
        for (int i = 0; i < 5; i++) {
            // Within each step the floor above is cleared before the stair is placed. At i = 4 the
            // top step lands in the cleared floor cell, (-5, 5, 0) here and (5, 10, 0) on the east
            // flight, so reversing the order would erase it.
            block(level, -5, 5, i - 4, Blocks.f_50016_);
            put(level, -5, i + 1, i - 4, Blocks.f_50269_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            block(level, 5, 10, 4 - i, Blocks.f_50016_);
            put(level, 5, i + 6, 4 - i, Blocks.f_50269_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.NORTH));
        }
        // Rails along the edge of each stairwell opening on the floor above it: x = -4 at y 6 and
        // x = 4 at y 11.
        for (int z = -4; z <= 0; z++) {
            block(level, -4, 6, z, Blocks.f_50479_);
        }
        for (int z = 0; z <= 4; z++) {
            block(level, 4, 11, z, Blocks.f_50479_);
        }
        for (int x = -8; x <= 8; x++) {
            for (int z = -7; z <= 7; z++) {
                // Pitched roof: height is 16 + max(0, 7 - |x|), so x = 0 gives the ridge at 23, x
                // = ±7 gives 16, and x = ±8 overhangs at 16. Stairs face the ridge on each side.
                int y = 16 + Math.max(0, 7 - Math.abs(x));
                if (x == 0) {
                    block(level, x, y, z, Blocks.f_50403_);
                } else {
                    put(level, x, y, z, Blocks.f_50373_.m_49966_()
                            .m_61124_(StairBlock.f_56841_, x < 0 ? Direction.EAST : Direction.WEST));
                }
            }
        }
        for (int x = -7; x <= 7; x++) {
            // Gable ends fill z = ±6 up to one below the roof line: x = 0 fills 16..22, while x =
            // ±7 fills nothing because 16 < 16 fails.
            for (int y = 16; y < 23 - Math.abs(x); y++) {
                block(level, x, y, -6, Blocks.f_50741_);
                block(level, x, y, 6, Blocks.f_50741_);
            }
        }
        for (int x = -1; x <= 1; x++) {
            for (int y = 18; y <= 19; y++) {
                block(level, x, y, -6, Blocks.f_50185_);
                block(level, x, y, 6, Blocks.f_50185_);
            }
        }

        // Perimeter beams on the two upper floors, oriented along each edge. The ranges stop short
        // of the corners so the vertical corner posts stay.
        for (int floor : new int[]{5, 10}) {
            for (int x = -6; x <= 6; x++) {
                put(level, x, floor, -6, Blocks.f_50009_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
                put(level, x, floor, 6, Blocks.f_50009_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
            }
            for (int z = -5; z <= 5; z++) {
                put(level, -7, floor, z, Blocks.f_50009_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                put(level, 7, floor, z, Blocks.f_50009_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
            }
        }
        // Porch in front of the door: a canopy at y 4, posts at x = ±2, two lights, ground slabs
        // at y -1 reaching z = -9, and one step at the door facing south.
        for (int x = -2; x <= 2; x++) {
            for (int z = -8; z <= -7; z++) {
                block(level, x, 4, z, Blocks.f_50399_);
            }
        }
        for (int x : new int[]{-2, 2}) {
            for (int y = 0; y <= 3; y++) {
                block(level, x, y, -7, Blocks.f_50479_);
            }
        }
        put(level, -1, 3, -8, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        put(level, 1, 3, -8, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        for (int z = -9; z <= -7; z++) {
            for (int x = -2; x <= 2; x++) {
                block(level, x, -1, z, Blocks.f_50652_);
            }
        }
        put(level, 0, 0, -7, Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56841_, Direction.SOUTH));

        block(level, 5, 1, -4, Blocks.f_50094_);
        block(level, 5, 1, -3, Blocks.f_50619_);
        block(level, 4, 1, -4, Blocks.f_50091_);
        block(level, 3, 1, 3, Blocks.f_50479_);
        block(level, 3, 2, 3, Blocks.f_50168_);
        put(level, 3, 1, 4, Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));

        block(level, -2, 1, 5, Blocks.f_50078_);
        block(level, -1, 1, 5, Blocks.f_50078_);
        block(level, 0, 1, 5, Blocks.f_50624_);
        block(level, 1, 1, 5, Blocks.f_50078_);

        put(level, -3, 6, -3, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        put(level, -3, 6, -2, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        block(level, -2, 6, -2, Blocks.f_50741_);
        block(level, -2, 7, -2, Blocks.f_50681_);
        block(level, 4, 6, -3, Blocks.f_50091_);
        block(level, 5, 6, -3, Blocks.f_50322_);
        for (int x = 0; x <= 2; x++) {
            block(level, x, 6, 5, Blocks.f_50078_);
        }

        block(level, -4, 11, 3, Blocks.f_50621_);
        block(level, -3, 11, 3, Blocks.f_50624_);
        block(level, -4, 11, 4, Blocks.f_50078_);
        block(level, 0, 11, 4, Blocks.f_50479_);
        block(level, 0, 12, 4, Blocks.f_50168_);
        block(level, -2, 11, -3, Blocks.f_152482_);
        block(level, 2, 11, -3, Blocks.f_152490_);

        // Seven chests, one per kind 0..6; kind 6 falls through to the default contents.
        chest(level, -5, 1, 4, 0);
        chest(level, 5, 1, 4, 1);
        chest(level, 2, 1, -4, 2);
        chest(level, -5, 6, 4, 3);
        chest(level, 4, 6, -4, 4);
        chest(level, -5, 11, -4, 5);
        chest(level, 2, 11, 4, 6);
    }
    private void chest(ServerLevel level, int x, int y, int z, int kind) {
        put(level, x, y, z, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH));
        // The block entity is fetched after placement; if it is not a ChestBlockEntity the chest
        // stays empty.
        BlockEntity raw = level.m_7702_(home.m_7918_(x, y, z));
        if (!(raw instanceof ChestBlockEntity chest)) {
            return;
        }
        ArrayList<ItemStack> items = new ArrayList<>();
        switch (kind) {
            case 0 -> {
                items.add(new ItemStack(Items.f_42406_, 8));
                items.add(new ItemStack(Items.f_42410_, 5));
                items.add(new ItemStack(Items.f_42619_, 12));
                items.add(new ItemStack(Items.f_42404_, 16));
                items.add(book(0));
            }
            case 1 -> {
                items.add(new ItemStack(Items.f_42413_, 18));
                items.add(new ItemStack(Items.f_151050_, 9));
                items.add(new ItemStack(Items.f_151052_, 12));
                items.add(new ItemStack(Items.f_42594_, 32));
                items.add(book(1));
            }
            case 2 -> {
                items.add(new ItemStack(Items.f_42401_, 9));
                items.add(new ItemStack(Items.f_42454_, 4));
                items.add(new ItemStack(Items.f_42000_, 16));
                items.add(new ItemStack(Items.f_42590_, 3));
                items.add(book(2));
            }
            case 3 -> {
                items.add(new ItemStack(Items.f_42468_));
                items.add(new ItemStack(Items.f_42463_));
                items.add(new ItemStack(Items.f_42516_, 7));
                items.add(new ItemStack(Items.f_42524_));
                items.add(book(3));
                items.add(book(4));
            }
            case 4 -> {
                ItemStack pick = new ItemStack(Items.f_42385_);
                // Applies the value 117 through m_41721_ before the stack is stored.
                pick.m_41721_(117);
                items.add(pick);
                items.add(new ItemStack(Items.f_42416_, 13));
                items.add(new ItemStack(Items.f_42451_, 11));
                items.add(new ItemStack(Items.f_42534_, 8));
                items.add(new ItemStack(Items.f_42522_));
                items.add(book(5));
            }
            case 5 -> {
                items.add(new ItemStack(Items.f_151049_, 9));
                items.add(new ItemStack(Items.f_220224_, 2));
                items.add(new ItemStack(Items.f_41999_, 4));
                items.add(new ItemStack(Items.f_42415_, 2));
                items.add(book(6));
                items.add(book(7));
            }
            default -> {
                items.add(new ItemStack(Items.f_42417_, 4));
                items.add(new ItemStack(Items.f_42616_, 3));
                items.add(new ItemStack(Items.f_151065_, 6));
                items.add(new ItemStack(Items.f_42656_));
                items.add(book(8));
            }
        }
        // Fixed slot positions, one per item in list order. The largest kinds (3, 4 and 5) add six
        // items, within the seven slots listed.
        int[] slots = {1, 5, 11, 15, 19, 24, 8};
        for (int i = 0; i < items.size(); i++) {
            chest.m_6836_(slots[i], items.get(i));
        }
        chest.m_6596_();
    }
    public static ItemStack book(int index) {
        String[] titles = {
                "Before the Silence", "The First Knock", "Supplies", "A Familiar Road",
                "The Empty Bed", "The Needle", "The Experiment", "Do Not Answer", "If You Return"
        };
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        // The title index wraps with floorMod over the nine titles (9 → first, -1 → last), but the
        // page keys below use the raw index.
        tag.m_128359_("title", titles[Math.floorMod(index, titles.length)]);
        tag.m_128359_("author", "A.");
        tag.m_128379_("resolved", true);
        tag.m_128379_("PatchHomeNote", true);
        ListTag pages = new ListTag();
        // Writes three pages, each the serialized text of a component built from the key
        // patch.book.<index>.<page>.
        for (int page = 0; page < 3; page++) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237115_("patch.book." + index + "." + page))));
        }
        tag.m_128365_("pages", pages);
        return stack;
    }
}
