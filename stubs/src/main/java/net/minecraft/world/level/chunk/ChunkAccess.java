// Stand-in for the host's ChunkAccess: a 16x16 column of a level (blocks are kept by the level itself).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }
    public ChunkPos getPos() { return chunkPos; }
    public abstract BlockState getBlockState(BlockPos pos);
    public ChunkPos m_7697_() { return getPos(); }
    public BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }
}
