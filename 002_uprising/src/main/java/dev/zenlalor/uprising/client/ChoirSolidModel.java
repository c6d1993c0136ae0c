/*
 * Draws a skinned 3D mesh for an apparition entity. A binary mesh is loaded once for each quality
 * tier, and per-entity animation state is kept in weak maps. On each game tick, prepare smooths
 * the head's look angles toward the camera, asks ChoirRig3D for bone matrices, and blends every
 * vertex into a new buffer while keeping the previous one. draw then hands both buffers and the
 * partial tick to MeshDrawCache, and emits one pass for each material plus an optional glow pass.
 * terrainReady lets callers hold the entity back until the ground under its grips is loaded, and
 * reset drops every cache.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.presentation.ChoirRig3D;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ChoirSolidModel {
    private static final ResourceLocation FRONT = Uprising.id("textures/entity/choir_3d_front.png");
    private static final ResourceLocation BACK = Uprising.id("textures/entity/choir_3d_back.png");
    private static final ResourceLocation RIM = Uprising.id("textures/entity/choir_3d_rim.png");
    private static final ResourceLocation EYE = Uprising.id("textures/entity/choir_eyes.png");
    /**
     * Meshes are loaded lazily, one per tier, and stay until reset. The two entity maps use weak
     * keys, so their entries can be dropped once an entity is no longer strongly referenced.
     */
    private static final Map<RiftClientConfig.Quality, Mesh> MODELS = new EnumMap<>(RiftClientConfig.Quality.class);
    private static final Map<ApparitionEntity, Pose> POSES = new WeakHashMap<>();
    private static final Map<ApparitionEntity, Boolean> TERRAIN = new WeakHashMap<>();

    /**
     * After reset, the next draw reloads the meshes from resources and restarts every pose as
     * fresh.
     */
    public static void reset() { MODELS.clear(); POSES.clear(); TERRAIN.clear(); }

    private static Mesh load(RiftClientConfig.Quality quality) {
        // HIGH reads the "high" file, PERFORMANCE reads "low", and any other tier reads "medium".
        // An IOException is wrapped as IllegalStateException, and a missing resource makes
        // orElseThrow throw. In either case computeIfAbsent stores nothing, so the next call tries
        // again.
        return MODELS.computeIfAbsent(quality, q -> {
            String name = q == RiftClientConfig.Quality.HIGH ? "high"
                    : q == RiftClientConfig.Quality.PERFORMANCE ? "low" : "medium";
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                    Minecraft.m_91087_().m_91098_()
                            .m_213713_(Uprising.id("models/entity/choir_" + name + ".r3d"))
                            .orElseThrow()
                            .m_215507_()))) {
                if (in.readInt() != 0x52463344 || in.readInt() != 1)
                    throw new IOException("Unsupported Choir model");
                int count = in.readInt();
                int triangles = in.readInt();
                // Capping both counts at 500000 keeps count * 3 and triangles * 4 well within int
                // range when the arrays are sized.
                if (count <= 0 || count > 500_000 || triangles <= 0 || triangles > 500_000)
                    throw new IOException("Invalid mesh bounds");
                float[] xyz = new float[count * 3], normal = new float[count * 3], uv = new float[count * 2],
                        weight = new float[count * 3];
                int[] joint = new int[count * 3], face = new int[triangles * 4];
                // Each vertex is stored as 14 values in order: 3 position floats, 3 normal floats,
                // 2 UV floats, 3 joint indices and 3 weights.
                for (int i = 0; i < count; i++) {
                    for (int k = 0; k < 3; k++) xyz[i * 3 + k] = in.readFloat();
                    for (int k = 0; k < 3; k++) normal[i * 3 + k] = in.readFloat();
                    for (int k = 0; k < 2; k++) uv[i * 2 + k] = in.readFloat();
                    for (int k = 0; k < 3; k++) joint[i * 3 + k] = in.readInt();
                    for (int k = 0; k < 3; k++) weight[i * 3 + k] = in.readFloat();
                }
                // Faces are read as 4 ints per triangle, straight after the vertex block.
                for (int i = 0; i < face.length; i++) face[i] = in.readInt();
                return new Mesh(count, xyz, normal, uv, joint, weight, face,
                        MeshDrawCache.index(face, uv, 3, EYE));
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot load closed Choir volume", exception);
            }
        });
    }

    public static boolean terrainReady(ApparitionEntity entity) {
        // An entity without a ridge needs no ground check. Otherwise the blocks below both grips
        // and below their midpoint are checked.
        if (!entity.hasRidge()) return true;
        Minecraft minecraft = Minecraft.m_91087_();
        BlockPos left = BlockPos.m_274446_(entity.horizonGripWorld(0)).m_7495_();
        BlockPos right = BlockPos.m_274446_(entity.horizonGripWorld(1)).m_7495_();
        BlockPos center = BlockPos.m_274446_(
                entity.horizonGripWorld(0).m_82549_(entity.horizonGripWorld(1)).m_82490_(0.5)).m_7495_();
        if (minecraft.f_91073_ == null || !minecraft.f_91073_.m_46805_(left) || !minecraft.f_91073_.m_46805_(right)
                || !minecraft.f_91073_.m_46805_(center)) return false;
        // The load check on the three positions runs on every call, but once the renderer-side
        // checks pass, the entity is recorded and they are skipped from then on.
        if (TERRAIN.containsKey(entity)) return true;
        boolean ready = minecraft.f_91060_.m_202430_(left)
                && minecraft.f_91060_.m_202430_(right)
                && minecraft.f_91060_.m_202430_(center)
                && minecraft.f_91060_.m_109825_();
        if (ready) TERRAIN.put(entity, true);
        return ready;
    }

    public static int animationAge(ApparitionEntity entity) {
        Pose pose = POSES.get(entity);
        // This returns 0 before the first prepare, and never returns a negative value; an unset
        // revealDelay of -1 counts as 0.
        return pose == null ? 0 : Math.max(0, entity.renderAge() - Math.max(0, pose.revealDelay));
    }

    private static Pose prepare(ApparitionEntity entity) {
        Pose pose = POSES.computeIfAbsent(entity, e -> new Pose());
        RiftClientConfig.Quality quality = RiftClientConfig.quality();
        // The distances are squared and compared with squared thresholds. Beyond 220 blocks the
        // tier drops to PERFORMANCE, and a pose already at PERFORMANCE stays there until the
        // camera is within 180. For example, at 200 blocks a HIGH pose stays HIGH, while a
        // PERFORMANCE pose stays PERFORMANCE.
        double distance = entity.visualPosition().m_82557_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
        if (distance > 220 * 220 || pose.tier == RiftClientConfig.Quality.PERFORMANCE && distance > 180 * 180)
            quality = RiftClientConfig.Quality.PERFORMANCE;
        pose.tier = quality;
        Mesh mesh = load(quality);
        long tick = entity.m_9236_().m_46467_();
        // Skinning runs at most once per game tick per mesh, so every frame within the same tick
        // reuses the buffers.
        if (pose.tick == tick && pose.mesh == mesh) return pose;
        boolean remesh = pose.mesh != mesh;
        // A first call, or a gap of more than 10 ticks, snaps the look angles straight to the
        // target instead of easing toward it.
        boolean fresh = pose.next == null || tick - pose.tick > 10;
        Vec3 eye = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 head = entity.visualPosition().m_82520_(0, entity.artHeight() * 0.58, 0);
        Vec3 toEye = eye.m_82546_(head);
        float target = (float) Math.toDegrees(Math.atan2(toEye.f_82479_, toEye.f_82481_)) - entity.horizonYaw();
        target = Mth.m_14177_(target);
        // The horizontal length is floored at 0.001 so the pitch stays defined when the camera is
        // directly above or below the head.
        float pitchTarget = (float) -Math.toDegrees(Math.atan2(
                toEye.f_82480_, Math.max(0.001, toEye.m_165924_())));
        if (fresh) {
            pose.lookYaw = target;
            pose.lookPitch = pitchTarget;
            pose.yawVelocity = 0F;
            pose.pitchVelocity = 0F;
        } else {
            // This is a damped spring: 12 percent of the error is added to the velocity, the
            // velocity is scaled by 0.62, and the result is clamped per tick. For example, a 30
            // degree yaw error from rest gives 3.6 × 0.62 = 2.232 degrees of turn on this tick.
            float yawAcceleration = Mth.m_14177_(target - pose.lookYaw) * 0.12F;
            float pitchAcceleration = (pitchTarget - pose.lookPitch) * 0.12F;
            pose.yawVelocity = (pose.yawVelocity + yawAcceleration) * 0.62F;
            pose.pitchVelocity = (pose.pitchVelocity + pitchAcceleration) * 0.62F;
            pose.yawVelocity = Mth.m_14036_(pose.yawVelocity, -3.5F, 3.5F);
            pose.pitchVelocity = Mth.m_14036_(pose.pitchVelocity, -2.5F, 2.5F);
            pose.lookYaw = Mth.m_14177_(pose.lookYaw + pose.yawVelocity);
            pose.lookPitch += pose.pitchVelocity;
        }
        // The reveal delay is fixed once per pose: the entity's render age, capped at 80, if it
        // has a ridge, and 0 otherwise.
        if (pose.revealDelay < 0) pose.revealDelay = entity.hasRidge() ? Math.min(80, entity.renderAge()) : 0;
        pose.bones = ChoirRig3D.matrices(Math.max(0, entity.renderAge() - pose.revealDelay),
                entity.renderAge(), pose.lookYaw, pose.lookPitch,
                entity.horizonGrip(0), entity.horizonGrip(1), entity.m_19879_());
        // The buffers are swapped: last tick's result becomes prev, and the old prev array is
        // reused only if it still holds count × 6 floats. It is zeroed because the skinning below
        // adds into it.
        float[] reused = pose.prev;
        pose.prev = pose.next;
        pose.next = reused != null && reused.length == mesh.count * 6 ? reused : new float[mesh.count * 6];
        Arrays.fill(pose.next, 0F);
        pose.mesh = mesh;
        // Each vertex is blended from up to three joints by weight, and zero weights are skipped.
        // Positions take the full transform including the m30 to m32 translation, normals take
        // only the 3×3 part and are then renormalized unless their length is 0. The output is 6
        // floats per vertex: position, then normal.
        for (int i = 0; i < mesh.count; i++) {
            float x = mesh.xyz[i * 3], y = mesh.xyz[i * 3 + 1], z = mesh.xyz[i * 3 + 2];
            float nx = mesh.normal[i * 3], ny = mesh.normal[i * 3 + 1], nz = mesh.normal[i * 3 + 2];
            int out = i * 6;
            for (int k = 0; k < 3; k++) {
                float weight = mesh.weight[i * 3 + k];
                if (weight == 0) continue;
                var matrix = pose.bones[mesh.joint[i * 3 + k]];
                pose.next[out] += (matrix.m00() * x + matrix.m10() * y + matrix.m20() * z + matrix.m30()) * weight;
                pose.next[out + 1] += (matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31()) * weight;
                pose.next[out + 2] += (matrix.m02() * x + matrix.m12() * y + matrix.m22() * z + matrix.m32()) * weight;
                pose.next[out + 3] += (matrix.m00() * nx + matrix.m10() * ny + matrix.m20() * nz) * weight;
                pose.next[out + 4] += (matrix.m01() * nx + matrix.m11() * ny + matrix.m21() * nz) * weight;
                pose.next[out + 5] += (matrix.m02() * nx + matrix.m12() * ny + matrix.m22() * nz) * weight;
            }
            float length = (float) Math.sqrt(pose.next[out + 3] * pose.next[out + 3]
                    + pose.next[out + 4] * pose.next[out + 4] + pose.next[out + 5] * pose.next[out + 5]);
            if (length > 0) for (int k = 3; k < 6; k++) pose.next[out + k] /= length;
        }
        // Copying next into prev after a snap, a mesh change or a first run means the next
        // interpolation starts from the current pose rather than from stale data or a buffer of
        // the wrong size.
        if (fresh || remesh || pose.prev == null) pose.prev = pose.next.clone();
        pose.tick = tick;
        return pose;
    }

    public static void draw(ApparitionEntity entity, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light, float alpha, float glow) {
        // Returning before prepare means a fully transparent entity does not advance its pose, so
        // after more than 10 ticks it snaps when it reappears.
        if (alpha <= 0) return;
        Pose state = prepare(entity);
        Mesh model = state.mesh;
        state.scratch = MeshDrawCache.frame(state.prev, state.next, pose, partial, state.scratch);
        // Only materials 0 to 2 are drawn, each with its own texture and buffer, and materials
        // with an empty index range are skipped.
        for (int material = 0; material < 3; material++) {
            int[] range = model.indexed.material()[material];
            if (range.length == 0) continue;
            ResourceLocation texture = material == 0 ? FRONT : material == 1 ? BACK
                    : material == 2 ? RIM : EYE;
            VertexConsumer out = buffers.m_6299_(HorizonRenderTypes.body(texture));
            int materialLight = material == 3 ? InkSprite.minimumLight(light, 10, 9) : light;
            MeshDrawCache.draw(out, range, state.scratch, model.uv, materialLight, alpha, 0F);
        }
        // The glow is scaled by how open ChoirRig3D reports the eyes at the current animation age,
        // and the pass is skipped below 0.005 or when there are no glow faces.
        glow *= ChoirRig3D.eyeOpen(animationAge(entity));
        if (glow > 0.005F && model.indexed.glow().length > 0) {
            VertexConsumer out = buffers.m_6299_(HorizonRenderTypes.body(EYE));
            MeshDrawCache.draw(out, model.indexed.glow(), state.scratch, model.uv, 0xF000F0,
                    alpha * glow, 0.0009F);
        }
    }

    /**
     * Per-vertex strides are 3 for xyz, 3 for normal, 2 for uv, 3 for joint and 3 for weight, and
     * face holds 4 ints per triangle.
     */
    private record Mesh(int count, float[] xyz, float[] normal,
                        float[] uv, int[] joint, float[] weight, int[] face,
                        MeshDrawCache.Faces indexed) {}

    /**
     * Starting tick at Long.MIN_VALUE keeps the first prepare from matching the cached tick, and a
     * revealDelay of -1 marks the delay as not yet chosen.
     */
    private static final class Pose {
        long tick = Long.MIN_VALUE;
        Mesh mesh;
        RiftClientConfig.Quality tier;
        int revealDelay = -1;
        float lookYaw;
        float lookPitch;
        float yawVelocity;
        float pitchVelocity;
        float[] angles;
        float[] prev;
        float[] next;
        float[] scratch;
        Matrix4f[] bones;
    }
}
