/*
 * Emits flat-coloured, untextured geometry into a vertex consumer. Every shape ends in quad, which
 * writes four vertices through the pose's position and normal matrices with a fixed UV, the given
 * light and an RGBA colour. tube builds a ring of vertices around each polyline point and stitches
 * neighbouring rings; cone is a three-point tube whose radius falls to zero; ellipsoid tessellates
 * latitude and longitude bands. Each vertex is written as position, colour, UV, overlay, light and
 * normal, in that order.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * Solid-colour geometry helpers: quads, tubes whose radius can vary along the
 * polyline, ellipsoids and cones. Every vertex goes through the pose matrices.
 */
public final class InkGeo {
    private InkGeo() {
    }

    /**
     * col holds red, green and blue at indices 0 to 2. The single normal n is used for all four
     * corners, so each quad is lit flat.
     */
    public static void quad(PoseStack p, VertexConsumer out, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
            Vector3f n, int light, int[] col, int alpha) {
        for (Vector3f v : new Vector3f[] {a, b, c, d}) {
            out.m_252986_(p.m_85850_().m_252922_(), v.x, v.y, v.z)
                    .m_6122_(col[0], col[1], col[2], alpha)
                    .m_7421_(0.5f, 0.5f)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(p.m_85850_().m_252943_(), n.x, n.y, n.z)
                    .m_5752_();
        }
    }

    public static void tube(PoseStack pose, VertexConsumer out, Vector3f[] pts, float r0, float r1, int light,
            int[] col, int sides) {
        tube(pose, out, pts, r0, r1, light, col, sides, 255, 1f);
    }

    /**
     * The radius runs linearly by point index from r0 at the first point to r1 at the last. flat
     * scales the second ring axis: 1 gives circles and smaller values give ellipses. With fewer
     * than two points nothing is drawn.
     */
    public static void tube(PoseStack pose, VertexConsumer out, Vector3f[] pts, float r0, float r1, int light,
            int[] col, int sides, int alpha, float flat) {
        int n = pts.length;
        if (n < 2) {
            return;
        }
        Vector3f[][] ring = new Vector3f[n][sides];
        Vector3f[][] nor = new Vector3f[n][sides];
        Vector3f prevN = null;
        for (int i = 0; i < n; i++) {
            // Central-difference tangent that becomes one-sided at the ends, e.g. pts[1] - pts[0]
            // for point 0. A zero-length tangent falls back to +Y.
            Vector3f d = new Vector3f(pts[Math.min(i + 1, n - 1)]).sub(pts[Math.max(i - 1, 0)]);
            if (d.lengthSquared() < 1e-10) {
                d.set(0, 1, 0);
            }
            d.normalize();
            // The first ring takes a perpendicular by crossing the tangent with X or Y, whichever
            // is less parallel. Later rings project the previous normal onto the new tangent's
            // plane, so the rings do not twist from one segment to the next.
            Vector3f nn = prevN == null
                    ? new Vector3f(d).cross(Math.abs(d.y) > 0.8f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0))
                    : new Vector3f(prevN).sub(new Vector3f(d).mul(prevN.dot(d)));
            // Catches the projection collapsing when the previous normal lines up with the new
            // tangent.
            if (nn.lengthSquared() < 1e-8) {
                nn = new Vector3f(d).cross(new Vector3f(0, 0, 1));
            }
            nn.normalize();
            prevN = nn;
            Vector3f q = new Vector3f(d).cross(nn).normalize();
            // For example, n = 3, r0 = 0.2 and r1 = 0 give radii 0.2, 0.1 and 0.
            float r = r0 + (r1 - r0) * (i / (float) (n - 1));
            for (int j = 0; j < sides; j++) {
                float a = (float) (j * Math.PI * 2.0 / sides);
                float cs = (float) Math.cos(a);
                float sn = (float) Math.sin(a);
                Vector3f off = new Vector3f(nn).mul(cs * r).add(new Vector3f(q).mul(sn * r * flat));
                ring[i][j] = new Vector3f(pts[i]).add(off);
                // The normal ignores flat and the radius, so a flattened tube is shaded as if it
                // were round.
                nor[i][j] = new Vector3f(nn).mul(cs).add(new Vector3f(q).mul(sn)).normalize();
            }
        }
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < sides; j++) {
                // Wrapping the last side back to side 0 closes the ring. Each quad takes the
                // normal of ring i at side j.
                int k = (j + 1) % sides;
                quad(pose, out, ring[i][j], ring[i + 1][j], ring[i + 1][k], ring[i][k],
                        nor[i][j], light, col, alpha);
            }
        }
    }

    /**
     * rows run from pole to pole along Y (polar angle 0 to pi) and sides run around the axis. Each
     * quad's normal points from the centre to the midpoint of its diagonal, which matches the true
     * surface normal only when rx, ry and rz are equal.
     */
    public static void ellipsoid(PoseStack pose, VertexConsumer out, Vector3f c, float rx, float ry, float rz,
            int light, int[] col, int rows, int sides) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < sides; j++) {
                Vector3f[] v = new Vector3f[4];
                int[][] ij = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int k = 0; k < 4; k++) {
                    double t = Math.PI * ij[k][0] / rows;
                    double q = Math.PI * 2 * ij[k][1] / sides;
                    v[k] = new Vector3f((float) (Math.sin(t) * Math.cos(q)) * rx, (float) Math.cos(t) * ry,
                            (float) (Math.sin(t) * Math.sin(q)) * rz).add(c);
                }
                Vector3f n = new Vector3f(v[0]).add(v[2]).mul(0.5f).sub(c).normalize();
                quad(pose, out, v[0], v[1], v[2], v[3], n, light, col, 255);
            }
        }
    }

    public static void cone(PoseStack pose, VertexConsumer out, Vector3f a, Vector3f b, float r, int light,
            int[] col, int sides) {
        // Three points give radius r at a, r/2 at the midpoint and 0 at b. Every tangent still
        // points along b - a.
        tube(pose, out, new Vector3f[] {a, new Vector3f(a).lerp(b, 0.5f), b}, r, 0, light, col, sides);
    }
}
