/*
 * Renders the world god entity from a skinned triangle mesh read from a binary model file, one
 * mesh per quality tier. Once per game tick, prepare builds joint angles, blends and springs them
 * toward a target pose, builds bone matrices, and skins every vertex into a per-entity Pose.
 * Within the tick, each frame interpolates between the previous and current skinned buffers to
 * draw the surface, glow passes and limb overlay. Outside combat phases, a rift disc is drawn and
 * the body is cut at a fixed height in rig space. The static caches persist until reset clears
 * them.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.god.GodCinematic;
import dev.zenlalor.uprising.god.GodCombat;
import dev.zenlalor.uprising.god.WorldGodEntity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class WorldGodRenderer extends EntityRenderer<WorldGodEntity> {
    /**
     * Untextured sheet used for the rift rings and the limb overlay; colour comes entirely from
     * vertex colours.
     */
    public static final ResourceLocation WHITE = Uprising.id("textures/entity/god_white.png");

    private static ResourceLocation tex(String part) {
        return Uprising.id("textures/entity/world_god_" + part + ".png");
    }

    private static final ResourceLocation FRONT = tex("front");
    private static final ResourceLocation GLOW = tex("glow");
    /**
     * Keyed by tier name ("low", "medium", "high"), so each model file is parsed at most once
     * until reset.
     */
    private static final Map<String, Mesh> MODELS = new HashMap<>();
    /**
     * Weak keys let a Pose be dropped once its entity is no longer referenced elsewhere.
     */
    private static final Map<WorldGodEntity, Pose> POSES = new WeakHashMap<>();

    public WorldGodRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * Clears both caches and the rig, so the next render reloads meshes and rebuilds every pose as
     * fresh.
     */
    public static void reset() {
        MODELS.clear();
        POSES.clear();
        WorldGodRig.reset();
    }

    @Override
    public ResourceLocation m_5478_(WorldGodEntity entity) {
        return FRONT;
    }

    @Override
    public boolean m_5523_(WorldGodEntity entity, Frustum frustum, double x, double y, double z) {
        return entity.m_6000_(x, y, z)
                && frustum.m_113029_(entity.m_20191_().m_82400_(52.0D));
    }

    @Override
    public void m_7392_(WorldGodEntity entity, float yaw, float partial, PoseStack stack,
                        MultiBufferSource buffers, int light) {
        // Skinning happens at most once per tick inside prepare; the rest of this method only
        // interpolates with partial.
        Pose p = prepare(entity);
        Mesh mesh = p.mesh;
        stack.m_85836_();
        // The same phase-2 flip is mirrored in prepare by negating the reach target, so arm
        // reaches still land on the lock point after this rotation.
        if (entity.phase() == 2) {
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        }
        // Outside combat the body is clipped at the rift plane.
        boolean incomplete = entity.phase() == 0 || entity.phase() == 4;
        // Uses the same phase set as incomplete, so the rift shows exactly when the body is
        // clipped.
        if (entity.phase() == 0 || entity.phase() == 4) {
            drawRift(entity, partial, stack, buffers);
        }
        // Every drawSurface and drawAnatomy call below reads p.frame, so this must run first; the
        // old array is passed back, presumably for reuse.
        p.frame = MeshDrawCache.frame(p.prev, p.now, stack, partial, p.frame);
        drawSurface(buffers.m_6299_(RenderType.m_110458_(FRONT)),
                mesh.faces.material()[0], p, mesh, partial,
                InkSprite.minimumLight(light, 12, 11), 1.0F, 0.0F, incomplete);
        // Strikes brighten and thicken the glowing contour.
        float pulse = strikeGlow(entity, partial);
        if (entity.phase() > 0 && entity.phase() < 4) {
            drawAnatomy(buffers.m_6299_(RenderType.m_110473_(WHITE)), mesh.limbs, p.frame, pulse);
        }
        // Glow opacity rises with the strike pulse: pulse 0 gives 0.65, pulse 0.5 gives 0.80, and
        // pulse 1 gives 0.95, under the 0.97 cap.
        drawSurface(buffers.m_6299_(RenderType.m_234338_(GLOW)),
                mesh.faces.glow(), p, mesh, partial, 0x00F000F0,
                Math.min(0.97F, 0.65F + 0.30F * pulse), 0.008F, incomplete);
        // A second, thicker glow shell pushed 0.055 along the offset direction; at pulse 0.5 its
        // alpha is 0.30.
        if (pulse > 0.05F) {
            drawSurface(buffers.m_6299_(RenderType.m_234338_(GLOW)),
                    mesh.faces.glow(), p, mesh, partial, 0x00F000F0,
                    Math.min(0.85F, 0.60F * pulse), 0.055F, incomplete);
        }
        // The copy matters because JOML lerp writes into the receiver, which would otherwise
        // corrupt headPrev for later frames in the same tick.
        ThreadEye.draw(entity, partial, stack, buffers,
                p.headNow == null ? null : new Matrix4f(p.headPrev).lerp(p.headNow, partial), light);
        ThreadTethers.draw(entity, partial, stack, buffers, p.handsPrev, p.handsNow);
        stack.m_85849_();
    }

    /**
     * Returns a glow strength. A non-empty motion takes precedence and uses the larger of its
     * impact value and channel 6 scaled by 0.32; otherwise the attack timer is used.
     */
    private static float strikeGlow(WorldGodEntity entity, float partial) {
        if (!entity.motion().isEmpty()) {
            double elapsed = dev.zenlalor.uprising.client.ThreadMotion.time(entity, partial);
            return Math.max(dev.zenlalor.uprising.client.ThreadMotion.impact(entity.motion(), elapsed),
                    dev.zenlalor.uprising.client.ThreadMotion.sample(entity.motion(), elapsed)[6] * 0.32F);
        }
        int kind = entity.attack();
        if (kind <= 0) return 0.0F;
        // Ticks since first impact, negative during wind-up. At since = -5 the wind-up gives 0.45
        // * 0.5 = 0.225; at since = 3 the decay gives 1 - 3/12 = 0.75, reaching 0 at 12 ticks.
        double since = entity.wind() + partial - entity.firstImpact();
        if (since < 0.0) return (float) (0.45D * Math.max(0.0D, 1.0D + since / 10.0D)); // wind-up
        return (float) Math.max(0.0D, 1.0D - since / 12.0D);
    }

    /**
     * limbs holds three vertex indices per face, and frame holds nine floats per vertex: position,
     * normal, and an offset direction.
     */
    private static void drawAnatomy(VertexConsumer out, int[] limbs, float[] frame, float pulse) {
        for (int f = 0; f < limbs.length; f += 3) {
            for (int corner = 0; corner < 4; corner++) {
                // Corners 2 and 3 both map to index 2, so each triangle is sent as four vertices
                // with its last corner repeated. This is the same four-vertex grouping the surface
                // and rift code use.
                int base = limbs[f + Math.min(corner, 2)] * 9;
                // Reddish rig drawn over the limb faces, brighter where the normal turns edge-on.
                float space = 1.0F - Math.min(1.0F, Math.abs(frame[base + 5]));
                // With space 1 and pulse 0 the colour is (124, 72, 79); full space and pulse reach
                // red 158.
                int red = (int) (76.0F + 48.0F * space + 34.0F * pulse);
                int green = (int) (36.0F + 36.0F * space + 12.0F * pulse);
                int blue = (int) (43.0F + 36.0F * space + 12.0F * pulse);
                out.m_5483_(frame[base] + frame[base + 6] * 0.009F,
                                frame[base + 1] + frame[base + 7] * 0.009F,
                                frame[base + 2] + frame[base + 8] * 0.009F)
                        .m_6122_(red, green, blue, 205).m_7421_(0.5F, 0.5F)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0x00F000F0)
                        .m_5601_(frame[base + 3], frame[base + 4], frame[base + 5]).m_5752_();
            }
        }
    }

    /**
     * With clipToFloor false, drawing goes straight to MeshDrawCache. Otherwise each triangle is
     * tested against the plane height -0.10 on its interpolated rig-space y and cut where it
     * crosses.
     */
    private static void drawSurface(VertexConsumer out, int[] faces, Pose pose,
            Mesh mesh, float partial, int light, float alpha, float normalOffset,
            boolean clipToFloor) {
        if (!clipToFloor) {
            MeshDrawCache.draw(out, faces, pose.frame, mesh.uv, light, alpha, normalOffset);
            return;
        }
        int opacity = (int) (alpha * 255.0F);
        // Clamped so an out-of-range partial cannot extrapolate heights past the two skinned
        // ticks.
        float t = Math.max(0.0F, Math.min(1.0F, partial));
        for (int f = 0; f < faces.length; f += 3) {
            int ai = faces[f];
            int bi = faces[f + 1];
            int ci = faces[f + 2];
            float ay = height(pose, ai, t);
            float by = height(pose, bi, t);
            float cy = height(pose, ci, t);
            // Triangles entirely below the plane are dropped; triangles entirely above it use the
            // cheaper indexed emit with the repeated fourth corner.
            if (ay < -0.10F && by < -0.10F && cy < -0.10F) continue;
            if (ay >= -0.10F && by >= -0.10F && cy >= -0.10F) {
                emitOriginal(out, ai, pose.frame, mesh.uv, light, opacity, normalOffset);
                emitOriginal(out, bi, pose.frame, mesh.uv, light, opacity, normalOffset);
                emitOriginal(out, ci, pose.frame, mesh.uv, light, opacity, normalOffset);
                emitOriginal(out, ci, pose.frame, mesh.uv, light, opacity, normalOffset);
                continue;
            }
            // Straddling triangles are copied into 12-float records so that cut points can
            // interpolate position, normal, offset, UV and height together.
            float[][] input = { clipVertex(pose, mesh, ai, ay),
                    clipVertex(pose, mesh, bi, by), clipVertex(pose, mesh, ci, cy) };
            float[][] polygon = new float[5][];
            int count = 0;
            // Single-plane polygon clipping. Each inside vertex is kept, and each edge crossing
            // adds one cut point. One vertex inside yields 3 points and two inside yield 4, so
            // five slots are never exceeded.
            for (int i = 0; i < 3; i++) {
                float[] current = input[i];
                float[] next = input[(i + 1) % 3];
                boolean currentInside = current[11] >= -0.10F;
                boolean nextInside = next[11] >= -0.10F;
                if (currentInside) polygon[count++] = current;
                if (currentInside != nextInside) {
                    // Fraction along the edge where height equals -0.10. For example, current -0.5
                    // and next 0.3 give 0.4 / 0.8 = 0.5, the midpoint.
                    float weight = (-0.10F - current[11]) / (next[11] - current[11]);
                    float[] cut = new float[12];
                    for (int k = 0; k < 12; k++) {
                        cut[k] = current[k] + (next[k] - current[k]) * weight;
                    }
                    polygon[count++] = cut;
                }
            }
            // Fans the 3- or 4-point polygon into triangles from point 0, again repeating the last
            // corner to fill four vertices.
            for (int i = 1; i + 1 < count; i++) {
                emitClipped(out, polygon[0], light, opacity, normalOffset);
                emitClipped(out, polygon[i], light, opacity, normalOffset);
                emitClipped(out, polygon[i + 1], light, opacity, normalOffset);
                emitClipped(out, polygon[i + 1], light, opacity, normalOffset);
            }
        }
    }

    /**
     * Reads y from the untransformed skinned buffers (six floats per vertex: position then
     * normal). The cut therefore stays fixed in rig space regardless of the stack rotation applied
     * to frame.
     */
    private static float height(Pose pose, int vertex, float partial) {
        return pose.prev[vertex * 6 + 1]
                + (pose.now[vertex * 6 + 1] - pose.prev[vertex * 6 + 1]) * partial;
    }

    /**
     * Record layout: indices 0-8 from frame, 9-10 UV, 11 clip height.
     */
    private static float[] clipVertex(Pose pose, Mesh mesh, int vertex, float height) {
        float[] out = new float[12];
        System.arraycopy(pose.frame, vertex * 9, out, 0, 9);
        out[9] = mesh.uv[vertex * 2];
        out[10] = mesh.uv[vertex * 2 + 1];
        out[11] = height;
        return out;
    }

    private static void emitOriginal(VertexConsumer out, int vertex, float[] frame, float[] uv,
            int light, int opacity, float normalOffset) {
        int base = vertex * 9;
        out.m_5483_(frame[base] + frame[base + 6] * normalOffset,
                        frame[base + 1] + frame[base + 7] * normalOffset,
                        frame[base + 2] + frame[base + 8] * normalOffset)
                .m_6122_(255, 255, 255, opacity).m_7421_(uv[vertex * 2], uv[vertex * 2 + 1])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(frame[base + 3], frame[base + 4], frame[base + 5]).m_5752_();
    }

    private static void emitClipped(VertexConsumer out, float[] vertex, int light,
            int opacity, float normalOffset) {
        out.m_5483_(vertex[0] + vertex[6] * normalOffset,
                        vertex[1] + vertex[7] * normalOffset,
                        vertex[2] + vertex[8] * normalOffset)
                .m_6122_(255, 255, 255, opacity).m_7421_(vertex[9], vertex[10])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(vertex[3], vertex[4], vertex[5]).m_5752_();
    }

    /**
     * Draws three stacked elliptical bands of 96 segments (π/48 each, a full circle), scaled 25 by
     * 16 by the opening factor. In phase 4 it also adds expanding rings.
     */
    private static void drawRift(WorldGodEntity entity, float partial, PoseStack stack,
            MultiBufferSource buffers) {
        double age = entity.age() + partial;
        float open = dev.zenlalor.uprising.god.GodCinematic.portal(entity.phase(), age);
        // A closed portal draws nothing, including the phase-4 rings.
        if (open < 0.001D) return;
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(WHITE));
        PoseStack.Pose pose = stack.m_85850_();
        for (int layer = 0; layer < 3; layer++) {
            for (int i = 0; i < 96; i++) {
                double a0 = Math.PI * i / 48.0D;
                double a1 = Math.PI * (i + 1) / 48.0D;
                // Layer 0 is a filled disc from radius 0 to 1; layer 1 spans 0.982 to 1.025; layer
                // 2 spans 1.026 to 1.060.
                float outer = layer == 0 ? 1.0F : 1.0F + (layer == 1 ? 0.025F : 0.060F);
                float inner = layer == 0 ? 0.0F : 1.0F + (layer == 1 ? -0.018F : 0.026F);
                // Varies between 0.70 and 1.00, with seven waves around the circle drifting as age
                // advances; only layer 1 red uses it.
                float pulse = (float) (0.70D + 0.30D * Math.sin(a0 * 7.0D - age * 0.12D));
                int red = layer == 0 ? 4 : layer == 1 ? (int) (120.0F * pulse) : 37;
                int green = layer == 0 ? 3 : 4;
                int blue = layer == 0 ? 8 : 15;
                int alpha = (int) (open * (layer == 0 ? 255 : layer == 1 ? 220 : 95));
                double[][] ring = { { Math.cos(a0) * inner, Math.sin(a0) * inner },
                        { Math.cos(a0) * outer, Math.sin(a0) * outer },
                        { Math.cos(a1) * outer, Math.sin(a1) * outer },
                        { Math.cos(a1) * inner, Math.sin(a1) * inner } };
                for (double[] point : ring) {
                    // Each layer is raised by 0.008 above the last so the overlapping bands do not
                    // share a depth.
                    consumer.m_252986_(pose.m_252922_(), (float) (point[0] * 25.0D * open),
                                    0.035F + layer * 0.008F, (float) (point[1] * 16.0D * open))
                            .m_6122_(red, green, blue, alpha).m_7421_(0.5F, 0.5F)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(0x00F000F0)
                            .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
                }
            }
        }
        if (entity.phase() == 4) {
            // Each beat starts a 30-tick ring at that age.
            int[] beats = { 18, 128, 240 };
            for (int beat : beats) {
                // Example at age 33 with beat 18: u = 0.5, radius 34, alpha 150 * 0.25 = 37. These
                // rings ignore the opening factor and are squashed to 0.68 in z.
                double u = (age - beat) / 30.0D;
                if (u < 0.0D || u > 1.0D) continue;
                float radius = (float) (25.0D + 18.0D * u);
                int alpha = (int) (150.0D * (1.0D - u) * (1.0D - u));
                for (int i = 0; i < 96; i++) {
                    double a0 = Math.PI * i / 48.0D, a1 = Math.PI * (i + 1) / 48.0D;
                    double[][] ring = { { a0, radius - 0.20D }, { a0, radius + 0.20D },
                            { a1, radius + 0.20D }, { a1, radius - 0.20D } };
                    for (double[] p : ring) {
                        consumer.m_252986_(pose.m_252922_(), (float) (Math.cos(p[0]) * p[1]),
                                0.065F, (float) (Math.sin(p[0]) * p[1] * 0.68D)).m_6122_(175, 8, 29, alpha)
                                .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                                .m_85969_(0x00F000F0).m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                                .m_5752_();
                    }
                }
            }
        }
    }

    private static Pose prepare(WorldGodEntity entity) {
        // The low mesh is used when m_20238_ to the camera exceeds 14 400 or quality is
        // PERFORMANCE. Otherwise HIGH selects the high mesh and any other quality selects medium.
        String tier = !(entity.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()) > 14_400.0D)
                && RiftClientConfig.quality() != RiftClientConfig.Quality.PERFORMANCE
                ? RiftClientConfig.quality() == RiftClientConfig.Quality.HIGH ? "high" : "medium" : "low";
        Mesh mesh = MODELS.computeIfAbsent(tier, WorldGodRenderer::load);
        Pose p = POSES.computeIfAbsent(entity, key -> new Pose());
        long tick = entity.m_9236_().m_46467_();
        // Repeated frames in the same tick reuse the skinned buffers; a tier switch forces a
        // rebuild even within the tick.
        if (p.tick == tick && p.mesh == mesh) return p;

        boolean combat = entity.phase() > 0 && entity.phase() < 4;
        p.gait.update(entity);
        float[] channels = dev.zenlalor.uprising.client.ThreadMotion.sample(
                entity.motion(), dev.zenlalor.uprising.client.ThreadMotion.time(entity, 1.0F));
        // The non-combat pose is resized to 522 floats so its length matches the angle arrays and
        // indices 519 and 520 exist for the root offset.
        float[] target = combat
                ? dev.zenlalor.uprising.client.ThreadMotion.pose(entity, entity.f_19797_,
                        p.gait.swing(), channels)
                : Arrays.copyOf(WorldGodRig.pose(entity.f_19797_, entity.attack(), entity.wind(),
                        entity.exposed(), entity.phase(), entity.age()), 522);
        // On a state change, blend from the previous angles toward the new target over six ticks.
        boolean fresh = p.angles == null || tick - p.tick > 10L;
        boolean changed = p.mesh != mesh;
        // Any change in phase, motion text or exposed flag counts as a state change.
        String state = entity.phase() + ":" + entity.motion() + ":" + (entity.exposed() > 0);
        // A falling wind value also restarts the blend, since it means a new wind-up began under
        // an unchanged state string.
        if (!fresh && (!state.equals(p.state) || entity.wind() < p.lastWind)) {
            p.transition = p.angles.clone();
            p.transitionAt = tick;
        }
        if (!fresh && p.transition != null) {
            // Counting the snapshot tick as step 1, blend takes its input from 1/6 up to 1 over
            // six ticks. Once blend reaches 1, the snapshot is discarded.
            float blend = (float) dev.zenlalor.uprising.god.GodCombat.smooth(
                    (tick - p.transitionAt + 1L) / 6.0D);
            for (int i = 0; i < target.length; i++) target[i] = p.transition[i]
                    + (target[i] - p.transition[i]) * blend;
            if (blend >= 1.0F) p.transition = null;
        }
        if (fresh) {
            p.angles = target;
            p.velocity = new float[target.length];
            p.transition = null;
        } else {
            // p.angles and p.velocity persist across ticks and are handed to ThreadMotion.advance
            // together with the blended target.
            dev.zenlalor.uprising.client.ThreadMotion.advance(p.angles, p.velocity, target);
        }
        p.state = state;
        p.lastWind = entity.wind();
        Matrix4f[] bones = WorldGodRig.matrices(p.angles);
        if (!combat) WorldGodRig.cinematic(bones, entity.phase(), entity.age());
        // Angles 519 and 520 carry the root height and depth. In combat, the gait drop lowers the
        // whole body.
        Matrix4f root = new Matrix4f().translation(0.0F,
                p.angles[519] + (combat ? p.gait.drop() : 0.0F), p.angles[520]);
        // JOML mul(right, dest) writes root × bone back into each bone, putting every bone in
        // entity space.
        for (Matrix4f bone : bones) root.mul(bone, bone);
        if (combat) {
            Vec3 point = entity.lock().m_82546_(entity.m_20182_());
            // Negated in phase 2 to match the 180-degree render rotation.
            float facing = entity.phase() == 2 ? -1.0F : 1.0F;
            if (entity.attack() == 1 || entity.attack() == 4) {
                for (int side = 0; side < 2; side++) {
                    // Channels 17 and 18 weight the left and right reach. Cubing delays it: weight
                    // 0.5 applies only 0.125.
                    float weight = channels[17 + side];
                    if (weight > 0.01F) {
                        WorldGodRig.reachArm(bones, side, new Vector3f(
                                        (float) point.f_82479_ * facing, 0.45F,
                                        (float) point.f_82481_ * facing),
                                weight * weight * weight);
                    }
                }
            }
            p.gait.plant(entity, bones);
        }
        // The hand tips from the last tick are kept so tethers can interpolate between ticks; a
        // fresh pose copies now into prev to avoid a jump.
        p.handsPrev = p.handsNow;
        p.handsNow = new Vector3f[] { WorldGodRig.tip(bones, 3, 0),
                WorldGodRig.tip(bones, 3, 1) };
        if (fresh || p.handsPrev == null) p.handsPrev = p.handsNow;

        // The two skinning buffers swap roles. The array leaving prev is reused as now when its
        // length still fits the current mesh.
        float[] spare = p.prev;
        p.prev = p.now;
        p.now = spare != null && spare.length == mesh.count * 6
                ? spare : new float[mesh.count * 6];
        // Required because skinning accumulates with +=.
        Arrays.fill(p.now, 0.0F);
        p.mesh = mesh;
        for (int v = 0; v < mesh.count; v++) {
            int a = v * 3;
            int o = v * 6;
            float x = mesh.xyz[a], y = mesh.xyz[a + 1], z = mesh.xyz[a + 2];
            float nx = mesh.normal[a], ny = mesh.normal[a + 1], nz = mesh.normal[a + 2];
            // Linear blend skinning over up to three joints. Positions use the matrix translation
            // column and normals do not; zero weights are skipped.
            for (int j = 0; j < 3; j++) {
                float w = mesh.weights[a + j];
                if (w == 0.0F) continue;
                Matrix4f b = bones[mesh.joints[a + j]];
                p.now[o] += (b.m00() * x + b.m10() * y + b.m20() * z + b.m30()) * w;
                p.now[o + 1] += (b.m01() * x + b.m11() * y + b.m21() * z + b.m31()) * w;
                p.now[o + 2] += (b.m02() * x + b.m12() * y + b.m22() * z + b.m32()) * w;
                p.now[o + 3] += (b.m00() * nx + b.m10() * ny + b.m20() * nz) * w;
                p.now[o + 4] += (b.m01() * nx + b.m11() * ny + b.m21() * nz) * w;
                p.now[o + 5] += (b.m02() * nx + b.m12() * ny + b.m22() * nz) * w;
            }
            float len = (float) Math.sqrt(p.now[o + 3] * p.now[o + 3] + p.now[o + 4] * p.now[o + 4]
                    + p.now[o + 5] * p.now[o + 5]);
            // Renormalised since blended normals shrink. A zero-length normal stays zero rather
            // than dividing by zero.
            if (len > 0.0F) for (int k = 3; k < 6; k++) p.now[o + k] /= len;
        }
        // bones[6] is the joint whose faces load strips from the body mesh; its matrix is passed
        // to ThreadEye instead.
        p.headPrev = p.headNow == null ? new Matrix4f(bones[6]) : p.headNow;
        p.headNow = new Matrix4f(bones[6]);
        // After a gap or tier change, prev is made equal to now so interpolation never mixes stale
        // or differently sized buffers.
        if (fresh || changed || p.prev == null) {
            p.prev = p.now.clone();
            p.headPrev = new Matrix4f(p.headNow);
        }
        p.tick = tick;
        return p;
    }

    /**
     * Parses the tier's model file, validating every index against the array it addresses. Any
     * IOException, including a truncated stream, becomes IllegalStateException.
     */
    private static Mesh load(String tier) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                Minecraft.m_91087_().m_91098_()
                        .m_213713_(Uprising.id("models/entity/world_god_" + tier + ".r3d"))
                        .orElseThrow().m_215507_()))) {
            // Header check: a fixed marker int followed by version 1, read big-endian.
            if (in.readInt() != 0x52463344 || in.readInt() != 1) throw new IOException("Invalid world god R3D");
            int n = in.readInt(), f = in.readInt();
            // Vertex and face counts are capped at 500 000, which bounds the arrays allocated
            // next.
            if (n < 1 || n > 500_000 || f < 1 || f > 500_000) throw new IOException("Invalid mesh bounds");
            // Per vertex: 3 position, 3 normal and 2 UV floats, then 3 joint ints and 3 weight
            // floats. Faces take four ints: three vertex indices and a material from 0 to 2.
            float[] xyz = new float[n * 3], normal = new float[n * 3], uv = new float[n * 2], weights = new float[n * 3];
            int[] joints = new int[n * 3], faces = new int[f * 4];
            for (int v = 0; v < n; v++) {
                for (int k = 0; k < 3; k++) xyz[v * 3 + k] = in.readFloat();
                for (int k = 0; k < 3; k++) normal[v * 3 + k] = in.readFloat();
                for (int k = 0; k < 2; k++) uv[v * 2 + k] = in.readFloat();
                for (int k = 0; k < 3; k++) { joints[v * 3 + k] = in.readInt();
                    if (joints[v * 3 + k] < 0 || joints[v * 3 + k] >= WorldGodRig.count()) throw new IOException("Invalid skin joint"); }
                for (int k = 0; k < 3; k++) weights[v * 3 + k] = in.readFloat();
            }
            for (int k = 0; k < faces.length; k++) {
                faces[k] = in.readInt();
                if (k % 4 != 3 && (faces[k] < 0 || faces[k] >= n)) throw new IOException("Invalid face");
                if (k % 4 == 3 && (faces[k] < 0 || faces[k] > 2)) throw new IOException("Invalid material");
            }
            // kept is a single-element counter of ints copied into body.
            int[] body = new int[faces.length], kept = { 0 };
            // Drop every face with a corner bound mostly to the head joint.
            for (int i = 0; i < faces.length; i += 4) {
                boolean head = false;
                for (int corner = 0; corner < 3; corner++) {
                    int v = faces[i + corner];
                    float influence = 0;
                    // A corner bound to joints (6, 6, 2) with weights (0.3, 0.3, 0.4) has head
                    // influence 0.6, so its face is dropped.
                    for (int k = 0; k < 3; k++) if (joints[v * 3 + k] == 6) influence += weights[v * 3 + k];
                    if (influence > 0.5F) head = true;
                }
                if (!head) {
                    System.arraycopy(faces, i, body, kept[0], 4);
                    kept[0] += 4;
                }
            }
            // Sized for every kept face; only limb-heavy faces fill it, and the array is trimmed
            // to lit afterwards.
            int[] limbs = new int[kept[0] / 4 * 3];
            int lit = 0;
            for (int i = 0; i < kept[0]; i += 4) {
                float influence = 0;
                for (int corner = 0; corner < 3; corner++) {
                    int v = body[i + corner];
                    for (int j = 0; j < 3; j++) if (WorldGodBinding.KIND[joints[v * 3 + j]] == 3)
                            influence += weights[v * 3 + j];
                }
                // Faces whose summed KIND-3 weight over three corners exceeds 1.80 (for example
                // 0.6 per corner, which is not enough) join the overlay. Materials are not stored
                // here, hence three ints per face.
                if (influence > 1.80F) for (int corner = 0; corner < 3; corner++) limbs[lit++] = body[i + corner];
            }
            // Only non-head faces reach MeshDrawCache.index; limbs keeps the plain three-index
            // layout drawAnatomy reads.
            return new Mesh(n, xyz, normal, uv, joints, weights,
                    MeshDrawCache.index(Arrays.copyOf(body, kept[0]), uv, 1, GLOW),
                    Arrays.copyOf(limbs, lit));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot load world god contour model", ex);
        }
    }

    /**
     * Immutable per-tier mesh data shared by all entities. It holds count vertices, with arrays
     * laid out as load reads them.
     */
    private record Mesh(int count, float[] xyz, float[] normal, float[] uv, int[] joints,
                        float[] weights, MeshDrawCache.Faces faces, int[] limbs) {}

    /**
     * Mutable per-entity animation and skinning state, rebuilt at most once per tick by prepare.
     */
    private static final class Pose {
        /**
         * Starting at Long.MIN_VALUE, the first prepare never matches and cannot take the early
         * return.
         */
        long tick = Long.MIN_VALUE;
        Mesh mesh;
        /**
         * angles and velocity drive the joint spring. prev and now hold six floats per vertex for
         * two consecutive ticks, and frame is the per-frame buffer from MeshDrawCache.
         */
        float[] angles, velocity, prev, now, frame;
        Matrix4f headPrev, headNow;
        long transitionAt;
        int lastWind;
        String state = "";
        Vector3f[] handsPrev, handsNow;
        float[] transition;
        final ThreadGait gait = new ThreadGait();
    }
}
