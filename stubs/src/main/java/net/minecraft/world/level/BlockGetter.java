// Stand-in for the host's BlockGetter: reads block states, fluids and block entities, and traces rays through them.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    FluidState getFluidState(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }
    default int getMaxLightLevel() { return 15; }

    /** Walks the blocks along the ray and returns the first block or fluid shape it hits. */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        // A zero-length ray misses facing UP in this stub, while Minecraft takes the face from
        // Direction.getNearest of the zero vector.
        if (from.equals(to)) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        // The walk stops after 4096 blocks and reports a miss in this stub, whereas Minecraft
        // keeps stepping until the ray reaches its end point.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            BlockHitResult block = shapeHit(ctx.getBlockShape(state, this, pos), from, to, pos);
            BlockHitResult fluid = shapeHit(ctx.getFluidShape(getFluidState(pos), this, pos), from, to, pos);
            BlockHitResult hit = block == null ? fluid : fluid == null ? block
                    : from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; }
            else if (ty < tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        Vec3 d = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }
    private static BlockHitResult shapeHit(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        return shape.isEmpty() ? null : shape.clip(from, to, pos);
    }

    default BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }
    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }
    default FluidState m_6425_(BlockPos pos) { return getFluidState(pos); }
    default <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type) { return getBlockEntity(pos, type); }
    default int m_7146_(BlockPos pos) { return getLightEmission(pos); }
    default BlockHitResult m_45547_(ClipContext ctx) { return clip(ctx); }
}
