// Stand-in for the host's LevelHeightAccessor: the build height range of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getHeight();
    int getMinBuildHeight();
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default int m_141928_() { return getHeight(); }
    default int m_141937_() { return getMinBuildHeight(); }
    default int m_151558_() { return getMaxBuildHeight(); }
    default boolean m_151562_(int y) { return isOutsideBuildHeight(y); }
    default boolean m_151570_(BlockPos pos) { return isOutsideBuildHeight(pos); }
}
