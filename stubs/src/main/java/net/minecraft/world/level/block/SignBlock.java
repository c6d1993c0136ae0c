// Stand-in for the host's SignBlock: a sign keeping its text in a SignBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SignBlock extends BaseEntityBlock {
    protected SignBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
