// Stand-in for the host's AbstractCandleBlock: something lit by candles that a player can put out.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractCandleBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty f_151895_ = LIT;

    private static final net.minecraft.sounds.SoundEvent EXTINGUISH =
            net.minecraft.sounds.SoundEvent.createVariableRangeEvent(new net.minecraft.resources.ResourceLocation("block.candle.extinguish"));

    protected AbstractCandleBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static void extinguish(Player player, BlockState state, LevelAccessor level, BlockPos pos) {
        // The player is ignored here; the game also puffs smoke from each wick and sends a game
        // event for the change.
        level.setBlock(pos, state.setValue(LIT, false), 11);
        level.playSound(null, pos, EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }
    public static void m_151899_(Player player, BlockState state, LevelAccessor level, BlockPos pos) { extinguish(player, state, level, pos); }
}
