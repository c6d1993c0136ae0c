/*
 * A flower block that creates a PaintFlowerBlockEntity for each placement and also accepts
 * FORGOTTEN_GRASS as a base, besides whatever FlowerBlock itself allows. The constructor passes
 * FlowerBlock a mob effect with a duration of 1 and sets an XZ offset.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public final class PaintFlowerBlock extends FlowerBlock implements EntityBlock {
    public PaintFlowerBlock() { super(() -> MobEffects.f_19597_, 1, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_222979_(BlockBehaviour.OffsetType.XZ)); }
    /**
     * Checking for FORGOTTEN_GRASS before deferring to the parent is what ties this flower to the
     * grass that PaintEncounters.stain lays down.
     */
    @Override protected boolean m_6266_(BlockState state, BlockGetter getter, BlockPos pos) { return state.m_60713_((Block) Content.FORGOTTEN_GRASS.get()) || super.m_6266_(state, getter, pos); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new PaintFlowerBlockEntity(pos, state); }
}
