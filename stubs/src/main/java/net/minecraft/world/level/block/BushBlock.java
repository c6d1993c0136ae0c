// Stand-in for the host's BushBlock: a plant that needs dirt-like ground under it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) { super(properties); }

    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) { return m_6266_(ground, level, pos); }
    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) {
        // Only the dirt tag passes here; the game also accepts farmland.
        return ground.is(Blocks.DIRT_TAG);
    }
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()), level, pos.below());
    }
}
