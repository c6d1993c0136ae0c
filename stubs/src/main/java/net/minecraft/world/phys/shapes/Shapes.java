// Stand-in for the host's Shapes: makes and combines voxel shapes (empty, full block, boxes, unions).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final VoxelShape INFINITY = box(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }
    public static VoxelShape create(AABB b) {
        if (b.getXsize() < 1.0E-7 || b.getYsize() < 1.0E-7 || b.getZsize() < 1.0E-7) return EMPTY;
        return new VoxelShape(List.of(b));
    }
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) { return create(new AABB(x1, y1, z1, x2, y2, z2)); }
    /**
     * Only appends every shape's boxes in order, with no merging; the host joins the shapes into
     * one, so overlapping or touching boxes stay separate here and toAabbs gives them back as
     * passed.
     */
    public static VoxelShape or(VoxelShape a, VoxelShape... more) {
        List<AABB> l = new ArrayList<>(a.toAabbs());
        for (VoxelShape s : more) l.addAll(s.toAabbs());
        return new VoxelShape(l);
    }
    public static VoxelShape or(VoxelShape a, VoxelShape b) { return or(a, new VoxelShape[] {b}); }
}
