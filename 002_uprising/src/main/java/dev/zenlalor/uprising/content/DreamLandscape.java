/*
 * Copies a box of an ordinary world into the night or flesh dream dimension, converting each block
 * on the way. convert maps a single source state. Job walks the box one vertical column at a time,
 * so the caller can spread the copy over many ticks by choosing how many columns each step call
 * handles.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class DreamLandscape {
    public static final ResourceKey<Level> NIGHT = ResourceKey.create(Registries.DIMENSION, Uprising.id("dream_night"));
    public static final ResourceKey<Level> FLESH = ResourceKey.create(Registries.DIMENSION, Uprising.id("dream_flesh"));

    private DreamLandscape() { }

    /**
     * Air stays air, any water state becomes a plain water source, and lava becomes air. In flesh
     * mode every other block becomes flesh wood (logs, planks, leaves) or flesh; otherwise the
     * source state is kept.
     */
    public static BlockState convert(BlockState state, boolean flesh) {
        if (state.isAir()) return Blocks.AIR.defaultBlockState();
        if (state.getFluidState().is(FluidTags.WATER)) return Blocks.WATER.defaultBlockState();
        if (state.getFluidState().is(FluidTags.LAVA)) return Blocks.AIR.defaultBlockState();
        if (flesh) {
            return state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) || state.is(BlockTags.LEAVES)
                    ? Content.DREAM_FLESH_WOOD.get().defaultBlockState() : Content.FLESH.get().defaultBlockState();
        }
        // Blocks with block entities are dropped, except beds.
        if (state.hasBlockEntity() && !(state.getBlock() instanceof BedBlock)) return Blocks.AIR.defaultBlockState();
        return state;
    }

    /**
     * One bounded output region.  The calling scheduler decides how many
     * columns to spend per server tick; the job itself remains independent.
     */
    public static final class Job {
        private final ServerLevel from, to;
        private final BlockPos source, dest;
        private final int width, height;
        private final boolean flesh;
        /**
         * Next column to copy, from 0 up to width*width; it doubles as the progress counter.
         */
        private int column;

        /**
         * Rejects a destination that does not match the flesh flag, any dream dimension as the
         * source, a width outside 1..129, a height outside 1..128, and a box reaching past either
         * level's build limits.
         */
        public Job(ServerLevel from, ServerLevel to, BlockPos source, BlockPos dest,
                   int width, int height, boolean flesh) {
            if (!to.dimension().equals(flesh ? FLESH : NIGHT))
                throw new IllegalArgumentException("Not the selected dream dimension");
            if (from.dimension().equals(NIGHT) || from.dimension().equals(FLESH)
                    || from.dimension().equals(DreamLiminal.KEY))
                throw new IllegalArgumentException("Dreams cannot copy dreams");
            if (width < 1 || width > 129 || height < 1 || height > 128
                    || source.getY() < from.getMinBuildHeight()
                    || source.getY() + height > from.getMaxBuildHeight()
                    || dest.getY() < to.getMinBuildHeight()
                    || dest.getY() + height > to.getMaxBuildHeight())
                throw new IllegalArgumentException("Invalid bounds");
            this.from = from;
            this.to = to;
            this.source = source.immutable();
            this.dest = dest.immutable();
            this.width = width;
            this.height = height;
            this.flesh = flesh;
        }

        public boolean done() {
            // The box is square in x and z, so width 65 means 4225 columns.
            return column >= width * width;
        }

        public int completedColumns() {
            return column;
        }

        /**
         * Copies up to budget whole columns, each bottom to top over height blocks; a budget of
         * zero or less copies nothing.
         */
        public void step(int budget) {
            while (budget-- > 0 && !done()) {
                // Columns run x first: with width 65, column 66 is x=1, z=1.
                int x = column % width;
                int z = column / width;
                column++;
                for (int y = 0; y < height; y++) {
                    BlockPos sourcePos = source.offset(x, y, z);
                    BlockPos destPos = dest.offset(x, y, z);
                    BlockState dream = convert(from.getBlockState(sourcePos), flesh);
                    // Only changed blocks are written; flags 18 send the change to
                    // clients without neighbour shape updates.
                    if (!to.getBlockState(destPos).equals(dream))
                        to.setBlock(destPos, dream, 18);
                }
            }
        }
    }
}
