// Stand-in for the host's WorldBorder: a square around a centre that positions must be inside.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public double getSize() { return size; }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double s) { size = s; }
    /**
     * Not clamped to the game's maximum world extent, unlike the game's border bounds.
     */
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
    public boolean isWithinBounds(double x, double z) { return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ(); }
    /**
     * A block counts only if it lies wholly inside and short of the max edge. The game accepts any
     * block that overlaps the border square.
     */
    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1); }
    public boolean isWithinBounds(AABB box) { return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ(); }
    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }

    public double m_6347_() { return getCenterX(); }
    public double m_6345_() { return getCenterZ(); }
    public double m_61959_() { return getSize(); }
    public void m_61949_(double x, double z) { setCenter(x, z); }
    public void m_61917_(double s) { setSize(s); }
    public boolean m_156093_(double x, double z) { return isWithinBounds(x, z); }
    public boolean m_61937_(BlockPos pos) { return isWithinBounds(pos); }
    public boolean m_61935_(AABB box) { return isWithinBounds(box); }
    public double m_61941_(double x, double z) { return getDistanceToBorder(x, z); }
}
