/*
 * Keeps one persistent, server-wide record of a generated house site and builds that house on
 * demand. The site is chosen from spiral candidates around world spawn, checked for dry level
 * ground and free space, and then built with furnished rooms and stocked chests. ensure drives the
 * flow: plan picks a point, drySite tests it, build places the blocks, and chest fills each
 * container. The stored origin, built flag and candidate counter are shared between calls and
 * saved with the world, so a failed candidate is never retried. safe and inside answer true only
 * once generation has finished.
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
 * Persistent state for the single house: its origin block, whether building completed, and how
 * many candidate sites have been consumed.
 */
public final class BossHomeData extends SavedData {
    public static final int SAFE_RADIUS = 64;
    private BlockPos home;
    private boolean built;
    private int candidate;

    /**
     * Always reads and writes the overworld's data storage, whatever level is passed, so every
     * dimension sees the same record; the loader runs only when data already exists on disk,
     * otherwise a fresh empty instance is created.
     */
    public static BossHomeData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(BossHomeData::load, BossHomeData::new,
                "patch_boss_home");
    }

    /**
     * A missing Home key leaves home null, so generated() stays false even if Built was saved
     * true; missing Built and Candidate read as false and 0.
     */
    public static BossHomeData load(CompoundTag tag) {
        BossHomeData g = new BossHomeData();
        if (tag.m_128441_("Home")) g.home = BlockPos.m_122022_(tag.m_128454_("Home"));
        g.built = tag.m_128471_("Built");
        g.candidate = tag.m_128451_("Candidate");
        return g;
    }

    /**
     * Home is stored as a packed long and omitted when unset, which load mirrors with its key
     * check.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (home != null) tag.m_128356_("Home", home.m_121878_());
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

    /**
     * Compares squared distance from the centre of the origin block against 64 squared (4096),
     * avoiding a square root; a point 60 blocks east gives 3600, which is inside.
     */
    public boolean safe(Vec3 position) {
        return generated() && Vec3.m_82512_(home).m_82557_(position) <= SAFE_RADIUS * SAFE_RADIUS;
    }

    /**
     * Matches the walled interior box: |dx| < 7 and |dz| < 6 keep strictly within the walls at x =
     * ±7 and z = ±6, and y runs from the ground floor up to below the top floor at +15.
     */
    public boolean inside(Vec3 position) {
        return generated() && Math.abs(position.f_82479_ - home.m_123341_()) < 7
                && Math.abs(position.f_82481_ - home.m_123343_()) < 6
                && position.f_82480_ >= home.m_123342_() && position.f_82480_ < home.m_123342_() + 15;
    }

    /**
     * Returns the existing origin when generation is done, null outside the overworld, otherwise
     * tries at most two new candidates per call. The counter is advanced and marked dirty before
     * each test, so a rejected site stays consumed across saves and later calls move further along
     * the spiral.
     */
    public BlockPos ensure(ServerPlayer player) {
        if (generated()) return home;
        if (player.m_9236_().m_46472_() != Level.f_46428_) return null;
        ServerLevel level = player.f_8924_.m_129783_();
        for (int i = 0; i < 2; i++) {
            BlockPos start = plan(level, candidate++);
            m_77762_();
            if (start == null) continue;
            home = start;
            build(level);
            built = true;
            m_77762_();
            RitualSanctuary.clear(level, Vec3.m_82512_(home), SAFE_RADIUS);
            return home;
        }
        return null;
    }

    /**
     * Each attempt is deterministic for a given world seed, since the generator is reseeded from
     * it each time and only the attempt number changes the angle.
     */
    private BlockPos plan(ServerLevel level, int attempt) {
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ 0x5B0A71E4L);
        // Candidates spiral outwards from spawn by the golden angle
        double angle = random.m_188500_() * Math.PI * 2 + attempt * 2.399963229728653D;
        // Every 12 attempts the ring moves 320 blocks further out: attempts 0–11 sit 1800 blocks
        // from spawn, 12–23 at 2120, 24–35 at 2440.
        int distance = 1800 + (attempt / 12) * 320;
        BlockPos spawn = level.m_220360_();
        int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
        int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
        // Rejects candidates whose centre or a corner of a 21-block square around them lies
        // outside the world border.
        if (!level.m_6857_().m_61937_(new BlockPos(x, 80, z))
                || !level.m_6857_().m_61937_(new BlockPos(x - 10, 80, z - 10))
                || !level.m_6857_().m_61937_(new BlockPos(x + 10, 80, z + 10))) return null;
        return drySite(level, x, z);
    }

    /**
     * Returns the origin at the highest ground level of the footprint, or null when any check
     * fails; the footprint spans x ±10 and z from -11 to +9.
     */
    private BlockPos drySite(ServerLevel level, int x, int z) {
        // The z range is offset by one toward negative z compared with plan, so both extreme
        // corners are checked again here.
        if (!level.m_6857_().m_61937_(new BlockPos(x - 10, 80, z - 11))
                || !level.m_6857_().m_61937_(new BlockPos(x + 10, 80, z + 9))) return null;
        // Loads every chunk the footprint touches so the heightmap and block reads below see
        // generated terrain.
        for (int cx = Math.floorDiv(x - 10, 16); cx <= Math.floorDiv(x + 10, 16); cx++)
            for (int cz = Math.floorDiv(z - 11, 16); cz <= Math.floorDiv(z + 9, 16); cz++) level.m_6325_(cx, cz);
        int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
        for (int dx = -10; dx <= 10; dx++) for (int dz = -11; dz <= 9; dz++) {
            // Starts at the top motion-blocking, non-leaf surface and walks down through
            // replaceable blocks and the two tagged block kinds to find real ground; any fluid or
            // a block with the other tag on the way rejects the whole site.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
            while (y > level.m_141937_() + 1) {
                BlockPos block = new BlockPos(x + dx, y - 1, z + dz);
                BlockState state = level.m_8055_(block);
                if (!level.m_6425_(block).m_76178_() || state.m_204336_(BlockTags.f_13047_)) return null;
                if (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)
                        || state.m_247087_()) y--;
                else break;
            }
            // y is the first free height above ground, and the block beneath must have a sturdy
            // top face to stand on.
            BlockPos floor = new BlockPos(x + dx, y - 1, z + dz);
            if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP)) return null;
            lowest = Math.min(lowest, y);
            highest = Math.max(highest, y);
        }
        // Accepts at most 10 blocks of relief across the footprint, needs 25 blocks of headroom
        // under the build limit, and refuses ground sitting at the bottom of the world.
        if (highest - lowest > 10 || highest + 25 >= level.m_151558_()
                || highest <= level.m_141937_() + 1) return null;
        BlockPos origin = new BlockPos(x, highest, z);
        // Checks the volume the house will occupy, from one block below the origin to 24 above: no
        // fluid, block entities, blocks reserved by the pursuit system or unbreakable blocks
        // anywhere, and at or above the origin only air, replaceable or tagged blocks.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -9; dz <= 7; dz++) for (int dy = -1; dy <= 24; dy++) {
            BlockPos block = origin.m_7918_(dx, dy, dz);
            BlockState state = level.m_8055_(block);
            if (!level.m_6425_(block).m_76178_() || level.m_7702_(block) != null
                    || UprisingSavedData.get(level.m_7654_()).pursuitBlock(level, block)
                    || state.m_60800_(level, block) < 0) return null;
            if (dy >= 0 && !state.m_60795_() && !state.m_247087_() && !state.m_204336_(BlockTags.f_13035_)
                    && !state.m_204336_(BlockTags.f_13106_)) return null;
        }
        return origin;
    }

    /**
     * Places relative to home with flag 3, so neighbours are updated and clients are notified;
     * home must already be set.
     */
    private void put(ServerLevel level, int x, int y, int z, BlockState state) {
        level.m_7731_(home.m_7918_(x, y, z), state, 3);
    }

    private void block(ServerLevel level, int x, int y, int z, Block block) {
        put(level, x, y, z, block.m_49966_());
    }

    /**
     * Lays out three storeys of interior height 4 between floor slabs at y 0, 5, 10 and a top slab
     * at 15, then a gable roof, porch, furniture and chests. The first pass fills the whole box
     * first so leftover terrain is replaced.
     */
    private void build(ServerLevel level) {
        for (int x = -8; x <= 8; x++) for (int z = -7; z <= 7; z++) for (int y = 0; y <= 24; y++) {
            block(level, x, y, z, Blocks.f_50016_);
        }
        // Below each floor column, fills downward for up to 12 blocks while the ground is
        // replaceable, empty or tagged, stopping at the first solid block, so the house sits on a
        // foundation rather than floating on slopes.
        for (int x = -7; x <= 7; x++) for (int z = -6; z <= 6; z++) {
            for (int y = -1; y >= -12; y--) {
                BlockPos ground = home.m_7918_(x, y, z);
                if (!level.m_8055_(ground).m_247087_()
                        && !level.m_46859_(ground) && !level.m_8055_(ground).m_204336_(BlockTags.f_13106_)
                        && !level.m_8055_(ground).m_204336_(BlockTags.f_13035_))
                    break;
                block(level, x, y, z, Blocks.f_50222_);
            }
            for (int y : new int[]{0, 5, 10, 15}) block(level, x, y, z, Blocks.f_50741_);
        }
        // Perimeter walls skip the floor levels 5 and 10, which the beams below fill; the lowest
        // storey uses a different block from the upper two.
        for (int y = 1; y < 15; y++) {
            if (y == 5 || y == 10) continue;
            for (int x = -7; x <= 7; x++) for (int z = -6; z <= 6; z++) {
                if (Math.abs(x) == 7 || Math.abs(z) == 6) {
                    block(level, x, y, z, y < 5 ? Blocks.f_50222_ : Blocks.f_50741_);
                }
            }
        }
        for (int x : new int[]{-7, 7}) for (int z : new int[]{-6, 6}) for (int y = 0; y <= 15; y++) {
            block(level, x, y, z, Blocks.f_50009_);
        }
        // Each storey gets two paired window pairs on the long walls and the short walls, at
        // heights 2–3 within the storey, plus one hanging lantern at the centre just under the
        // next slab.
        for (int floor = 0; floor < 3; floor++) {
            for (int x : new int[]{-4, -3, 3, 4}) for (int y = 2; y <= 3; y++) {
                block(level, x, floor * 5 + y, -6, Blocks.f_50185_);
                block(level, x, floor * 5 + y, 6, Blocks.f_50185_);
            }
            for (int z : new int[]{-2, -1, 2, 3}) for (int y = 2; y <= 3; y++) {
                block(level, -7, floor * 5 + y, z, Blocks.f_50185_);
                block(level, 7, floor * 5 + y, z, Blocks.f_50185_);
            }
            put(level, 0, floor * 5 + 4, 0, Blocks.f_50681_.m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true));
        }
        // Lower and upper halves are placed separately at z = -6, cutting into the front wall made
        // earlier.
        put(level, 0, 1, -6, Blocks.f_50484_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        put(level, 0, 2, -6, Blocks.f_50484_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));

        // Two five-step staircases: the west one climbs from y 1 to 5 while clearing its floor
        // opening at y 5, and the east one climbs from 6 to 10 in the opposite direction, clearing
        // its opening at y 10.
        for (int i = 0; i < 5; i++) {
            block(level, -5, 5, i - 4, Blocks.f_50016_);
            put(level, -5, i + 1, i - 4, Blocks.f_50269_
                    .m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            block(level, 5, 10, 4 - i, Blocks.f_50016_);
            put(level, 5, i + 6, 4 - i, Blocks.f_50269_
                    .m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
        }
        // Rows along the open side of each stair run, one per upper floor.
        for (int z = -4; z <= 0; z++) block(level, -4, 6, z, Blocks.f_50479_);
        for (int z = 0; z <= 4; z++) block(level, 4, 11, z, Blocks.f_50479_);
        // Roof height is 16 + max(0, 7 - |x|): the ridge at x = 0 reaches 23, x = ±3 gives 20, and
        // x = ±7 or ±8 stays at 16; stairs face inward from each side.
        for (int x = -8; x <= 8; x++) for (int z = -7; z <= 7; z++) {
            int y = 16 + Math.max(0, 7 - Math.abs(x));
            if (x == 0) block(level, x, y, z, Blocks.f_50403_);
            else put(level, x, y, z, Blocks.f_50373_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, x < 0 ? Direction.EAST : Direction.WEST));
        }
        // Gable ends fill the space under the roof slope at z = ±6, ending one block below the
        // roof line: for x = 0 the wall runs up to 22.
        for (int x = -7; x <= 7; x++) for (int y = 16; y < 23 - Math.abs(x); y++) {
            block(level, x, y, -6, Blocks.f_50741_);
            block(level, x, y, 6, Blocks.f_50741_);
        }
        for (int x = -1; x <= 1; x++) for (int y = 18; y <= 19; y++) {
            block(level, x, y, -6, Blocks.f_50185_);
            block(level, x, y, 6, Blocks.f_50185_);
        }
        // Horizontal pillars around the two upper floor levels, oriented along the wall they
        // follow so the beams read as continuous timber.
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

        // Porch in front of the door: a roof at y 4 over z -8 to -7, two posts, two lanterns, a
        // ground pad one block down and a step at the doorway.
        for (int x = -2; x <= 2; x++) for (int z = -8; z <= -7; z++) block(level, x, 4, z, Blocks.f_50399_);
        for (int x : new int[]{-2, 2}) for (int y = 0; y <= 3; y++) block(level, x, y, -7, Blocks.f_50479_);
        put(level, -1, 3, -8, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        put(level, 1, 3, -8, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        for (int z = -9; z <= -7; z++) for (int x = -2; x <= 2; x++) block(level, x, -1, z, Blocks.f_50652_);
        put(level, 0, 0, -7, Blocks.f_50194_
                .m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));

        block(level, 5, 1, -4, Blocks.f_50094_);
        block(level, 5, 1, -3, Blocks.f_50619_);
        block(level, 4, 1, -4, Blocks.f_50091_);
        block(level, 3, 1, 3, Blocks.f_50479_);
        block(level, 3, 2, 3, Blocks.f_50168_);
        put(level, 3, 1, 4, Blocks.f_50269_
                .m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
        block(level, -2, 1, 5, Blocks.f_50078_);
        block(level, -1, 1, 5, Blocks.f_50078_);
        block(level, 0, 1, 5, Blocks.f_50624_);
        block(level, 1, 1, 5, Blocks.f_50078_);
        put(level, -3, 6, -3, Blocks.f_50028_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        put(level, -3, 6, -2, Blocks.f_50028_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        block(level, -2, 6, -2, Blocks.f_50741_);
        block(level, -2, 7, -2, Blocks.f_50681_);
        block(level, 4, 6, -3, Blocks.f_50091_);
        block(level, 5, 6, -3, Blocks.f_50322_);
        for (int x = 0; x <= 2; x++) block(level, x, 6, 5, Blocks.f_50078_);
        block(level, -4, 11, 3, Blocks.f_50621_);
        block(level, -3, 11, 3, Blocks.f_50624_);
        block(level, -4, 11, 4, Blocks.f_50078_);
        block(level, 0, 11, 4, Blocks.f_50479_);
        block(level, 0, 12, 4, Blocks.f_50168_);
        block(level, -2, 11, -3, Blocks.f_152482_);
        block(level, 2, 11, -3, Blocks.f_152490_);

        chest(level, -5, 1, 4, 0);
        chest(level, 5, 1, 4, 1);
        chest(level, 2, 1, -4, 2);
        chest(level, -5, 6, 4, 3);
        chest(level, 4, 6, -4, 4);
        chest(level, -5, 11, -4, 5);
        chest(level, 2, 11, 4, 6);
    }

    /**
     * Places a north-facing chest and fills up to seven fixed slots with the kind's items; if no
     * chest block entity is found the chest is left empty. kind 6 and any other value fall to the
     * default set.
     */
    private void chest(ServerLevel level, int x, int y, int z, int kind) {
        put(level, x, y, z, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH));
        BlockEntity raw = level.m_7702_(home.m_7918_(x, y, z));
        if (!(raw instanceof ChestBlockEntity box)) return;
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
                ItemStack tool = new ItemStack(Items.f_42385_);
                // Damage 117 leaves the tool partly worn.
                tool.m_41721_(117);
                items.add(tool);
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
        // The longest item list has six entries, so it fits within these seven slots; all indices
        // are within a 27-slot single chest.
        int[] slots = {1, 5, 11, 15, 19, 24, 8};
        for (int i = 0; i < items.size(); i++) box.m_6836_(slots[i], items.get(i));
        box.m_6596_();
    }

    /**
     * Builds a written book whose three pages are translatable keys, serialised to JSON text. The
     * title wraps with floorMod, so index 9 reuses the first title and negative values stay in
     * range, but the page keys use the raw index, e.g. index 9 gives patch.book.9.0.
     */
    public static ItemStack book(int index) {
        String[] titles = {"Before the Silence", "The First Knock", "Supplies", "A Familiar Road",
                "The Empty Bed", "The Needle", "The Experiment", "Do Not Answer", "If You Return"};
        ItemStack written = new ItemStack(Items.f_42615_);
        CompoundTag tag = written.m_41784_();
        tag.m_128359_("title", titles[Math.floorMod(index, titles.length)]);
        tag.m_128359_("author", "A.");
        // The resolved flag and the custom marker are set directly in the item tag alongside
        // title, author and pages.
        tag.m_128379_("resolved", true);
        tag.m_128379_("PatchHomeNote", true);
        ListTag pages = new ListTag();
        for (int page = 0; page < 3; page++)
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_(
                    "patch.book." + index + "." + page))));
        tag.m_128365_("pages", pages);
        return written;
    }
}
