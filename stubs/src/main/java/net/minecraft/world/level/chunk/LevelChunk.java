// Stand-in for the host's LevelChunk: a loaded chunk of a level, a view onto the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }
    public Level getLevel() { return level; }
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    public Level m_62953_() { return getLevel(); }
}
