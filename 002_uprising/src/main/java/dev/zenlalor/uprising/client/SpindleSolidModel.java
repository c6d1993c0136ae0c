/*
 * Loads a skinned mesh per render quality from a binary resource and draws it for hunter entities.
 * `draw` calls `prepare`, which picks a quality with distance hysteresis, fetches the cached mesh
 * through `load`, and blends each vertex across up to three bone matrices from `SpindleAnimator`
 * once per game tick. It keeps the previous tick's result so `MeshDrawCache.frame` can interpolate
 * by the partial tick. The mesh cache and the per-entity poses are shared static state, and
 * `reset` clears both together with the animator.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.content.RiftClientConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class SpindleSolidModel {
    private static final ResourceLocation FRONT =
            Uprising.id("textures/entity/spindle_3d_front.png");
    private static final ResourceLocation BACK =
            Uprising.id("textures/entity/spindle_3d_back.png");
    private static final ResourceLocation RIM =
            Uprising.id("textures/entity/spindle_3d_rim.png");
    private static final ResourceLocation EYE =
            Uprising.id("textures/entity/spindle_eyes.png");
    /**
     * One mesh per quality, filled lazily by `load` and emptied only by `reset`.
     */
    private static final Map<RiftClientConfig.Quality, Mesh> MODELS =
            new EnumMap<>(RiftClientConfig.Quality.class);
    /**
     * Weak keys let a pose be dropped once its entity is no longer strongly referenced elsewhere.
     */
    private static final Map<HunterEntity, Pose> POSES = new WeakHashMap<>();

    /**
     * After this, the next `draw` reads the model resources again and starts every entity with a
     * fresh pose.
     */
    public static void reset() {
        MODELS.clear();
        POSES.clear();
        SpindleAnimator.reset();
    }

    private static Mesh load(RiftClientConfig.Quality quality) {
        // If the loader throws, `computeIfAbsent` stores nothing, so a later call tries the
        // resource again.
        return MODELS.computeIfAbsent(quality, value -> {
            // HIGH reads the "high" file, PERFORMANCE reads "low", and any other quality reads
            // "medium".
            String name = value == RiftClientConfig.Quality.HIGH ? "high"
                    : value == RiftClientConfig.Quality.PERFORMANCE ? "low" : "medium";
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(Minecraft.m_91087_()
                    .m_91098_().m_213713_(
                            Uprising.id("models/entity/spindle_" + name + ".r3d"))
                    .orElseThrow().m_215507_()))) {
                // header: magic number followed by format version
                if (in.readInt() != 0x52463344 || in.readInt() != 1) {
                    throw new IOException("Unsupported Rift model");
                }
                int n = in.readInt();
                int f = in.readInt();
                // Both counts must be between 1 and 500,000, which also caps the array sizes below
                // (at most 1.5M and 2M entries).
                if (n <= 0 || n > 500_000 || f <= 0 || f > 500_000) {
                    throw new IOException("Invalid mesh bounds");
                }
                float[] xyz = new float[n * 3];
                float[] normal = new float[n * 3];
                float[] uv = new float[n * 2];
                float[] weights = new float[n * 3];
                int[] joints = new int[n * 3];
                int[] faces = new int[f * 4];
                // Each vertex record is 14 values in this order: 3 position floats, 3 normal
                // floats, 2 UV floats, 3 joint ints, then 3 weight floats.
                for (int k = 0; k < n; k++) {
                    for (int t = 0; t < 3; t++) {
                        xyz[k * 3 + t] = in.readFloat();
                    }
                    for (int t = 0; t < 3; t++) {
                        normal[k * 3 + t] = in.readFloat();
                    }
                    for (int t = 0; t < 2; t++) {
                        uv[k * 2 + t] = in.readFloat();
                    }
                    for (int t = 0; t < 3; t++) {
                        joints[k * 3 + t] = in.readInt();
                    }
                    for (int t = 0; t < 3; t++) {
                        weights[k * 3 + t] = in.readFloat();
                    }
                }
                // Faces are read as four vertex indices each.
                for (int k = 0; k < faces.length; k++) {
                    faces[k] = in.readInt();
                }
                // The indexed face lists are built once here and cached with the mesh.
                return new Mesh(n, xyz, normal, uv, joints, weights, faces,
                        MeshDrawCache.index(faces, uv, 3, EYE));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load closed Rift volume", e);
            }
        });
    }

    private static Pose prepare(HunterEntity e) {
        Pose p = POSES.computeIfAbsent(e, key -> new Pose());
        RiftClientConfig.Quality q = RiftClientConfig.quality();
        double d = e.m_20238_(Minecraft.m_91087_().f_91063_
                .m_109153_().m_90583_());
        // distant entities drop to the low-detail mesh, with hysteresis
        if (d > 44 * 44
                || (p.tier == RiftClientConfig.Quality.PERFORMANCE
                && d > 36 * 36)) {
            q = RiftClientConfig.Quality.PERFORMANCE;
        }
        p.tier = q;
        Mesh m = load(q);
        long tick = e.m_9236_().m_46467_();
        // Skinning runs at most once per game tick per mesh, and extra frames within the same tick
        // reuse the result.
        if (p.tick == tick && p.mesh == m) {
            return p;
        }
        boolean remesh = p.mesh != m;
        // A gap of more than 10 ticks is treated like a first frame, so the interpolation does not
        // sweep from stale positions.
        boolean fresh = p.now == null || tick - p.tick > 10;
        p.bones = SpindleAnimator.prepare(e).bones;
        // The old `prev` buffer is recycled as the new `now` when its size fits. It is zeroed
        // first because the loop below accumulates with +=.
        float[] spare = p.prev;
        p.prev = p.now;
        p.now = spare != null && spare.length == m.count * 6
                ? spare : new float[m.count * 6];
        Arrays.fill(p.now, 0f);
        p.mesh = m;
        for (int v = 0; v < m.count; v++) {
            float x = m.xyz[v * 3];
            float y = m.xyz[v * 3 + 1];
            float z = m.xyz[v * 3 + 2];
            float rnx = m.normal[v * 3];
            float rny = m.normal[v * 3 + 1];
            float rnz = m.normal[v * 3 + 2];
            // Each vertex takes six floats: the skinned position, then the skinned normal.
            int out = v * 6;
            for (int k = 0; k < 3; k++) {
                float wt = m.weight[v * 3 + k];
                // Zero-weight slots are skipped, so their joint index is never used to index
                // `bones`.
                if (wt == 0) {
                    continue;
                }
                Matrix4f bone = p.bones[m.joint[v * 3 + k]];
                // The position uses the full affine bone transform, including the m30..m32
                // translation column.
                p.now[out] += wt * (bone.m00() * x + bone.m10() * y
                        + bone.m20() * z + bone.m30());
                p.now[out + 1] += wt * (bone.m01() * x + bone.m11() * y
                        + bone.m21() * z + bone.m31());
                p.now[out + 2] += wt * (bone.m02() * x + bone.m12() * y
                        + bone.m22() * z + bone.m32());
                // The normal uses only the 3x3 part of the bone matrix, without translation.
                p.now[out + 3] += wt * (bone.m00() * rnx + bone.m10() * rny
                        + bone.m20() * rnz);
                p.now[out + 4] += wt * (bone.m01() * rnx + bone.m11() * rny
                        + bone.m21() * rnz);
                p.now[out + 5] += wt * (bone.m02() * rnx + bone.m12() * rny
                        + bone.m22() * rnz);
            }
            float length = (float) Math.sqrt(p.now[out + 3] * p.now[out + 3]
                    + p.now[out + 4] * p.now[out + 4]
                    + p.now[out + 5] * p.now[out + 5]);
            // A zero-length normal is left as zero instead of being divided by zero.
            if (length > 0) {
                for (int k = 3; k < 6; k++) {
                    p.now[out + k] /= length;
                }
            }
        }
        // After a mesh switch or a fresh start, `prev` copies `now`, because the two vertex
        // layouts can't be interpolated against each other.
        if (fresh || remesh || p.prev == null) {
            p.prev = p.now.clone();
        }
        p.tick = tick;
        return p;
    }

    public static void draw(HunterEntity e, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light,
                            float alpha, float glow) {
        // A fully faded draw returns before `prepare`, so the pose does not advance.
        if (alpha <= 0) {
            return;
        }
        Pose p = prepare(e);
        Mesh m = p.mesh;
        // `p.frame` is passed back in so the call can reuse last frame's buffer.
        p.frame = MeshDrawCache.frame(p.prev, p.now, pose, partial, p.frame);
        for (int material = 0; material < 3; material++) {
            int[] indices = m.indexed.material()[material];
            if (indices.length == 0) {
                continue;
            }
            ResourceLocation texture = material == 0 ? FRONT
                    : material == 1 ? BACK
                    : material == 2 ? RIM : EYE;
            // Alpha at or above 0.999 selects one render type, and anything lower selects the
            // other.
            VertexConsumer out = buffers.m_6299_(alpha >= 0.999f
                    ? RenderType.m_110458_(texture)
                    : RenderType.m_110473_(texture));
            int materialLight = material == 3
                    ? InkSprite.minimumLight(light, 10, 9) : light;
            MeshDrawCache.draw(out, indices, p.frame,
                    m.uv, materialLight, alpha, 0f);
        }
        // The glow pass uses packed light 0x00F000F0, which is maximum block and sky light, and
        // fades with `alpha * glow`.
        if (glow > 0.005f && m.indexed.glow().length > 0) {
            MeshDrawCache.draw(buffers.m_6299_(RenderType.m_234338_(EYE)),
                    m.indexed.glow(), p.frame, m.uv, 0x00F000F0,
                    alpha * glow, 0.0009f);
        }
    }

    private record Mesh(int count, float[] xyz, float[] normal,
                         float[] uv, int[] joint, float[] weight, int[] face,
                         MeshDrawCache.Faces indexed) {}

    private static final class Pose {
        /**
         * Starting at `Long.MIN_VALUE` makes the first `prepare` miss the same-tick check. `now ==
         * null` short-circuits `fresh` before the tick subtraction.
         */
        long tick = Long.MIN_VALUE;
        Mesh mesh;
        RiftClientConfig.Quality tier;
        float[] angles;
        float[] prev;
        float[] now;
        float[] frame;
        Matrix4f[] bones;
    }
}
