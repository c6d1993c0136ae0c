/*
 * Turns an entity's phase, phase time and horizontal movement into a bone pose through PunisherRig
 * and PunisherMotion, then skins a cached mesh with that pose on the CPU and emits its quads.
 * animate must run for an entity before draw, because it creates the State that draw looks up and
 * reuses. On each phase change the current pose is captured and the newly sampled poses are
 * blended from it, with elapsed ticks divided by seven as the blend input. Per-entity state sits
 * in a WeakHashMap keyed by the entity, so an entry lasts only while the entity is still
 * referenced elsewhere.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.encounter.PunisherEntity;
import dev.zenlalor.uprising.presentation.PunisherMotion;
import dev.zenlalor.uprising.presentation.PunisherRig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Animates and draws the Punisher's skinned mesh, keeping per-entity pose and
 * phase-blend state.
 */
public final class PunisherModel {
    /**
     * One mesh per detail tier 0 to 2, built on first draw and shared by every model instance.
     */
    private static final PunisherRig.Mesh[] MESHES = new PunisherRig.Mesh[3];

    private final Map<PunisherEntity, State> states = new WeakHashMap<>();

    private static final class State {
        final PunisherRig.Pose pose = new PunisherRig.Pose();
        /**
         * Snapshot of the pose taken at the last phase change; the blend mixes from these values
         * toward each new sample.
         */
        final double[][] fromRotation = new double[PunisherRig.BONES.size()][3];
        final double[][] fromOffset = new double[PunisherRig.BONES.size()][3];
        final double[][] fromScale = new double[PunisherRig.BONES.size()][3];
        /**
         * Reused buffer of six floats per vertex: position x, y, z, then normal x, y, z.
         */
        float[] transformed = new float[0];
        /**
         * -1 means no phase seen yet, which sends the first animate call through the snapshot
         * branch.
         */
        int phase = -1;
        double blendStart;
        float fromSize;
    }

    public PunisherRig.Pose animate(PunisherEntity entity, float partial, double lookYaw,
                                    PunisherRig.V cameraOffset) {
        State st = states.computeIfAbsent(entity, e -> new State());
        int phase = entity.phase().ordinal();
        double beat = entity.f_19797_ + partial;

        if (st.phase != phase) {
            for (int b = 0; b < PunisherRig.BONES.size(); b++) {
                for (int c = 0; c < 3; c++) {
                    st.fromRotation[b][c] = st.pose.rotation[b][c];
                    st.fromOffset[b][c] = st.pose.offset[b][c];
                    st.fromScale[b][c] = st.pose.scale[b][c];
                }
            }
            // On the first phase, blendStart is set eight ticks back, so the blend ratio below
            // starts at 8 / 7, past the seven-tick window, rather than at 0.
            st.blendStart = st.phase < 0 ? beat - 8 : beat;
            st.fromSize = st.pose.size;
            st.phase = phase;
        }

        // Horizontal distance moved since the previous tick; gait grows linearly with it and caps
        // at 1 once the step reaches 1/7 of a block, so a step of 0.1 gives 0.7.
        double speed = Math.hypot(entity.m_20185_() - entity.f_19854_, entity.m_20189_() - entity.f_19856_);
        double gait = Math.min(1.0, speed * 7.0);
        double local = entity.phaseTime(partial);
        // A stable value in 0 to 1023 from the UUID hash, passed to the rig so each entity varies
        // in a consistent way.
        int seed = entity.m_20148_().hashCode() & 1023;
        float size = PunisherMotion.scale(phase, local, entity.phaseStartScale());

        // sample once without pitch to locate the eye, then again pitched toward the target
        PunisherRig.sample(st.pose, phase, local, beat, seed, lookYaw, 0, gait);
        // The eye is located in unscaled rig space and multiplied by size so it is in the same
        // units as cameraOffset.
        PunisherRig.V head = st.pose.point(PunisherRig.EYE, 0, 0, 0).mul(size);
        // Horizontal distance is floored at 0.3 so the pitch cannot swing to nearly straight up or
        // down when the target stands almost under the head.
        double horizontal = Math.max(0.3, Math.hypot(cameraOffset.x() - head.x(), cameraOffset.z() - head.z()));
        double pitch = Math.atan2(head.y() - cameraOffset.y(), horizontal);
        PunisherRig.sample(st.pose, phase, local, beat, seed, lookYaw, pitch, gait);
        st.pose.size = size;

        // in the striking phases the arms reach toward the target
        if (phase == 4 || phase == 7) {
            // Phase 4 uses both arms over a single window; phase 7 repeats every 52 ticks and
            // alternates arms. For local 60, (int) (60 / 52) % 2 = 1, so only side 1 reaches, at
            // window time 60 % 52 = 8.
            double strength = phase == 4
                ? PunisherMotion.window(local, 0, 13, 42, 60)
                : PunisherMotion.window(local % 52, 24, 30, 32, 47);
            int swing = (int) (local / 52) % 2;
            for (int side = 0; side < 2; side++) {
                if (phase != 4 && side != swing) continue;
                // Dividing by pose size brings the target into rig units; each arm then aims 0.22
                // to its side and 0.2 lower.
                PunisherRig.V target = cameraOffset.mul(1 / st.pose.size).add(
                    new PunisherRig.V(side == 0 ? -0.22 : 0.22, -0.2, 0));
                PunisherRig.reach(st.pose, side, target, strength);
            }
        }

        // While morph is below 1, every rotation, offset and scale component and the overall size
        // are mixed from the snapshot toward the new sample, and update is then called on the
        // blended pose.
        double morph = PunisherMotion.smooth((beat - st.blendStart) / 7.0);
        if (morph < 1) {
            for (int b = 0; b < PunisherRig.BONES.size(); b++) {
                for (int c = 0; c < 3; c++) {
                    st.pose.rotation[b][c] = PunisherMotion.mix(st.fromRotation[b][c], st.pose.rotation[b][c], morph);
                    st.pose.offset[b][c] = PunisherMotion.mix(st.fromOffset[b][c], st.pose.offset[b][c], morph);
                    st.pose.scale[b][c] = PunisherMotion.mix(st.fromScale[b][c], st.pose.scale[b][c], morph);
                }
            }
            st.pose.size = (float) PunisherMotion.mix(st.fromSize, st.pose.size, morph);
            st.pose.update();
        }
        return st.pose;
    }

    public void draw(PunisherEntity entity, PunisherRig.Pose pose, int tier, PoseStack stack,
                     MultiBufferSource buffers, ResourceLocation texture, int light) {
        if (MESHES[tier] == null) MESHES[tier] = PunisherRig.mesh(tier);
        PunisherRig.Mesh mesh = MESHES[tier];
        State st = states.get(entity);
        // Reallocated only when the vertex count changes, as when the tier switches.
        if (st.transformed.length != mesh.vertices().length * 6) {
            st.transformed = new float[mesh.vertices().length * 6];
        }
        float[] shape = st.transformed;

        for (int v = 0; v < mesh.vertices().length; v++) {
            PunisherRig.Vertex vertex = mesh.vertices()[v];
            // Column-major 4x4 bone matrix: elements 0-2, 4-6 and 8-10 are the basis columns and
            // 12-14 the translation.
            float[] m = pose.matrices[vertex.bone()];
            int o = v * 6;
            shape[o] = (float) (m[0] * vertex.x() + m[4] * vertex.y() + m[8] * vertex.z() + m[12]);
            shape[o + 1] = (float) (m[1] * vertex.x() + m[5] * vertex.y() + m[9] * vertex.z() + m[13]);
            shape[o + 2] = (float) (m[2] * vertex.x() + m[6] * vertex.y() + m[10] * vertex.z() + m[14]);
            double[] scale = pose.scale[vertex.bone()];
            // Dividing each normal component by the square of its bone scale cancels the scale
            // carried by the basis columns and leaves its inverse, which keeps normals
            // perpendicular under non-uniform scaling. The floor is 0.02 on X and Z but 0.0004 on
            // Y, so clamping starts below a scale of about 0.14 on X and Z but only below 0.02 on
            // Y.
            float nx = (float) (vertex.nx() / Math.max(0.02, scale[0] * scale[0]));
            float ny = (float) (vertex.ny() / Math.max(0.0004, scale[1] * scale[1]));
            float nz = (float) (vertex.nz() / Math.max(0.02, scale[2] * scale[2]));
            shape[o + 3] = (float) (m[0] * nx + m[4] * ny + m[8] * nz);
            shape[o + 4] = (float) (m[1] * nx + m[5] * ny + m[9] * nz);
            shape[o + 5] = (float) (m[2] * nx + m[6] * ny + m[10] * nz);
            float mag = (float) Math.sqrt(shape[o + 3] * shape[o + 3] + shape[o + 4] * shape[o + 4] + shape[o + 5] * shape[o + 5]);
            // A zero-length normal is left unnormalised rather than divided by zero.
            if (mag > 0) {
                shape[o + 3] /= mag;
                shape[o + 4] /= mag;
                shape[o + 5] /= mag;
            }
        }

        // first pass draws the lit materials, second pass the emissive ones at full brightness
        for (int pass = 0; pass < 2; pass++) {
            boolean glow = pass == 1;
            // Pass 0 switches render type on whether pose alpha is effectively 1; pass 1 always
            // uses the type for emissive quads.
            VertexConsumer consumer = buffers.m_6299_(glow
                ? RenderType.m_234338_(texture)
                : pose.alpha > 0.999f ? RenderType.m_110458_(texture) : RenderType.m_110473_(texture));
            for (int q = 0; q < mesh.indices().length; q += 4) {
                // Indices come in groups of four per quad, and the first corner's material picks
                // the pass: material 2 and above goes to the glow pass.
                if ((mesh.vertices()[mesh.indices()[q]].material() >= 2) != glow) continue;
                for (int c = 0; c < 4; c++) {
                    int index = mesh.indices()[q + c];
                    PunisherRig.Vertex vertex = mesh.vertices()[index];
                    int o = index * 6;
                    // the atlas is a 3x2 grid of material cells, inset slightly against bleeding
                    float u = (vertex.material() % 3 + 0.012f + vertex.u() * 0.976f) / 3f;
                    float v = (vertex.material() / 3 + 0.012f + vertex.v() * 0.976f) / 2f;
                    // Only material 3 is tinted: green and blue run from 0.72 at glow 0 to full at
                    // glow 1.
                    float heated = vertex.material() == 3 ? 0.72f + pose.glow * 0.28f : 1f;
                    consumer.m_252986_(stack.m_85850_().m_252922_(), shape[o], shape[o + 1], shape[o + 2])
                        .m_85950_(1f, heated, heated, pose.alpha)
                        .m_7421_(u, v)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(glow ? 0xF000F0 : light)
                        .m_252939_(stack.m_85850_().m_252943_(), shape[o + 3], shape[o + 4], shape[o + 5])
                        .m_5752_();
                }
            }
        }
    }
}
