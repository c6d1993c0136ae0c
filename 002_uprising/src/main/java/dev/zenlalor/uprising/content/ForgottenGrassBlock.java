package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Grass-like block that stays while a chasing Broken Paint is within eight blocks
    and turns back into ordinary grass once none is. */
public final class ForgottenGrassBlock extends Block {

    public ForgottenGrassBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50440_));
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos at, RandomSource random) {
        // The block's own one-block box grows by 8 on every side, so the search covers a 17×17×17
        // cube.
        AABB area = new AABB(at).m_82400_(8.0);
        boolean hunted = level.m_45976_(PaintBrokenEntity.class, area).stream()
                .anyMatch(painter -> PaintBrokenEntity.chaseStage(painter.stage()));
        // While a chasing painter is near, the check is queued again 100 ticks later. Before
        // reverting, it confirms the position still holds this block, since it may have been
        // replaced since the tick was queued.
        if (hunted) level.m_186460_(at, this, 100);
        else if (level.m_8055_(at).m_60713_(this))
            level.m_7731_(at, Blocks.f_50440_.m_49966_(), 3);
    }
}
