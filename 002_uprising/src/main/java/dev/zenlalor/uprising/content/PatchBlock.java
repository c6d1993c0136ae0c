/*
 * A block that takes on another block's behaviour. It keeps a mimicked BlockState in its
 * PatchBlockEntity and passes break speed, sound, the picked item and drops on to that state. The
 * static mimic helper reads that state back from the world. Breaking the block on the server also
 * calls SeamHandEntity.reach.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

public final class PatchBlock extends BaseEntityBlock {
    public PatchBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)
                .m_60918_(SoundType.f_56742_).m_222994_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PatchBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // ENTITYBLOCK_ANIMATED leaves the drawing to the block entity side instead of a static
        // block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * The overrides below share this lookup. A missing block entity, or one of another type,
     * yields the default state of Blocks.f_50069_, so callers get a fallback state instead of
     * handling absence.
     */
    static BlockState mimic(BlockGetter getter, BlockPos pos) {
        return getter.m_7702_(pos) instanceof PatchBlockEntity entity
                ? entity.mimic()
                : Blocks.f_50069_.m_49966_();
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter getter, BlockPos pos) {
        BlockState mimicState = mimic(getter, pos);
        // If the mimic is this block, asking it for its value would call straight back into this
        // method, so the base behaviour is used for that case.
        return mimicState.m_60713_(this)
                ? super.m_5880_(state, player, getter, pos)
                : mimicState.m_60625_(player, getter, pos);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        BlockState mimicState = mimic(level, pos);
        // The same guard against delegating to itself as in the break-speed override.
        return mimicState.m_60713_(this)
                ? super.getSoundType(state, level, pos, entity)
                : mimicState.m_60827_();
    }

    @Override
    public ItemStack m_7397_(BlockGetter getter, BlockPos pos, BlockState state) {
        BlockState mimicState = mimic(getter, pos);
        // The picked item is the mimicked block's item, not the patch's own.
        return new ItemStack(mimicState.m_60734_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The reach hook runs only when level.f_46443_ is false and the player is a ServerPlayer.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            SeamHandEntity.reach(serverPlayer, pos);
        }
        // super still runs afterwards, whether or not the hook fired.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // This reads the block entity passed in rather than calling mimic(level, pos), because the
        // block has already been removed from the world at this point.
        BlockState mimicState = blockEntity instanceof PatchBlockEntity patch ? patch.mimic() : Blocks.f_50069_.m_49966_();
        // Drops come only from the mimicked state, and only when ForgeHooks approves the player's
        // tool for it. super is never called, so the patch block never drops itself.
        if (!level.f_46443_ && ForgeHooks.isCorrectToolForDrops(mimicState, player)) {
            Block.m_49881_(mimicState, level, pos, null, player, tool);
        }
        // m_36399_ with 0.005F runs on both sides, whether or not anything dropped.
        player.m_36399_(0.005F);
    }
}
