// Stand-in for the host's EntityDimensions: an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float width;
    public final float height;
    public final boolean fixed;
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20395_(float width, float height) { return scalable(width, height); }

    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, true); }
    public static EntityDimensions m_20398_(float width, float height) { return fixed(width, height); }

    public EntityDimensions scale(float factor) { return scale(factor, factor); }
    public EntityDimensions m_20388_(float factor) { return scale(factor); }

    public EntityDimensions scale(float w, float h) {
        return fixed || (w == 1.0F && h == 1.0F) ? this : scalable(width * w, height * h);
    }
    public EntityDimensions m_20390_(float w, float h) { return scale(w, h); }

    /** The box of this size standing at (x, y, z). */
    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
    public AABB m_20384_(double x, double y, double z) { return makeBoundingBox(x, y, z); }

    public AABB makeBoundingBox(Vec3 pos) { return makeBoundingBox(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public AABB m_20393_(Vec3 pos) { return makeBoundingBox(pos); }

    @Override
    public String toString() { return "EntityDimensions w=" + width + ", h=" + height + ", fixed=" + fixed; }
}
