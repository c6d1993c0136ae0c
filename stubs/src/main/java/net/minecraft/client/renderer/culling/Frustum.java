// Stand-in for the host's Frustum: every box counts as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class Frustum {
    public Frustum() {}

    public Frustum(Matrix4f pose, Matrix4f projection) {}

    /** prepare */
    public void m_113002_(double x, double y, double z) {}

    /** isVisible */
    public boolean m_113029_(AABB box) { return true; }
}
