// Stand-in for the host's EntityBlock: a block that keeps a block entity at its position.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** Called by the stand-in level when the block is placed; forwards to the SRG name, either may be overridden. */
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return m_142194_(pos, state); }
    default BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
