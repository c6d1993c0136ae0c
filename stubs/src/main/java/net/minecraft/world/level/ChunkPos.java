// Stand-in for the host's ChunkPos: a 16x16 column's coordinates, packing to a long.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x, z;
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) { this.x = f_45578_ = x; this.z = f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int getMiddleBlockX() { return (x << 4) + 8; }
    public int getMiddleBlockZ() { return (z << 4) + 8; }
    public int getBlockX(int dx) { return (x << 4) + dx; }
    public int getBlockZ(int dz) { return (z << 4) + dz; }
    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }
    public BlockPos getMiddleBlockPosition(int y) { return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ()); }
    public BlockPos getBlockAt(int dx, int y, int dz) { return new BlockPos(getBlockX(dx), y, getBlockZ(dz)); }
    public int getChessboardDistance(ChunkPos o) { return Math.max(Math.abs(x - o.x), Math.abs(z - o.z)); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * Hash codes here come from the packed long, unlike Minecraft, which mixes x and z with its
     * own formula; equality is the same, and only the hash values differ.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }

    public static long m_45589_(int x, int z) { return asLong(x, z); }
    public static long m_151388_(BlockPos pos) { return asLong(pos); }
    public static int m_45592_(long packed) { return getX(packed); }
    public static int m_45602_(long packed) { return getZ(packed); }
    public long m_45588_() { return toLong(); }
    public int m_45604_() { return getMinBlockX(); }
    public int m_45605_() { return getMinBlockZ(); }
    public int m_45608_() { return getMaxBlockX(); }
    public int m_45609_() { return getMaxBlockZ(); }
    public int m_151390_() { return getMiddleBlockX(); }
    public int m_151393_() { return getMiddleBlockZ(); }
    public int m_151382_(int dx) { return getBlockX(dx); }
    public int m_151391_(int dz) { return getBlockZ(dz); }
    public BlockPos m_45615_() { return getWorldPosition(); }
    public BlockPos m_151394_(int y) { return getMiddleBlockPosition(y); }
    public BlockPos m_151384_(int dx, int y, int dz) { return getBlockAt(dx, y, dz); }
    public int m_45594_(ChunkPos o) { return getChessboardDistance(o); }
}
