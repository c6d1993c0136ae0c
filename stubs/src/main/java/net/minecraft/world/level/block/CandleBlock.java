// Stand-in for the host's CandleBlock: one to four candles, lit or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CandleBlock extends AbstractCandleBlock {
    public static final IntegerProperty CANDLES = BlockStateProperties.CANDLES;
    public static final BooleanProperty LIT = AbstractCandleBlock.LIT;
    public static final IntegerProperty f_152790_ = CANDLES;
    public static final BooleanProperty f_152791_ = LIT;
    public static final java.util.function.ToIntFunction<BlockState> LIGHT_EMISSION = s -> s.getValue(LIT) ? 3 * s.getValue(CANDLES) : 0;

    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(CANDLES, 1).setValue(LIT, false));
    }
    /**
     * Unlike the game's candle there is no waterlogged property, so a saved waterlogged value is
     * dropped on reading.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(CANDLES, LIT); }
}
