/*
 * Draws one entity as a skinned triangle mesh read once from a binary resource, with each vertex
 * carried by up to two bones of a pose from PaintRig. The draw method loads the mesh, finds or
 * creates a per-entity Frame, and runs the tick step at most once per entity tick. That step
 * computes gait, speed and head angles, blends poses across stage changes and skins every vertex
 * into the frame's "now" buffer. Rendering then mixes the "old" and "now" buffers by the partial
 * tick. In stage 4 faces disappear as a dissolve threshold rises, with particles spawned from the
 * faces near it, and stage 6 adds tubes reaching to a victim entity.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.presentation.PaintRig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the Paint Broken entity as one skinned mesh posed by {@link PaintRig},
 * with the stage 4 dissolve and the stage 6 tethers drawn on top.
 */
public final class PaintMesh {

    /**
     * Each vertex is ten floats in the loaded mesh. The skinned copies in Frame keep only six per
     * vertex: position and normal.
     */
    private static final int STRIDE = 10;     // x y z, nx ny nz, boneA boneB blend, colour
    private static float[] mesh;
    private static float[] dissolveKey;        // dissolve threshold per face
    /**
     * Keyed weakly by entity, so a Frame goes away once its entity is no longer referenced
     * elsewhere.
     */
    private static final Map<PaintBrokenEntity, Frame> cache = new WeakHashMap<>();

    /** Indexed by the colour slot stored per vertex; slot 6 is smoke. */
    static final int[][] COLOR = {
        {9, 8, 12}, {24, 22, 29}, {214, 208, 224}, {2, 1, 3}, {69, 64, 78}, {14, 12, 22}, {30, 28, 38}
    };

    /**
     * Per-entity render state. old and now are swapped each tick so that draw can interpolate
     * between two skinned samples. pose is the last pose, and from is the start of a stage-change
     * blend.
     */
    private static final class Frame {
        int tick = -1;
        int state = -1;
        float[] old, now;
        float[] pose, from;
        float blend = 1f;
        float yaw, pitch, gait;
        float speed;
        double lx, lz;
        boolean placed;
    }

    /**
     * Drops the mesh, the keys and every Frame; the next draw reloads the mesh and builds new
     * frames.
     */
    public static void reset() {
        mesh = null;
        dissolveKey = null;
        cache.clear();
    }

    /**
     * Runs only while mesh is null. A bad header, count, non-finite value or bone index outside
     * 0..54 throws, and mesh and dissolveKey are left unset.
     */
    private static void load() {
        if (mesh != null) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
            Minecraft.m_91087_().m_91098_()
                .m_213713_(Uprising.id("models/entity/paint_broken.pbm")).orElseThrow()
                .m_215507_()))) {
            if (in.readInt() != 0x50424D32) throw new IOException("Paint mesh header");
            int count = in.readInt();
            // The count is in vertices and must form whole triangles.
            if (count < 3 || count > 400_000 || count % 3 != 0) throw new IOException("Paint mesh size");
            float[] m = new float[count * STRIDE];
            for (int i = 0; i < m.length; i++) {
                m[i] = in.readFloat();
                if (!Float.isFinite(m[i])) throw new IOException("Paint mesh value");
            }
            for (int i = 0; i < count; i++) {
                int b0 = (int) m[i * STRIDE + 6], b1 = (int) m[i * STRIDE + 7];
                if (b0 < 0 || b0 >= 55 || b1 < 0 || b1 >= 55) {
                    throw new IOException("Paint mesh bone");
                }
            }
            // One dissolve key per face: height plus a hashed jitter.
            float[] key = new float[count / 3];
            // With the average height y in 0..6.1, the key spans 0..1. Taller faces get smaller
            // keys, so they vanish first once the dissolve value passes them. Example: y = 0 with
            // a jitter of 0.5 gives 0.62 + 0.19 = 0.81.
            for (int t = 0; t < key.length; t++) {
                float y = (m[t * 3 * STRIDE + 1] + m[(t * 3 + 1) * STRIDE + 1]
                         + m[(t * 3 + 2) * STRIDE + 1]) / 3f;
                int h = t * -1640531535;
                h ^= h >>> 15; h *= -2048144789; h ^= h >>> 13;
                key[t] = 0.62f * (1f - y / 6.1f) + 0.38f * (((h & 0xFFFF) / 65535f));
            }
            mesh = m;
            dissolveKey = key;
        } catch (IOException e) {
            throw new IllegalStateException("Paint Broken mesh", e);
        }
    }

    /**
     * Moves 18% of the way toward value, clamped to ±limit. With limit 5, a difference of 20 moves
     * 3.6, but a difference of 50 moves only 5.
     */
    private static float approach(float old, float value, float limit) {
        float d = Mth.m_14177_(value - old);
        return old + Mth.m_14036_(d * 0.18f, -limit, limit);
    }

    /** Dissolve progress; only stage 4 dissolves, every other stage gives 0. */
    public static float dissolve(PaintBrokenEntity e, float partial) {
        return e.stage() == 4 ? PaintRig.ramp(e.stageAge() + partial, 12f, 48f) : 0f;
    }

    /**
     * Needs load to have run and the Frame buffers to be allocated, which draw handles before
     * calling it.
     */
    private static void tick(PaintBrokenEntity e, Frame f) {
        int count = mesh.length / STRIDE;
        double dx = e.m_20185_() - f.lx, dz = e.m_20189_() - f.lz;
        double moved = f.placed ? Math.sqrt(dx * dx + dz * dz) : 0;
        f.lx = e.m_20185_(); f.lz = e.m_20189_(); f.placed = true;
        // More than 3 blocks in one tick counts as a jump, so it does not advance the walk cycle.
        if (moved > 3) moved = 0; // teleport
        if (e.m_21525_() && PaintBrokenEntity.chaseStage(e.stage())) moved = 0.3;
        // The gait phase wraps into 0..1.
        f.gait = (float) ((f.gait + moved / 4.523809432983398) % 1.0);
        // During a chase stage, a step of 0.08 gives a target of 0.5, and steps of 0.16 or more
        // give 1.
        float target = PaintBrokenEntity.chaseStage(e.stage())
            ? (float) Math.min(1.0, moved / 0.16) : 0f;
        // Speed rises quickly and falls slowly. From 0 toward 1, the first tick reaches 0.35.
        f.speed += (target - f.speed) * (target > f.speed ? 0.35f : 0.12f);
        f.yaw = approach(f.yaw, Mth.m_14177_(e.f_20885_ - e.m_146908_()), 5f);
        f.pitch = approach(f.pitch, e.m_146909_(), 3f);

        PaintRig.Input in = new PaintRig.Input().set(e.stage(), e.stageAge(), e.f_19797_);
        in.headYaw = f.yaw; in.headPitch = f.pitch; in.swipe = e.swipeAge();
        in.gait = f.gait; in.speed = f.speed;
        float[] target2 = PaintRig.pose(in);
        // The first pose has no earlier pose to blend from, so it is used as is.
        if (f.state != e.stage() && f.pose != null) { // stage change: blend old -> new
            f.from = f.pose; f.blend = 0;
        }
        f.state = e.stage();
        if (f.blend < 1f) {
            // The blend ends after six ticks of 1/6 each.
            f.blend = Math.min(1f, f.blend + 1f / 6f);
            target2 = PaintRig.blend(f.from, target2, PaintRig.ease(f.blend));
        }
        f.pose = target2;
        Matrix4f[] mats = PaintRig.build(target2);

        // After the swap, the previous sample becomes old and the arrays are reused instead of
        // being reallocated.
        float[] swap = f.old; f.old = f.now; f.now = swap;
        Vector3f v = new Vector3f(), w = new Vector3f();
        float[] m = mesh;
        for (int i = 0; i < count; i++) {
            int at = i * STRIDE, to = i * 6;
            Matrix4f a = mats[(int) m[at + 6]], b = mats[(int) m[at + 7]];
            float wt = m[at + 8];
            a.transformPosition(v.set(m[at], m[at + 1], m[at + 2]));
            // A blend weight of 0 skips the second bone, leaving the vertex on bone A alone.
            if (wt > 0) { b.transformPosition(w.set(m[at], m[at + 1], m[at + 2])); v.lerp(w, wt); }
            f.now[to] = v.x; f.now[to + 1] = v.y; f.now[to + 2] = v.z;
            a.transformDirection(v.set(m[at + 3], m[at + 4], m[at + 5]));
            if (wt > 0) { b.transformDirection(w.set(m[at + 3], m[at + 4], m[at + 5])); v.lerp(w, wt); }
            v.normalize();
            f.now[to + 3] = v.x; f.now[to + 4] = v.y; f.now[to + 5] = v.z;
        }
        // Otherwise the first sample, or one after a gap of more than four ticks, would be
        // interpolated from stale or zero positions.
        if (f.tick < 0 || e.f_19797_ - f.tick > 4) {
            System.arraycopy(f.now, 0, f.old, 0, f.now.length); // first sample or a long gap: no interpolation
        }
        f.tick = e.f_19797_;

        if (e.stage() == 4) squares(e, f);
    }

    /**
     * p and q are the dissolve values at the start and end of this tick. Only faces whose key
     * falls in that band emit particles, until q reaches 1 and every face can emit.
     */
    private static void squares(PaintBrokenEntity e, Frame f) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float p = dissolve(e, 0), q = dissolve(e, 1);
        if (q <= 0f) return;
        RandomSource rnd = e.m_217043_();
        int tries = q >= 1f ? 260 : 140;
        double yaw = Math.toRadians(-e.m_146908_());
        double c = Math.cos(yaw), s = Math.sin(yaw);
        for (int n = 0; n < tries; n++) {
            int t = rnd.m_188503_(dissolveKey.length);
            float k = dissolveKey[t];
            if (q < 1f && (k < p - 0.05f || k > q + 0.01f)) continue; // only the eaten band lets go
            // Each face is emitted from the skinned position of its first vertex.
            int at = t * 3 * 6;
            double x = f.now[at], y = f.now[at + 1], z = f.now[at + 2];
            // body to world
            double wx = e.m_20185_() + x * c + z * s;
            double wz = e.m_20189_() - x * s + z * c;
            level.m_7106_(Content.INK_SQUARE.get(), wx, e.m_20186_() + y, wz,
                (rnd.m_188500_() - 0.5) * 0.06,
                0.02 + rnd.m_188500_() * 0.05,
                (rnd.m_188500_() - 0.5) * 0.06);
        }
    }

    /**
     * Must run on the client while a level and resource manager are available, because load reads
     * the mesh resource.
     */
    public static void draw(PaintBrokenEntity e, PoseStack pose, MultiBufferSource buffers, float partial, int light) {
        load();
        Frame f = cache.computeIfAbsent(e, key -> new Frame());
        int count = mesh.length / STRIDE;
        if (f.now == null) {
            f.old = new float[count * 6];
            f.now = new float[count * 6];
            f.lx = e.m_20185_(); f.lz = e.m_20189_();
        }
        // Several frames per tick reuse one skinned sample and differ only in the partial blend.
        if (f.tick != e.f_19797_) tick(e, f);

        ResourceLocation texture = Uprising.id("textures/entity/paint_white.png");
        float dis = dissolve(e, partial);
        VertexConsumer solid = buffers.m_6299_(RenderType.m_110458_(texture));
        for (int t = 0; t < count / 3; t++) {
            // Faces whose key is below the current dissolve value are already gone.
            if (dis > 0f && dissolveKey[t] < dis) continue;
            int col = (int) mesh[t * 3 * STRIDE + 9];
            if (col == 6) continue;
            for (int k = 0; k < 3; k++) vertex(solid, pose, f, t * 3 + k, partial, light, 255);
            // Writes each triangle as four vertices, a quad whose last two corners coincide.
            vertex(solid, pose, f, t * 3 + 2, partial, light, 255); // repeat the last vertex: triangle as a quad
        }
        // Smoke goes to the translucent buffer.
        VertexConsumer smoke = buffers.m_6299_(RenderType.m_110473_(texture));
        // The smoke fades with the dissolve. For example, dis = 0.98 gives alpha 3, and the pass
        // is skipped below 5.
        int alpha = (int) (150 * (1f - dis));
        if (alpha > 4) for (int t = 0; t < count / 3; t++) {
            if (dis > 0f && dissolveKey[t] < dis) continue;
            if ((int) mesh[t * 3 * STRIDE + 9] != 6) continue;
            for (int k = 0; k < 3; k++) vertex(smoke, pose, f, t * 3 + k, partial, light, alpha);
            vertex(smoke, pose, f, t * 3 + 2, partial, light, alpha);
        }
        if (e.stage() == 6) tethers(e, f, pose, buffers.m_6299_(RenderType.m_110458_(texture)), partial, light);
    }

    /**
     * Reads f.pose, so a tick must have produced a pose before this runs.
     */
    private static void tethers(PaintBrokenEntity e, Frame f, PoseStack pose, VertexConsumer out,
                                float partial, int light) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity victim = level.m_6815_(e.victimId());
        if (victim == null) return;
        float age = e.stageAge() + partial;
        // Tethers last 44 ticks of the stage.
        if (age > 44f) return;
        Vector3f hand = new Vector3f();
        Matrix4f[] mats = PaintRig.build(f.pose);
        // The tethers start 0.3 below bone 12's pivot, carried by that bone's matrix.
        mats[12].transformPosition(hand.set(PaintRig.PIVOT[12][0],
            PaintRig.PIVOT[12][1] - 0.3f, PaintRig.PIVOT[12][2]));
        // victim relative to the zombie, rotated into the body frame
        double vx = Mth.m_14139_(partial, victim.f_19854_, victim.m_20185_()) - Mth.m_14139_(partial, e.f_19854_, e.m_20185_());
        double vy = Mth.m_14139_(partial, victim.f_19855_, victim.m_20186_()) - Mth.m_14139_(partial, e.f_19855_, e.m_20186_())
            + victim.m_20206_() * 0.55;
        double vz = Mth.m_14139_(partial, victim.f_19856_, victim.m_20189_()) - Mth.m_14139_(partial, e.f_19856_, e.m_20189_());
        double yaw = Math.toRadians(Mth.m_14189_(partial, e.f_19859_, e.m_146908_()));
        double c = Math.cos(yaw), s = Math.sin(yaw);
        // The inverse of the rotation in squares, turning the world offset into body space.
        Vector3f target = new Vector3f((float) (vx * c + vz * s), (float) vy, (float) (-vx * s + vz * c));
        for (int k = 0; k < 4; k++) {
            Vector3f[] pts = new Vector3f[9];
            for (int i = 0; i < 9; i++) {
                float t = i / 8f;
                Vector3f p = new Vector3f(hand).lerp(target, t);
                float wob = (float) Math.sin(age * 0.5f + k * 1.7f + t * 7f) * 0.18f * (float) Math.sin(t * Math.PI);
                // Both the wobble and the arc scale with sin(t·π), which is zero at t = 0 and t =
                // 1, so each tube stays pinned to the hand and the victim.
                p.add(wob * (k % 2 == 0 ? 1 : -1), (float) Math.sin(t * Math.PI) * (0.25f + k * 0.08f) + wob * 0.5f, wob);
                pts[i] = p;
            }
            // The four tubes thin from 0.07 to 0.046.
            InkGeo.tube(pose, out, pts, 0.07f - 0.008f * k, 0.02f, light, COLOR[5], 6);
        }
    }

    /**
     * id is a vertex index. Position and normal are mixed between the old and now samples by t.
     */
    private static void vertex(VertexConsumer out, PoseStack p, Frame f, int id, float t, int light, int alpha) {
        int at = id * 6;
        int col = (int) mesh[id * STRIDE + 9];
        int[] c = COLOR[col];
        // Colour slots 2 and 3 use the fixed light value 0xF000F0 instead of the world light.
        boolean glow = col == 2 || col == 3;
        out.m_252986_(p.m_85850_().m_252922_(),
                mix(f.old[at], f.now[at], t),
                mix(f.old[at + 1], f.now[at + 1], t),
                mix(f.old[at + 2], f.now[at + 2], t))
            .m_6122_(c[0], c[1], c[2], alpha)
            .m_7421_(0.5f, 0.5f)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(glow ? 0xF000F0 : light)
            .m_252939_(p.m_85850_().m_252943_(),
                mix(f.old[at + 3], f.now[at + 3], t),
                mix(f.old[at + 4], f.now[at + 4], t),
                mix(f.old[at + 5], f.now[at + 5], t))
            .m_5752_();
    }

    private static float mix(float a, float b, float t) { return a + (b - a) * t; }

    /** Draws a plain-coloured tube through the given points. */
    public static void tube(PoseStack pose, VertexConsumer out, Vector3f[] points, float radius, int light, int red, int green, int blue) {
        // Passes the given colour as a single-entry colour array, with a second radius of 0.
        InkGeo.tube(pose, out, points, radius, 0f, light, new int[] {red, green, blue}, 7);
    }
}
