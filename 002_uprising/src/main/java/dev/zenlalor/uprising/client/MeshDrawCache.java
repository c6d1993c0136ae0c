/*
 * Prepares and draws a triangle mesh. index runs once per mesh: it splits face indices into one
 * array per material and lists the material-0 triangles whose UV box touches any non-transparent
 * pixel of an emission texture. Each frame, frame blends two vertex snapshots by the partial tick
 * and transforms them by the pose, reusing the caller's array when its size fits; draw then writes
 * a chosen index list from that array. Vertex v uses uv[2v], uv[2v+1] and frame slots 9v to 9v+8.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Groups mesh triangles by material, indexes glowing faces from an emission mask, and transforms and emits vertices per frame. */
final class MeshDrawCache {
    /**
     * material holds three vertex indices per triangle for each material; glow holds three per lit
     * triangle.
     */
    record Faces(int[][] material, int[] glow) {}

    /**
     * faces is packed four ints per triangle: three vertex indices, then a material number that
     * must lie from 0 to materials - 1. A missing mask resource throws from orElseThrow, and a
     * read failure becomes an IllegalStateException.
     */
    static Faces index(int[] faces, float[] uv, int materials, ResourceLocation glowTexture) {
        int[] sizes = new int[materials];
        // This first pass counts slots per material so each group is allocated at its exact size.
        // sizes is then zeroed and reused as each group's fill cursor.
        for (int i = 0; i < faces.length; i += 4) {
            sizes[faces[i + 3]] += 3;
        }
        int[][] groups = new int[materials][];
        for (int i = 0; i < materials; i++) {
            groups[i] = new int[sizes[i]];
        }
        Arrays.fill(sizes, 0);
        // Sized as if every triangle were lit, then trimmed to litCount on return.
        int[] lit = new int[(faces.length / 4) * 3];
        int litCount = 0;
        try (InputStream input = Minecraft.m_91087_().m_91098_().m_213713_(glowTexture).orElseThrow().m_215507_();
                NativeImage image = NativeImage.m_85058_(input)) {
            // The table is one larger in each direction, so row 0 and column 0 stay zero and
            // lookups at x0 = 0 or y0 = 0 need no bounds check.
            int width = image.m_84982_(), height = image.m_85084_(), stride = width + 1;
            // Summed-area table of non-transparent mask pixels.
            int[] sum = new int[stride * (height + 1)];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int at = (y + 1) * stride + x + 1;
                    // A pixel counts when its top byte, the alpha, is above zero.
                    sum[at] = (image.m_84985_(x, y) >>> 24 > 0 ? 1 : 0) + sum[at - 1] + sum[at - stride]
                            - sum[at - stride - 1];
                }
            }
            for (int i = 0; i < faces.length; i += 4) {
                int material = faces[i + 3];
                for (int j = 0; j < 3; j++) {
                    groups[material][sizes[material]++] = faces[i + j];
                }
                // Only material-0 triangles are tested against the mask; the others are grouped
                // but never glow.
                if (material != 0) {
                    continue;
                }
                float minU = 1, minV = 1, maxU = 0, maxV = 0;
                for (int j = 0; j < 3; j++) {
                    int v = faces[i + j];
                    minU = Math.min(minU, uv[v * 2]);
                    maxU = Math.max(maxU, uv[v * 2]);
                    minV = Math.min(minV, uv[v * 2 + 1]);
                    maxV = Math.max(maxV, uv[v * 2 + 1]);
                }
                // The UV bounding box in pixels, widened by one pixel on each side and clamped to
                // the image. For example, U from 0.25 to 0.5 on a 64-wide mask gives x0 = 15 and
                // x1 = 33.
                int x0 = Math.max(0, Math.min(width, (int) Math.floor(minU * width) - 1));
                int x1 = Math.max(0, Math.min(width, (int) Math.ceil(maxU * width) + 1));
                int y0 = Math.max(0, Math.min(height, (int) Math.floor(minV * height) - 1));
                int y1 = Math.max(0, Math.min(height, (int) Math.ceil(maxV * height) + 1));
                // The four-corner lookup counts opaque pixels in columns x0 to x1 - 1 and rows y0
                // to y1 - 1 in constant time. Any count above zero marks the triangle lit; the
                // test covers the whole box, not just the triangle.
                if (sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0] > 0) {
                    for (int j = 0; j < 3; j++) {
                        lit[litCount++] = faces[i + j];
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot index emission mask", e);
        }
        return new Faces(groups, Arrays.copyOf(lit, litCount));
    }

    /** Six floats per input vertex (position, normal); nine per output vertex (position, normal, pose-transformed normal). */
    static float[] frame(float[] prev, float[] now, PoseStack pose, float partial, float[] out) {
        // count comes from now, so prev must hold at least as many floats.
        int count = now.length / 6;
        // Reallocates only when the array is missing or the wrong size; the caller must keep the
        // returned array to reuse it on the next frame.
        if (out == null || out.length != count * 9) {
            out = new float[count * 9];
        }
        // Clamping keeps a partial tick outside 0 to 1 from extrapolating past either snapshot.
        float t = Math.max(0, Math.min(1, partial));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (int v = 0; v < count; v++) {
            int a = v * 6, b = v * 9;
            float x = prev[a] + (now[a] - prev[a]) * t;
            float y = prev[a + 1] + (now[a + 1] - prev[a + 1]) * t;
            float z = prev[a + 2] + (now[a + 2] - prev[a + 2]) * t;
            float nx = prev[a + 3] + (now[a + 3] - prev[a + 3]) * t;
            float ny = prev[a + 4] + (now[a + 4] - prev[a + 4]) * t;
            float nz = prev[a + 5] + (now[a + 5] - prev[a + 5]) * t;
            // Column-major JOML access; m30 to m32 carry the translation, which is added only to
            // positions.
            out[b] = m.m00() * x + m.m10() * y + m.m20() * z + m.m30();
            out[b + 1] = m.m01() * x + m.m11() * y + m.m21() * z + m.m31();
            out[b + 2] = m.m02() * x + m.m12() * y + m.m22() * z + m.m32();
            // The normal transformed by the normal matrix; emit writes it as the vertex normal.
            out[b + 3] = n.m00() * nx + n.m10() * ny + n.m20() * nz;
            out[b + 4] = n.m01() * nx + n.m11() * ny + n.m21() * nz;
            out[b + 5] = n.m02() * nx + n.m12() * ny + n.m22() * nz;
            // The normal transformed by the 3x3 part of the pose matrix, without normalizing; emit
            // scales it by offset to push the vertex outward.
            out[b + 6] = m.m00() * nx + m.m10() * ny + m.m20() * nz;
            out[b + 7] = m.m01() * nx + m.m11() * ny + m.m21() * nz;
            out[b + 8] = m.m02() * nx + m.m12() * ny + m.m22() * nz;
        }
        return out;
    }

    static void draw(VertexConsumer consumer, int[] indices, float[] frame, float[] uv, int light, float alpha,
            float offset) {
        // alpha is clamped to 0 to 255; for example, 0.5 gives 127.
        int opacity = Math.max(0, Math.min(255, (int) (alpha * 255)));
        for (int i = 0; i < indices.length; i += 3) {
            emit(consumer, indices[i], frame, uv, light, opacity, offset);
            emit(consumer, indices[i + 1], frame, uv, light, opacity, offset);
            emit(consumer, indices[i + 2], frame, uv, light, opacity, offset);
            emit(consumer, indices[i + 2], frame, uv, light, opacity, offset); // repeat last vertex: triangle as a quad
        }
    }

    private static void emit(VertexConsumer out, int index, float[] v, float[] uv, int light, int alpha, float offset) {
        int b = index * 9;
        // Positions are already transformed, so the plain position call is used. offset 0 draws
        // the mesh unchanged, and larger values inflate it along the unnormalized pose-space
        // normals.
        out.m_5483_(v[b] + v[b + 6] * offset, v[b + 1] + v[b + 7] * offset, v[b + 2] + v[b + 8] * offset)
                .m_6122_(255, 255, 255, alpha).m_7421_(uv[index * 2], uv[index * 2 + 1])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(v[b + 3], v[b + 4], v[b + 5]).m_5752_();
    }
}
