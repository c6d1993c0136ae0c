/*
 * Builds a tube mesh around a caller-supplied curve and draws it, keeping two vertex snapshots per
 * entity and part so the shape blends between ticks. draw looks up a cache keyed weakly by entity
 * and then by part name. It rebuilds the vertex array through build when the tick value changes or
 * the ring or side count differs. It then emits one quad per ring and side cell through vertex,
 * which blends position and normal by the partial tick. Each vertex takes eight floats: position,
 * unit normal, then U and V.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.presentation.ColossusMotion;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Smooth generated tube along a curve, cached per entity and part; details stay UV-mapped without TBN. */
public final class OrganicTubeMesh {
    /**
     * Weak keys let an entity's cached meshes be dropped once nothing else holds the entity; the
     * inner map is keyed by part name.
     */
    private static final Map<Entity, Map<String, Cache>> CACHE = new WeakHashMap<>();

    public interface Curve { ColossusMotion.P at(double t); }

    private static final class Cache {
        /**
         * tick is the tick of the last rebuild, and prev and now are the older and newer
         * snapshots; cos and sin hold sides+1 angles, the last equal to the first, so the seam
         * gets a duplicate column with U of 1.
         */
        long tick = Long.MIN_VALUE; int rings, sides; float[] prev, now; double[] cos, sin; }

    public static void reset() { CACHE.clear(); }

    public static void draw(Entity owner, String part, PoseStack pose, MultiBufferSource buffers,
            ResourceLocation texture, Curve path, int rings, int sides, double scale, float alpha,
            int light, boolean glow, float partial) {
        // Radius at t is ColossusMotion.radius(t) times scale.
        draw(owner, part, pose, buffers, texture, path, t -> ColossusMotion.radius(t) * scale, rings, sides, alpha, light, glow, partial);
    }

    /** As above, with the tube's radius at each t given by the caller. */
    public static void draw(Entity owner, String part, PoseStack pose, MultiBufferSource buffers,
            ResourceLocation texture, Curve path, DoubleUnaryOperator radius, int rings, int sides, float alpha,
            int light, boolean glow, float partial) {
        if (alpha <= 0) return;
        var states = CACHE.computeIfAbsent(owner, e -> new HashMap<>());
        var c = states.computeIfAbsent(part, k -> new Cache());
        long tick = owner.m_9236_().m_46467_();
        // On first use or a changed resolution the arrays are reallocated and prev is seeded with
        // a copy of now, so the first frames blend between identical shapes.
        if (c.now == null || c.rings != rings || c.sides != sides) {
            c.rings = rings; c.sides = sides; c.cos = new double[sides + 1]; c.sin = new double[sides + 1];
            for (int i = 0; i <= sides; i++) { c.cos[i] = Math.cos(i * Math.PI * 2.0 / sides); c.sin[i] = Math.sin(i * Math.PI * 2.0 / sides); }
            // With rings 2 and sides 3 this is 3 * 4 * 8 = 96 floats.
            c.now = new float[(rings + 1) * (sides + 1) * 8]; build(path, rings, sides, radius, c.now, c.cos, c.sin);
            c.prev = c.now.clone(); c.tick = tick;
        } else if (c.tick != tick) {
            // Swapping reuses the older array as the new target; within one tick nothing is
            // rebuilt, so later frames only change partial.
            var old = c.prev; c.prev = c.now; c.now = old; build(path, rings, sides, radius, c.now, c.cos, c.sin);
            // After a gap of more than five ticks prev is overwritten with the new shape so the
            // tube does not sweep from a stale pose; c.tick is updated either way.
            if (tick - c.tick > 5) System.arraycopy(c.now, 0, c.prev, 0, c.now.length); c.tick = tick;
        }
        // Glow picks one render type; otherwise alpha of at least 0.999 picks a second and lower
        // alpha a third.
        RenderType type = glow ? RenderType.m_234338_(texture)
                : alpha >= 0.999F ? RenderType.m_110458_(texture) : RenderType.m_110473_(texture);
        var out = buffers.m_6299_(type);
        for (int r = 0; r < rings; r++) for (int s = 0; s < sides; s++) {
            // a is this cell's vertex on ring r and b the same side on ring r+1, giving the quad
            // a, b, b+1, a+1.
            int a = r * (sides + 1) + s, b = a + sides + 1;
            vertex(out, pose, c, a, partial, alpha, light, glow); vertex(out, pose, c, b, partial, alpha, light, glow);
            vertex(out, pose, c, b + 1, partial, alpha, light, glow); vertex(out, pose, c, a + 1, partial, alpha, light, glow);
        }
    }

    private static void build(Curve path, int rings, int sides, DoubleUnaryOperator radius, float[] verts, double[] cos, double[] sin) {
        var centers = new ColossusMotion.P[rings + 1];
        for (int i = 0; i <= rings; i++) centers[i] = path.at(i / (double) rings);
        ColossusMotion.P transverse = null;
        for (int r = 0; r <= rings; r++) {
            double t = r / (double) rings;
            // Central difference between neighbouring centres, one-sided at both ends.
            var tangent = centers[Math.min(rings, r + 1)].sub(centers[Math.max(0, r - 1)]).unit();
            // The first frame crosses the tangent with X when it is near vertical, else with Y, so
            // the two vectors are never nearly parallel.
            if (transverse == null) transverse = tangent.cross(Math.abs(tangent.y()) > 0.9
                    ? new ColossusMotion.P(1, 0, 0) : new ColossusMotion.P(0, 1, 0)).unit();
            else transverse = transverse.sub(tangent.mul(transverse.dot(tangent))).unit();
            var normal = tangent.cross(transverse).unit();
            // Adds a ripple of up to 4.5% of the radius along t.
            double localR = radius.applyAsDouble(t) * (1.0 + Math.cos(t * 90.0) * 0.045);
            for (int s = 0; s <= sides; s++) {
                double nx = transverse.x() * cos[s] + normal.x() * sin[s];
                double ny = transverse.y() * cos[s] + normal.y() * sin[s];
                double nz = transverse.z() * cos[s] + normal.z() * sin[s];
                int at = (r * (sides + 1) + s) * 8;
                verts[at] = (float)(centers[r].x() + nx * localR); verts[at + 1] = (float)(centers[r].y() + ny * localR);
                verts[at + 2] = (float)(centers[r].z() + nz * localR); verts[at + 3] = (float)nx;
                verts[at + 4] = (float)ny; verts[at + 5] = (float)nz; verts[at + 6] = s / (float)sides;
                // V runs from 0 to 8 along the length; U runs from 0 to 1 around it.
                verts[at + 7] = (float)(t * 8.0);
            }
        }
    }

    private static void vertex(VertexConsumer out, PoseStack pose, Cache c, int index, float partial,
            float alpha, int light, boolean glow) {
        int i = index * 8; float nx = mix(c.prev[i + 3], c.now[i + 3], partial);
        float ny = mix(c.prev[i + 4], c.now[i + 4], partial), nz = mix(c.prev[i + 5], c.now[i + 5], partial);
        // Glow offsets each vertex 0.007 outward along the blended normal.
        float ex = glow ? 0.007F : 0.0F;
        // UV is read from now only, not blended; colour is white with alpha scaled to 0..255.
        out.m_252986_(pose.m_85850_().m_252922_(), mix(c.prev[i], c.now[i], partial) + nx * ex,
                        mix(c.prev[i + 1], c.now[i + 1], partial) + ny * ex,
                        mix(c.prev[i + 2], c.now[i + 2], partial) + nz * ex)
                .m_6122_(255, 255, 255, (int)(255f * alpha)).m_7421_(c.now[i + 6], c.now[i + 7])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }
    /**
     * t is clamped to 0..1, so a partial outside that range never extrapolates.
     */
    private static float mix(float a, float b, float t) { return a + (b - a) * Math.max(0, Math.min(1, t)); }
}
