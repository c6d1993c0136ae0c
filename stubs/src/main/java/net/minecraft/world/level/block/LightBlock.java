// Stand-in for the host's LightBlock: an invisible block that gives off its LEVEL of light.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    public static final IntegerProperty f_153657_ = LEVEL;
    public static final java.util.function.ToIntFunction<BlockState> LIGHT_EMISSION = s -> s.getValue(LEVEL);

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 15));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
    /**
     * No WATERLOGGED property here, unlike the game's light block, which can hold water.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(LEVEL); }
}
