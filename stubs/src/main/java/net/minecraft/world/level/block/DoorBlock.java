// Stand-in for the host's DoorBlock: a two-high door that opens and closes.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final DirectionProperty f_52726_ = FACING;
    public static final BooleanProperty f_52727_ = OPEN;
    public static final BooleanProperty f_52729_ = POWERED;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = HALF;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }
    public boolean isOpen(BlockState state) { return state.getValue(OPEN); }
    public boolean m_52815_(BlockState state) { return isOpen(state); }
    /** Opens or closes both halves. */
    public void setOpen(Entity by, Level level, BlockState state, BlockPos pos, boolean open) {
        // Unlike the game's door, which plays the open or close sound and sends a game event here,
        // this stub does neither.
        if (!state.is(this) || state.getValue(OPEN) == open) return;
        level.setBlock(pos, state.setValue(OPEN, open), 10);
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState o = level.getBlockState(other);
        if (o.is(this)) level.setBlock(other, o.setValue(OPEN, open), 10);
    }
    public void m_153165_(Entity by, Level level, BlockState state, BlockPos pos, boolean open) { setOpen(by, level, state, pos, open); }
    /** Placing the lower half puts the upper half above it, as the game does. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity by, net.minecraft.world.item.ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }
    /**
     * Every door but the iron door counts as wooden here, whereas the game goes by the door's
     * material or type.
     */
    public static boolean isWoodenDoor(BlockState state) { return state.getBlock() instanceof DoorBlock && state.getBlock() != Blocks.IRON_DOOR; }
    /**
     * No HINGE property here, unlike the game's door, which also records its hinge side.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(HALF, FACING, OPEN, POWERED); }
}
