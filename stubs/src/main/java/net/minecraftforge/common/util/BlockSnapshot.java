// Stand-in for the host's BlockSnapshot: a block position's state recorded before a change.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final Level level;
    private final BlockPos pos;
    private final int flag;
    private final BlockState replacedBlock;

    private BlockSnapshot(ResourceKey<Level> dim, Level level, BlockPos pos, BlockState state, int flag) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.replacedBlock = state;
        this.flag = flag;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos) { return create(dim, level, pos, 3); }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos, int flag) {
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), flag);
    }

    public ResourceKey<Level> getDimension() { return dim; }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public int getFlag() { return flag; }

    /** The state at the position when the snapshot was taken. */
    public BlockState getReplacedBlock() { return replacedBlock; }

    /** The state at the position now. */
    public BlockState getCurrentBlock() { return level.getBlockState(pos); }

    public boolean restore() { return restore(false); }

    public boolean restore(boolean force) {
        if (!force && getCurrentBlock().getBlock() != replacedBlock.getBlock()) return false;
        // Only the block state is put back in this stub; Forge's snapshot also records the block
        // entity's data when it is created and loads it back on restore.
        return level.setBlock(pos, replacedBlock, flag);
    }

    @Override
    public String toString() { return "BlockSnapshot[" + dim.location() + " " + pos + " " + replacedBlock + "]"; }
}
