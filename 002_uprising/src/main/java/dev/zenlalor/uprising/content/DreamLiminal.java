/*
 * Builds a seeded, deterministic block layout for a square lattice of rooms, and writes it into
 * the dream dimension a few columns at a time. The block method computes each block from the seed
 * and an offset using DreamPlan.hash. The district method groups rooms three by three into five
 * styles. Walls open where DreamPlan.connected links two neighbouring rooms, or where two rooms of
 * the same district are merged. Job walks the rooms in ORDER, nearest the centre first, then fills
 * the two far edge lines, and stocks each crate it passes from the same hash.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 15x15 lattice of rooms. Neighbouring rooms share a doorway when
 * {@link DreamPlan#connected} links them.
 */
public final class DreamLiminal {
    /**
     * The Job constructor rejects any level whose key differs from this one.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(Registries.f_256858_, Uprising.id("dream_liminal"));
    public static final int ROOMS = 15;
    public static final int CELL = 16;
    /**
     * Room cells cover offsets 0..239; the extra row and column at 240 hold the outer wall on the
     * far east and south sides, so SIDE is 241.
     */
    public static final int SIDE = ROOMS * CELL + 1;
    public static final int HEIGHT = 12;
    /**
     * ORDER sorts rooms by ring, and rings 0 to 3 hold 1 + 8 + 16 + 24 = 49 rooms, the central 7x7
     * block. readyForEntry therefore turns true after 49 * 256 = 12544 columns.
     */
    public static final int INITIAL_ROOMS = 7 * 7;
    /**
     * This counts only the 240x240 room columns; the far edge lines are added separately in Job.
     */
    private static final int AREA = (ROOMS * CELL) * (ROOMS * CELL);
    private static final List<int[]> ORDER = order();

    private DreamLiminal() {
    }

    /**
     * Builds the area incrementally; each {@link #step} places up to
     * {@code budget} columns, rooms nearest the centre first.
     */
    public static final class Job {
        private final ServerLevel level;
        private final BlockPos corner;
        private final long seed;
        /**
         * Index of the next column to build; it only grows, and it encodes both the room and the
         * cell within it.
         */
        private int column;

        public Job(ServerLevel world, BlockPos pos, long seed) {
            if (!world.m_46472_().equals(KEY)) throw new IllegalArgumentException("Not the dream dimension");
            this.level = world;
            this.corner = pos.m_7949_();
            this.seed = seed;
        }

        public boolean done() {
            // The two edge lines hold 241 columns at x = 240 plus 240 at z = 240, so the total is
            // 57600 + 481 = 58081. The corner (240, 240) is counted once.
            return column >= AREA + 2 * SIDE - 1;
        }

        public boolean readyForEntry() {
            // The centre room and its first three rings are complete at this point.
            return column >= INITIAL_ROOMS * CELL * CELL;
        }

        public int completedColumns() {
            return column;
        }

        /**
         * Each loop pass uses one unit of budget per column, not per block; a budget of zero or
         * less does nothing.
         */
        public void step(int budget) {
            while (budget-- > 0 && !done()) {
                int i = column++, x, z;
                if (i < AREA) {
                    // Each room takes 256 consecutive indices, walked row by row. For example, i =
                    // 300 picks ORDER[1], which is room (6,6), and local 44. That gives x = 96 +
                    // 12 = 108 and z = 96 + 2 = 98.
                    int[] room = ORDER.get(i / (CELL * CELL));
                    int local = i % (CELL * CELL);
                    x = room[0] * CELL + (local % CELL);
                    z = room[1] * CELL + (local / CELL);
                } else if (i < AREA + SIDE) {
                    x = SIDE - 1;
                    z = i - AREA;
                } else {
                    // Then the south line z = 240, with x running from 0 to 239.
                    x = i - AREA - SIDE;
                    z = SIDE - 1;
                }
                for (int y = 0; y < HEIGHT; y++) {
                    BlockPos at = corner.m_7918_(x, y, z);
                    BlockState state = block(seed, x, y, z);
                    // A block is written only when the current state differs, so running over an
                    // area that is already built leaves matching blocks alone.
                    if (!level.m_8055_(at).equals(state)) level.m_7731_(at, state, 18);
                    // The crate check runs whether or not the block was just written, so a crate
                    // already in place is refilled each time its column is stepped.
                    if (state.m_60713_(Content.DREAM_CRATE.get()) && level.m_7702_(at) instanceof DreamCrate.Contents crate) {
                        long h = DreamPlan.hash(seed, x, z);
                        // The hash of the room column picks the counts, 1 to 3, 1 to 3 and 1 to 2,
                        // from separate bit ranges. Bits 0 and 1 choose between two items for
                        // slots 12 and 23.
                        crate.m_6836_(2, new ItemStack(Items.f_42516_, 1 + Math.floorMod((int) (h >>> 8), 3)));
                        crate.m_6836_(12, new ItemStack((h & 1) == 0 ? Items.f_151049_ : Items.f_42749_,
                                1 + Math.floorMod((int) (h >>> 16), 3)));
                        crate.m_6836_(23, new ItemStack((h & 2) == 0 ? Items.f_42692_ : Items.f_42401_,
                                1 + Math.floorMod((int) (h >>> 24), 2)));
                        crate.m_6596_();
                    }
                }
            }
        }
    }

    private static BlockState bone() {
        return Content.LIMINAL_TILE.get().m_49966_();
    }

    private static BlockState stone() {
        return Content.LIMINAL_WALL.get().m_49966_();
    }

    /**
     * Sorts rooms by Chebyshev distance from the centre room (7,7), then by z, then by x. Ring 1
     * therefore starts (6,6), (7,6), (8,6), (6,7).
     */
    private static List<int[]> order() {
        ArrayList<int[]> cells = new ArrayList<>();
        for (int z = 0; z < ROOMS; z++) for (int x = 0; x < ROOMS; x++) cells.add(new int[] {x, z});
        int center = ROOMS / 2;
        cells.sort(Comparator.comparingInt((int[] p) -> Math.max(Math.abs(p[0] - center), Math.abs(p[1] - center)))
                .thenComparingInt(p -> p[1]).thenComparingInt(p -> p[0]));
        return List.copyOf(cells);
    }

    public static int district(long seed, int rx, int rz) {
        // Rooms 0-2, 3-5 and so on along each axis share a group, giving 5x5 groups. A salted hash
        // of the group picks a district from 0 to 4.
        return Math.floorMod(DreamPlan.hash(seed ^ 0xC0FFEE56L, Math.floorDiv(rx, 3), Math.floorDiv(rz, 3)), 5);
    }

    /**
     * Deterministic block at the given offset from the area's corner; air
     * outside the area.
     */
    public static BlockState block(long seed, int x, int y, int z) {
        if (x < 0 || x >= SIDE || z < 0 || z >= SIDE || y < 0 || y >= HEIGHT) return Blocks.f_50016_.m_49966_();
        // The clamp maps the far line at 240 into room 14, so that wall uses room 14's hash and
        // district.
        int rx = Math.min(x / CELL, ROOMS - 1), rz = Math.min(z / CELL, ROOMS - 1);
        int lx = x % CELL, lz = z % CELL;
        int zone = district(seed, rx, rz);
        long h = DreamPlan.hash(seed, rx, rz);

        // The floor layer can cross each room with lines at local 7 and 9, in rooms whose hash is
        // divisible by 3. Districts 1 and 2 scatter other blocks by modular patterns.
        if (y == 0) {
            if ((lx == 7 || lx == 9 || lz == 7 || lz == 9) && Math.floorMod(h, 3) == 0) {
                return Blocks.f_50138_.m_49966_();
            }
            if (zone == 1 && Math.floorMod(x * 3 + z * 5, 11) == 0) return Blocks.f_50734_.m_49966_();
            if (zone == 2 && Math.floorMod(x * 7 + z * 3, 17) == 0) return Blocks.f_152550_.m_49966_();
            return Content.LIMINAL_CARPET.get().m_49966_();
        }
        if (y == HEIGHT - 1) return Content.LIMINAL_CEILING.get().m_49966_();

        // Wall columns are each room's west or north edge plus the outer far lines. Where both
        // flags are set, the column is a corner pillar.
        boolean bx = lx == 0 || x == SIDE - 1, bz = lz == 0 || z == SIDE - 1;
        if (bx || bz) {
            boolean door = false;
            // The room graph is centred on the middle room.
            if (bx && !bz && x > 0 && x < SIDE - 1 && lz >= 7 && lz <= 9 && y <= 4) {
                // The doorway is three wide (local 7 to 9) and reaches y = 4. Room indices are
                // shifted by 7, so x = 112 asks connected(seed, -1, rz - 7, 0, rz - 7). The outer
                // walls at 0 and 240 are excluded.
                door = DreamPlan.connected(seed, x / CELL - 1 - ROOMS / 2, rz - ROOMS / 2, x / CELL - ROOMS / 2, rz - ROOMS / 2);
            }
            if (bz && !bx && z > 0 && z < SIDE - 1 && lx >= 7 && lx <= 9 && y <= 4) {
                door = DreamPlan.connected(seed, rx - ROOMS / 2, z / CELL - 1 - ROOMS / 2, rx - ROOMS / 2, z / CELL - ROOMS / 2);
            }
            // Doorways get the same block that block returns outside the area.
            if (door) return Blocks.f_50016_.m_49966_();
            boolean merged = false;
            // A merge opens the whole wall segment between two rooms of the same district when a
            // salted hash of the lower room is divisible by 3. Corner pillars and the outer walls
            // stay.
            if (bx && !bz && x > 0 && x < SIDE - 1) {
                int before = x / CELL - 1, after = x / CELL;
                merged = district(seed, before, rz) == district(seed, after, rz)
                        && Math.floorMod(DreamPlan.hash(seed ^ 0xA11EL, before, rz), 3) == 0;
            }
            if (bz && !bx && z > 0 && z < SIDE - 1) {
                int before = z / CELL - 1, after = z / CELL;
                merged = district(seed, rx, before) == district(seed, rx, after)
                        && Math.floorMod(DreamPlan.hash(seed ^ 0xB22EL, rx, before), 3) == 0;
            }
            if (merged) return Blocks.f_50016_.m_49966_();
            int along = bx ? lz : lx;
            // Posts at positions 5 and 11 and a beam at y = 8 frame the central doorway span on
            // every non-pillar wall.
            if (!(bx && bz) && ((along == 5 || along == 11) && y >= 2 && y <= 7)) return bone();
            if (!(bx && bz) && along >= 5 && along <= 11 && y == 8) return bone();
            // Only rooms whose hash is divisible by 4 get the blocks at positions 3 and 13.
            if (!(bx && bz) && (along == 3 || along == 13) && y >= 4 && y <= 6 && Math.floorMod(h, 4) == 0) {
                return Blocks.f_50504_.m_49966_();
            }
            return y == 1 ? Blocks.f_50735_.m_49966_() : stone();
        }
        // The centre room never gets a crate, so the middle of the area stays clear.
        if (y == 1 && lx == 2 && lz == 2 && (rx != ROOMS / 2 || rz != ROOMS / 2) && Math.floorMod(h, 3) == 0) {
            return Content.DREAM_CRATE.get().m_49966_();
        }

        // Each room gets a light block at its centre with its LightBlock property set to 13, one
        // at (4,4) set to 10, and in half the rooms one at (12,12) set to 8.
        if (y == 8 && lx == 8 && lz == 8) return Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 13);
        if (y == 9 && lx == 4 && lz == 4) return Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 10);
        if (y == 9 && lx == 12 && lz == 12 && Math.floorMod(h, 2) == 0) {
            return Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 8);
        }

        // Two rooms in three get an arch at depth 5, and bit 2 of the hash picks its axis. The
        // height is 9 - |across - 8| / 2, so across 8 gives y 9 and across 2 or 14 gives y 6. Gaps
        // are left at 6 and 10.
        if (Math.floorMod(h, 3) != 1) {
            int across = (h & 4L) == 0 ? lx : lz;
            int depth = (h & 4L) == 0 ? lz : lx;
            int top = 9 - Math.abs(across - 8) / 2;
            if (depth == 5 && across >= 2 && across <= 14 && y == top && across != 6 && across != 10) return bone();
        }

        // Arrow cases do not fall through; a case whose tests all fail drops to the air return at
        // the end. District 4 takes the default case.
        switch (zone) {
            case 0 -> {
                if ((lx == 3 || lx == 6) && lz == 3 && y >= 1 && y <= 7) return bone();
                if (lx >= 3 && lx <= 6 && lz == 3 && y == 8 && lx != 4) return bone();
                if (lx >= 3 && lx <= 6 && lz >= 11 && lz <= 13 && y == 1) return Blocks.f_50708_.m_49966_();
            }
            case 1 -> {
                if (y == 1 && lx >= 10 && lx <= 14 && lz >= 2 && lz <= 6) {
                    return lx == 10 || lx == 14 || lz == 2 || lz == 6 ? Blocks.f_50735_.m_49966_() : Blocks.f_50215_.m_49966_();
                }
                if (lx == 3 && lz == 3 && y <= 8) return bone();
                if (lx == 5 && lz == 3 && y >= 4 && y <= 8) return bone();
            }
            case 2 -> {
                if ((lx == 3 || lx == 6) && lz == 12 && y <= 7) {
                    return y == 4 ? Blocks.f_50504_.m_49966_() : Blocks.f_152555_.m_49966_();
                }
                if (lx >= 3 && lx <= 6 && lz == 12 && y == 8) return bone();
                if (lx == 12 && lz == 3 && y >= 5 && y <= 9) return Blocks.f_50184_.m_49966_();
            }
            case 3 -> {
                if (lx >= 3 && lx <= 5 && lz >= 11 && lz <= 13 && y == 1) return Blocks.f_152593_.m_49966_();
                if ((lx == 11 || lx == 14) && lz == 3 && y >= 4 && y <= 8) return bone();
                if (lx >= 11 && lx <= 14 && lz == 3 && y == 8) return bone();
                if (lx >= 10 && lx <= 14 && lz >= 10 && lz <= 14 && y == 7 && (lx != 12 || lz != 12)) return stone();
                if (lx == 12 && lz == 12 && y == 7) return bone();
            }
            default -> {
                if (lx == 3 && lz == 3 && y >= 4 && y <= 10) return bone();
                if (y == 6 && lz == 3 && (lx == 2 || lx == 4 || lx == 5)) return bone();
                if (lx == 12 && lz == 12 && y >= 1 && y <= 5) return Blocks.f_50734_.m_49966_();
                if (lx == 12 && lz == 12 && y == 6) return bone();
            }
        }
        // Any interior block not claimed above is air.
        return Blocks.f_50016_.m_49966_();
    }
}
