// Stand-in for the host's StairBlock: stairs facing a direction, upright or upside down.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final DirectionProperty f_56841_ = FACING;
    public static final EnumProperty<Half> f_56842_ = HALF;
    private final Supplier<BlockState> base;

    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) {
        super(properties);
        this.base = base;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM));
    }
    public StairBlock(BlockState base, BlockBehaviour.Properties properties) { this(() -> base, properties); }
    public BlockState baseState() { return base.get(); }
    /**
     * This stub defines only FACING and HALF, while the game's stairs also carry SHAPE and
     * WATERLOGGED.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, HALF); }
}
