/*
 * Builds solid-colour primitives out of quads. quad writes four vertices through the pose stack.
 * tube builds a ring of vertices at each point of a polyline and joins neighbouring rings with
 * quads, and cone is a three-point tube whose radius falls to zero. ellipsoid walks a
 * latitude-longitude grid. Colour is read from indices 0 to 2 of an int array, and each call
 * allocates its own vectors and writes straight into the given consumer.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * Immediate-mode geometry helpers: every primitive is emitted as quads that
 * sample the texture centre (UV 0.5,0.5).
 */
public final class InkGeo {
    private InkGeo() {}

    /**
     * Writes v0 to v3 in the order given, so the caller chooses the winding. All four corners
     * share one normal and one light value, and both the position and the normal are passed
     * through the current pose entry.
     */
    public static void quad(PoseStack pose, VertexConsumer out, Vector3f v0, Vector3f v1, Vector3f v2, Vector3f v3,
            Vector3f normal, int light, int[] color, int alpha) {
        for (Vector3f vec : new Vector3f[] {v0, v1, v2, v3}) {
            out.m_252986_(pose.m_85850_().m_252922_(), vec.x, vec.y, vec.z)
                    .m_6122_(color[0], color[1], color[2], alpha)
                    .m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), normal.x, normal.y, normal.z)
                    .m_5752_();
        }
    }

    /** Ribbon tube along a polyline with linearly interpolated radius. */
    public static void tube(PoseStack pose, VertexConsumer out, Vector3f[] points, float radius0, float radius1, int light,
            int[] color, int sides) {
        tube(pose, out, points, radius0, radius1, light, color, sides, 255, 1.0F);
    }

    /** Tube with a custom alpha and a flattening factor (0..1) applied to the
     *  binormal side of the radius. */
    public static void tube(PoseStack pose, VertexConsumer out, Vector3f[] points, float radius0, float radius1, int light,
            int[] color, int sides, int alpha, float flatten) {
        int count = points.length;
        // Fewer than two points give no segment, so nothing is emitted.
        if (count < 2) return;
        Vector3f[][] ring = new Vector3f[count][sides];
        Vector3f[][] normals = new Vector3f[count][sides];

        Vector3f prevNormal = null;
        for (int i = 0; i < count; i++) {
            // The tangent is a central difference: inner points use both neighbours, and the ends
            // clamp their indices, which gives a one-sided difference.
            Vector3f dir = new Vector3f(points[Math.min(i + 1, count - 1)]).sub(points[Math.max(i - 1, 0)]);
            // Coincident neighbours would give a zero vector that cannot be normalized, so the
            // tangent falls back to straight up.
            if (dir.lengthSquared() < 1.0e-10) dir.set(0, 1, 0);
            dir.normalize();
            Vector3f normal;
            if (prevNormal == null) {
                // For the first frame the tangent is crossed with X when it is nearly vertical
                // (|y| > 0.8), and with Y otherwise, so the cross product stays well away from
                // zero.
                normal = new Vector3f(dir).cross(Math.abs(dir.y) > 0.8F ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0));
            } else {
                // parallel transport: keep the previous frame, rotated minimally
                normal = new Vector3f(prevNormal).sub(new Vector3f(dir).mul(prevNormal.dot(dir)));
            }
            // When projection leaves almost nothing, for example when the tangent turns parallel
            // to the previous normal, a cross product with Z supplies a fresh normal.
            if (normal.lengthSquared() < 1.0e-8) {
                normal = new Vector3f(dir).cross(new Vector3f(0, 0, 1));
            }
            normal.normalize();
            prevNormal = normal;
            Vector3f binormal = new Vector3f(dir).cross(normal).normalize();

            // The radius runs linearly by point index. With three points, radius0 0.04 and radius1
            // 0, the radii are 0.04, 0.02 and 0.
            float radius = radius0 + (radius1 - radius0) * (i / (float) (count - 1));
            for (int j = 0; j < sides; j++) {
                float angle = (float) (j * Math.PI * 2.0 / sides);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                // flatten scales only the binormal part of the offset. A value of 1 keeps a round
                // cross-section, and 0 collapses it to a flat ribbon along the normal.
                Vector3f offset = new Vector3f(normal).mul(cos * radius).add(new Vector3f(binormal).mul(sin * radius * flatten));
                ring[i][j] = new Vector3f(points[i]).add(offset);
                // Shading normals ignore radius and flatten, so a flattened tube still shades as
                // if it were round.
                normals[i][j] = new Vector3f(normal).mul(cos).add(new Vector3f(binormal).mul(sin)).normalize();
            }
        }
        for (int i = 0; i < count - 1; i++) {
            for (int j = 0; j < sides; j++) {
                int jn = (j + 1) % sides;
                // Each face takes the normal of its first corner, which gives faceted shading.
                quad(pose, out, ring[i][j], ring[i + 1][j], ring[i + 1][jn], ring[i][jn],
                        normals[i][j], light, color, alpha);
            }
        }
    }

    /** UV-sphere ellipsoid centred on {@code center}. */
    public static void ellipsoid(PoseStack pose, VertexConsumer out, Vector3f center, float rx, float ry, float rz,
            int light, int[] color, int rows, int sides) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < sides; j++) {
                Vector3f[] corners = new Vector3f[4];
                int[][] params = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int k = 0; k < 4; k++) {
                    // vv spans 0 to pi over the rows, so row 0 sits at the +Y pole (y = ry) and
                    // the last row at -Y. uu spans a full turn.
                    double vv = Math.PI * params[k][0] / rows;
                    double uu = Math.PI * 2 * params[k][1] / sides;
                    corners[k] = new Vector3f((float) (Math.sin(vv) * Math.cos(uu)) * rx,
                            (float) Math.cos(vv) * ry,
                            (float) (Math.sin(vv) * Math.sin(uu)) * rz).add(center);
                }
                // The face normal points from the centre toward the midpoint of two opposite
                // corners, not along the exact ellipsoid normal. Cells at a pole have two
                // coincident corners.
                Vector3f normal = new Vector3f(corners[0]).add(corners[2]).mul(0.5F).sub(center).normalize();
                quad(pose, out, corners[0], corners[1], corners[2], corners[3], normal, light, color, 255);
            }
        }
    }

    /** Cone tapering from full radius at {@code from} to a point at {@code to}. */
    public static void cone(PoseStack pose, VertexConsumer out, Vector3f from, Vector3f to, float maxRadius, int light,
            int[] color, int sides) {
        // The midpoint adds a middle ring, which gets half of maxRadius because the tube
        // interpolates its radius by index.
        Vector3f mid = new Vector3f(from).lerp(to, 0.5F);
        tube(pose, out, new Vector3f[] {from, mid, to}, maxRadius, 0.0F, light, color, sides);
    }
}
