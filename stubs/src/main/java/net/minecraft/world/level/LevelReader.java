// Stand-in for the host's LevelReader: reads a level: heights, light, chunks, collisions, the world border.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    /** Y just above the top block of the column that counts for that heightmap type. */
    int getHeight(Heightmap.Types type, int x, int z);
    int getBrightness(LightLayer layer, BlockPos pos);
    int getSkyDarken();
    DimensionType dimensionType();
    WorldBorder getWorldBorder();
    ChunkAccess getChunk(int x, int z);
    boolean isClientSide();

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    /**
     * Fixed at 63 here; a server level in the game takes it from its chunk generator.
     */
    default int getSeaLevel() { return 63; }
    /**
     * Every chunk counts as present in this stub, unlike the game, where a level answers by
     * whether the chunk is loaded.
     */
    default boolean hasChunk(int x, int z) { return true; }
    default boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }
    default boolean hasChunkAt(BlockPos pos) { return hasChunkAt(pos.getX(), pos.getZ()); }
    /**
     * Always true here; the game checks each chunk between the two corners.
     */
    default boolean hasChunksAt(BlockPos a, BlockPos b) { return true; }
    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    default boolean canSeeSky(BlockPos pos) { return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel(); }
    default int getRawBrightness(BlockPos pos, int darken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - darken, getBrightness(LightLayer.BLOCK, pos));
    }
    default int getMaxLocalRawBrightness(BlockPos pos) { return getMaxLocalRawBrightness(pos, getSkyDarken()); }
    default int getMaxLocalRawBrightness(BlockPos pos, int darken) { return getRawBrightness(pos, darken); }
    default float getPathfindingCostFromLightLevels(BlockPos pos) { return getMaxLocalRawBrightness(pos) / 15.0F - 0.5F; }
    default boolean isWaterAt(BlockPos pos) { return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER); }
    default boolean containsAnyLiquid(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.ceil(box.maxX) - 1, Mth.ceil(box.maxY) - 1, Mth.ceil(box.maxZ) - 1))
            if (!getFluidState(p).isEmpty()) return true;
        return false;
    }
    /** Block collision shapes (moved to their positions) that touch the box. */
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        // Only cells the box covers are scanned; the game also scans one cell out for tall shapes
        // such as fences.
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(box.minX - 1.0E-7), Mth.floor(box.minY - 1.0E-7), Mth.floor(box.minZ - 1.0E-7),
                Mth.floor(box.maxX + 1.0E-7), Mth.floor(box.maxY + 1.0E-7), Mth.floor(box.maxZ + 1.0E-7))) {
            BlockState s = getBlockState(p);
            if (s.isAir()) continue;
            VoxelShape shape = s.getCollisionShape(this, p, ctx);
            if (shape.isEmpty()) continue;
            VoxelShape moved = shape.move(p.getX(), p.getY(), p.getZ());
            for (AABB b : moved.toAabbs()) if (b.intersects(box)) { out.add(moved); break; }
        }
        return out;
    }
    default boolean noCollision(AABB box) { return noCollision(null, box); }
    /**
     * Only blocks count here; the game's check also fails on entity collisions and on leaving the
     * world border.
     */
    default boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    default int m_6924_(Heightmap.Types type, int x, int z) { return getHeight(type, x, z); }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return getHeightmapPos(type, pos); }
    default int m_45517_(LightLayer layer, BlockPos pos) { return getBrightness(layer, pos); }
    default int m_7445_() { return getSkyDarken(); }
    default DimensionType m_6042_() { return dimensionType(); }
    default WorldBorder m_6857_() { return getWorldBorder(); }
    default ChunkAccess m_6325_(int x, int z) { return getChunk(x, z); }
    default ChunkAccess m_46865_(BlockPos pos) { return getChunk(pos); }
    default boolean m_5776_() { return isClientSide(); }
    default int m_5736_() { return getSeaLevel(); }
    default boolean m_7232_(int x, int z) { return hasChunk(x, z); }
    default boolean m_151577_(int x, int z) { return hasChunkAt(x, z); }
    default boolean m_46805_(BlockPos pos) { return hasChunkAt(pos); }
    default boolean m_46832_(BlockPos a, BlockPos b) { return hasChunksAt(a, b); }
    default boolean m_46859_(BlockPos pos) { return isEmptyBlock(pos); }
    default boolean m_45527_(BlockPos pos) { return canSeeSky(pos); }
    default int m_45524_(BlockPos pos, int darken) { return getRawBrightness(pos, darken); }
    default int m_46803_(BlockPos pos) { return getMaxLocalRawBrightness(pos); }
    default int m_46849_(BlockPos pos, int darken) { return getMaxLocalRawBrightness(pos, darken); }
    default boolean m_46801_(BlockPos pos) { return isWaterAt(pos); }
    default boolean m_46855_(AABB box) { return containsAnyLiquid(box); }
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) { return getBlockCollisions(entity, box); }
    default boolean m_45772_(AABB box) { return noCollision(box); }
    default boolean m_45756_(Entity entity, AABB box) { return noCollision(entity, box); }
}
