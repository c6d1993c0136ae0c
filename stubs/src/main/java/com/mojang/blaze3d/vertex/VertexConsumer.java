// Stand-in for the host's VertexConsumer: chained vertex calls that draw nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** A consumer that ignores everything. */
    VertexConsumer NONE = new VertexConsumer() {};

    /** vertex(double, double, double) */
    default VertexConsumer m_5483_(double x, double y, double z) { return this; }

    /** color(int r, g, b, a) */
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }

    /** overlayCoords(int, int) */
    default VertexConsumer m_7122_(int u, int v) { return this; }

    /** uv2(int, int) */
    default VertexConsumer m_7120_(int u, int v) { return this; }

    /** normal(float, float, float) */
    default VertexConsumer m_5601_(float x, float y, float z) { return this; }

    /** endVertex */
    default void m_5752_() {}

    /** vertex(Matrix4f, x, y, z): the position goes through the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(p.x, p.y, p.z);
    }

    /** color(float r, g, b, a) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    /** color(int argb) */
    default VertexConsumer m_193479_(int argb) {
        return m_6122_(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    /** overlayCoords(int packed) */
    default VertexConsumer m_86008_(int packed) { return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    /** uv2(int packed) */
    default VertexConsumer m_85969_(int packed) { return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    /** normal(Matrix3f, x, y, z): the normal goes through the matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(n.x, n.y, n.z);
    }

    default VertexConsumer vertex(double x, double y, double z) { return m_5483_(x, y, z); }
    default VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) { return m_252986_(matrix, x, y, z); }
    default VertexConsumer color(int r, int g, int b, int a) { return m_6122_(r, g, b, a); }
    default VertexConsumer color(float r, float g, float b, float a) { return m_85950_(r, g, b, a); }
    default VertexConsumer uv(float u, float v) { return m_7421_(u, v); }
    default VertexConsumer overlayCoords(int packed) { return m_86008_(packed); }
    default VertexConsumer uv2(int packed) { return m_85969_(packed); }
    default VertexConsumer normal(float x, float y, float z) { return m_5601_(x, y, z); }
    default VertexConsumer normal(Matrix3f matrix, float x, float y, float z) { return m_252939_(matrix, x, y, z); }
    default void endVertex() { m_5752_(); }
}
