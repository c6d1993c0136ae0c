// Stand-in for the host's VoxelShape: a block-local shape kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * Returns the boxes exactly as the shape was built, overlaps included; Minecraft rebuilds its
     * list from the shape's voxel grid, so there touching or overlapping boxes can come back
     * merged.
     */
    public List<AABB> toAabbs() { return new ArrayList<>(boxes); }
    public double min(Direction.Axis a) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(a));
        return m;
    }
    public double max(Direction.Axis a) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(a));
        return m;
    }
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.minmax(b);
        return r;
    }
    public VoxelShape move(double x, double y, double z) {
        List<AABB> l = new ArrayList<>();
        for (AABB b : boxes) l.add(b.move(x, y, z));
        return new VoxelShape(l);
    }
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) { return isEmpty() ? null : AABB.clip(boxes, from, to, pos); }
    public Optional<Vec3> closestPointTo(Vec3 p) {
        Vec3 best = null;
        for (AABB b : boxes) {
            Vec3 c = new Vec3(Math.max(b.minX, Math.min(p.x, b.maxX)), Math.max(b.minY, Math.min(p.y, b.maxY)), Math.max(b.minZ, Math.min(p.z, b.maxZ)));
            if (best == null || p.distanceToSqr(c) < p.distanceToSqr(best)) best = c;
        }
        return Optional.ofNullable(best);
    }

    public boolean m_83281_() { return isEmpty(); }
    public double m_83297_(Direction.Axis a) { return max(a); }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
