/*
 * Draws the boss's main body from a binary mesh that is skinned on the CPU. load reads one mesh
 * per quality tier from a resource, checks its header and bounds, thickens it and builds indexed
 * face groups. prepare picks a tier by camera distance and eases joint angles toward RiftRig3D's
 * pose. It then skins every vertex into a buffer once per tick, keeping the previous tick's buffer
 * for interpolation. draw blends those two buffers for the frame and submits four textured
 * materials plus an optional glow pass, and supportRoot exposes points on bone 0 to RiftGroundRig.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.presentation.ColossusMotion;
import dev.zenlalor.uprising.presentation.RiftPerformance;
import dev.zenlalor.uprising.presentation.RiftRig3D;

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
import org.joml.Vector3f;

public final class RiftSolidModel {
    private static final ResourceLocation FRONT = Uprising
            .id("textures/entity/rift_volume_front.png");
    private static final ResourceLocation BACK = Uprising
            .id("textures/entity/rift_volume_back.png");
    private static final ResourceLocation RIM = Uprising
            .id("textures/entity/rift_volume_rim.png");
    private static final ResourceLocation EYE = Uprising
            .id("textures/entity/rift_eye.png");
    /**
     * One shared mesh per tier, loaded on first use; reset forces a reload.
     */
    private static final Map<RiftClientConfig.Quality, Mesh> MODELS = new EnumMap<>(
            RiftClientConfig.Quality.class);
    /**
     * Weakly keyed per boss; reset drops every pose.
     */
    private static final Map<RitualBossEntity, Pose> POSES = new WeakHashMap<>();

    public static void reset() {
        MODELS.clear();
        POSES.clear();
        RiftGroundRig.reset();
    }

    /**
     * Per vertex, xyz and normal hold 3 floats, uv 2, and joint and weight 3 influences each; face
     * holds 4 ints per face.
     */
    private record Mesh(int count, float[] xyz, float[] normal, float[] uv, int[] joint,
            float[] weight,
            int[] face, MeshDrawCache.Faces indexed) {
    }

    private static final class Pose {
        long tick = Long.MIN_VALUE;
        Mesh mesh;
        /**
         * Tier chosen last time; prepare reads it back to keep PERFORMANCE until the camera comes
         * within 74.
         */
        RiftClientConfig.Quality tier;
        /**
         * Smoothed joint angles, carried from tick to tick.
         */
        float[] angles;
        float[] prev; // per vertex: pos.xyz, normal.xyz
        float[] now; // double-buffered with prev so frames interpolate between two ticks
        /**
         * Interpolated output that MeshDrawCache.frame is handed back each frame.
         */
        float[] frame;
        Matrix4f[] bones;
    }

    /**
     * Inflates the depth (z) of vertices bound to the core bones, most strongly around chest
     * height, and rescales and renormalizes the normals to match.
     */
    static void thicken(float[] position, float[] normal, int[] joint, float[] weight,
            int count) {
        for (int vertex = 0; vertex < count; vertex++) {
            float core = 0;
            // Each vertex has three bone influences; bones 0 and 1 count fully, and bones 2, 6, 10
            // and 14 at 45%.
            for (int slot = 0; slot < 3; slot++) {
                int bone = joint[vertex * 3 + slot];
                if (bone == 0 || bone == 1) {
                    core += weight[vertex * 3 + slot];
                } else if (bone == 2 || bone == 6 || bone == 10 || bone == 14) {
                    core += weight[vertex * 3 + slot] * 0.45f;
                }
            }
            float z = position[vertex * 3 + 2];
            float front = position[vertex * 3 + 1];
            // A bell curve in y, centred at 17.5 with width 5.5; with core 1 at y = 17.5 the
            // inflation is 2.0, and far from that height it tends to 1.55.
            float frontDome = (float) Math.exp(-Math.pow((front - 17.5) / 5.5, 2));
            float inflation = 1 + core * (0.55f + 0.45f * frontDome);
            position[vertex * 3 + 2] = z * inflation;
            // Scaling positions by s along one axis scales normals by 1/s, which keeps them
            // perpendicular to the stretched surface.
            normal[vertex * 3 + 2] = normal[vertex * 3 + 2] / inflation;
            float length = (float) Math.sqrt(normal[vertex * 3] * normal[vertex * 3]
                    + normal[vertex * 3 + 1] * normal[vertex * 3 + 1]
                    + normal[vertex * 3 + 2] * normal[vertex * 3 + 2]);
            // A zero-length normal is left as it is, avoiding a division by zero.
            if (length > 0)
                for (int axis = 0; axis < 3; axis++)
                    normal[vertex * 3 + axis] /= length;
        }
    }

    private static Mesh load(RiftClientConfig.Quality tier) {
        // Each tier's file is read once; a failure throws IllegalStateException and caches
        // nothing, so a later call tries again.
        return MODELS.computeIfAbsent(tier, ignored -> {
            // Any tier other than HIGH or PERFORMANCE loads the medium file.
            String name = tier == RiftClientConfig.Quality.HIGH ? "high"
                    : tier == RiftClientConfig.Quality.PERFORMANCE ? "low" : "medium";
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                    Minecraft.m_91087_().m_91098_().m_213713_(Uprising.id("models/entity/rift_" + name + ".r3d"))
                            .orElseThrow().m_215507_()))) {
                // The header must carry the expected magic number and format version 1.
                if (in.readInt() != 0x52463344 || in.readInt() != 1)
                    throw new IOException("Unsupported Rift model");
                int count = in.readInt(), faces = in.readInt();
                // Counts are bounded to 500,000 before the arrays are allocated.
                if (count <= 0 || count > 500_000 || faces <= 0 || faces > 500_000)
                    throw new IOException("Invalid mesh bounds");
                float[] xyz = new float[count * 3], normal = new float[count * 3], uv = new float[count * 2],
                        weight = new float[count * 3];
                int[] joint = new int[count * 3], face = new int[faces * 4];
                // The stream interleaves 14 values per vertex: 3 position, 3 normal and 2 uv
                // floats, 3 joint ints and 3 weight floats; faces follow as 4 ints each.
                for (int vertex = 0; vertex < count; vertex++) {
                    for (int axis = 0; axis < 3; axis++)
                        xyz[vertex * 3 + axis] = in.readFloat();
                    for (int axis = 0; axis < 3; axis++)
                        normal[vertex * 3 + axis] = in.readFloat();
                    for (int axis = 0; axis < 2; axis++)
                        uv[vertex * 2 + axis] = in.readFloat();
                    for (int edge = 0; edge < 3; edge++)
                        joint[vertex * 3 + edge] = in.readInt();
                    for (int edge = 0; edge < 3; edge++)
                        weight[vertex * 3 + edge] = in.readFloat();
                }
                for (int i = 0; i < face.length; i++)
                    face[i] = in.readInt();
                // Thickening runs before indexing, so the cached mesh already holds the inflated
                // shape.
                thicken(xyz, normal, joint, weight, count);
                return new Mesh(count, xyz, normal, uv, joint, weight, face,
                        MeshDrawCache.index(face, uv, 4, RitualRenderers.GLOW));
            } catch (IOException error) {
                throw new IllegalStateException("Cannot load closed Rift volume", error);
            }
        });
    }

    /**
     * CPU skinning, recomputed once per game tick. The blended normals of each vertex are
     * renormalized after skinning.
     */
    private static Pose prepare(RitualBossEntity rift) {
        Pose pose = POSES.computeIfAbsent(rift, ignored -> new Pose());
        RiftClientConfig.Quality tier = RiftClientConfig.quality();
        double distance = rift.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
        // Beyond 90 the tier is always PERFORMANCE, and once in PERFORMANCE it stays until within
        // 74; at distance 80 a boss already in PERFORMANCE keeps it, otherwise the configured tier
        // is used.
        if (distance > 90 * 90 || pose.tier == RiftClientConfig.Quality.PERFORMANCE && distance > 74 * 74)
            tier = RiftClientConfig.Quality.PERFORMANCE;
        pose.tier = tier;
        Mesh mesh = load(tier);
        long tick = rift.m_9236_().m_46467_();
        // The same tick and the same mesh reuse the skinned buffers, while a tier switch within
        // one tick forces re-skinning.
        if (pose.tick == tick && pose.mesh == mesh)
            return pose;

        // An attacking limb's diagonal direction (quarter turns plus 45°) is projected onto two
        // axes turned by the body yaw, giving strike and lift; a limb below 0 leaves both at 0.
        int limb = rift.attackLimb();
        double strike = 0, lift = 0;
        if (limb >= 0) {
            double angle = limb * Math.PI / 2 + Math.PI / 4;
            double yaw = rift.m_6080_() * Math.PI / 180;
            double vx = Math.cos(angle), vz = Math.sin(angle);
            strike = vx * -Math.sin(yaw) + vz * Math.cos(yaw);
            lift = vx * Math.cos(yaw) + vz * Math.sin(yaw);
        }
        // Clock, gesture age and tick are each passed one ahead.
        float[] target = RiftRig3D.pose(rift.stage(), rift.clock() + 1, rift.gesture(), rift.gestureAge() + 1, tick + 1,
                rift.attackWindup(), limb, strike, lift);
        boolean remesh = pose.mesh != mesh;
        // A gap of more than 10 ticks counts as fresh, so the angles snap to the target instead of
        // easing from stale values.
        boolean fresh = pose.angles == null || tick - pose.tick > 10;
        if (fresh)
            pose.angles = target.clone();
        else
            for (int i = 0; i < target.length; i++)
                pose.angles[i] += (target[i] - pose.angles[i]) * 0.55f;
        pose.bones = RiftRig3D.matrices(pose.angles);
        // Last tick's now becomes prev, and the old prev array is reused as now when its length
        // still equals count × 6.
        float[] reuse = pose.prev;
        pose.prev = pose.now;
        pose.now = reuse != null && reuse.length == mesh.count * 6 ? reuse : new float[mesh.count * 6];
        // Cleared because skinning sums the weighted influences with +=.
        Arrays.fill(pose.now, 0);
        pose.mesh = mesh;
        for (int vertex = 0; vertex < mesh.count; vertex++) {
            float x = mesh.xyz[vertex * 3], y = mesh.xyz[vertex * 3 + 1], z = mesh.xyz[vertex * 3 + 2];
            float nx = mesh.normal[vertex * 3], ny = mesh.normal[vertex * 3 + 1], nz = mesh.normal[vertex * 3 + 2];
            int out = vertex * 6;
            for (int edge = 0; edge < 3; edge++) {
                float weight = mesh.weight[vertex * 3 + edge];
                // A zero-weight influence is skipped, so its joint index is never looked up.
                if (weight == 0)
                    continue;
                Matrix4f skin = pose.bones[mesh.joint[vertex * 3 + edge]];
                // Positions use the full transform including the translation terms m30 to m32; the
                // normals below use only the 3×3 part.
                pose.now[out] += (skin.m00() * x + skin.m10() * y + skin.m20() * z + skin.m30()) * weight;
                pose.now[out + 1] += (skin.m01() * x + skin.m11() * y + skin.m21() * z + skin.m31()) * weight;
                pose.now[out + 2] += (skin.m02() * x + skin.m12() * y + skin.m22() * z + skin.m32()) * weight;
                pose.now[out + 3] += (skin.m00() * nx + skin.m10() * ny + skin.m20() * nz) * weight;
                pose.now[out + 4] += (skin.m01() * nx + skin.m11() * ny + skin.m21() * nz) * weight;
                pose.now[out + 5] += (skin.m02() * nx + skin.m12() * ny + skin.m22() * nz) * weight;
            }
            float length = (float) Math
                    .sqrt(pose.now[out + 3] * pose.now[out + 3] + pose.now[out + 4] * pose.now[out + 4]
                            + pose.now[out + 5] * pose.now[out + 5]);
            if (length > 0)
                for (int i = 3; i < 6; i++)
                    pose.now[out + i] /= length;
        }
        // After a snap, a mesh change or the first run there is no valid earlier frame, so prev
        // copies now and the frame shows no jump.
        if (fresh || remesh || pose.prev == null)
            pose.prev = pose.now.clone();
        pose.tick = tick;
        return pose;
    }

    public static ColossusMotion.P supportRoot(RitualBossEntity rift, int index) {
        // Calling prepare keeps the bones current for this tick before they are read.
        Pose pose = prepare(rift);
        double angle = index * Math.PI / 2 + 0.7;
        // The palm sits 14.3 up bone 0, swung ±1.10 in x and ±0.90 in z on the same angle
        // RiftGroundRig uses for foot i.
        Vector3f palm = new Vector3f(1.15f + (float) (Math.cos(angle) * 1.10),
                14.3f, (float) (Math.sin(angle) * 0.90));
        pose.bones[0].transformPosition(palm);
        // Rotate the root-bone point by the body yaw into world orientation.
        double yaw = -rift.m_6080_() * Math.PI / 180;
        double x = palm.x * Math.cos(yaw) + palm.z * Math.sin(yaw);
        double z = -palm.x * Math.sin(yaw) + palm.z * Math.cos(yaw);
        // Adds RiftPerformance.rise for the stage and next clock value to y.
        return new ColossusMotion.P(x, palm.y + RiftPerformance.rise(rift.stage(), rift.clock() + 1), z);
    }

    public static void draw(RitualBossEntity rift, float partial, PoseStack pose,
            MultiBufferSource buffers, int light, float alpha, float energy) {
        // A fully transparent body is neither prepared nor drawn.
        if (alpha <= 0)
            return;
        Pose model = prepare(rift);
        Mesh mesh = model.mesh;
        // Interpolate between the previous and current tick's skinned vertices.
        model.frame = MeshDrawCache.frame(model.prev, model.now, pose, partial, model.frame);

        // Materials: 0 front, 1 back, 2 rim, 3 eye; the eye keeps a minimum light level.
        for (int material = 0; material < 4; material++) {
            int[] faces = mesh.indexed.material()[material];
            if (faces.length == 0)
                continue;
            ResourceLocation texture = material == 0 ? FRONT : material == 1 ? BACK
                    : material == 2 ? RIM : EYE;
            VertexConsumer consumer = buffers
                    .m_6299_(alpha >= 0.999f ? RenderType.m_110458_(texture) : RenderType.m_110473_(texture));
            int materialLight = material == 3 ? InkSprite.minimumLight(light, 10, 9) : light;
            MeshDrawCache.draw(consumer, faces, model.frame, mesh.uv, materialLight, alpha, 0);
        }
        // The glow pass runs only when energy exceeds 0.005 and the mesh has glow faces; it is
        // drawn full-bright, with alpha scaled by energy and a final argument of 0.012 instead of
        // 0.
        if (energy > 0.005f && mesh.indexed.glow().length > 0)
            MeshDrawCache.draw(buffers.m_6299_(RenderType.m_234338_(RitualRenderers.GLOW)),
                    mesh.indexed.glow(), model.frame, mesh.uv, 0xF000F0, alpha * energy, 0.012f);
    }
}
