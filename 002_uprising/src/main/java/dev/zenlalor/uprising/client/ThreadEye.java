/*
 * Draws the creature's eye and neck inside its head transform. draw() works out how open the eye
 * is from the sampled motion clip, blinks, phase ramps and the exposed state. It then aims the eye
 * toward the camera within limits. Last, it emits a dark tapered neck tube and two domed eye
 * surfaces: a base texture and a glow layer just in front. All of this is in head model space, so
 * the anchor (0, 43.7, 2.2) used for the visibility test matches the translation applied before
 * drawing.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.god.WorldGodEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ThreadEye {
    public static final ResourceLocation EYE = Uprising.id("textures/entity/threadholder_eye.png");
    private static final ResourceLocation GLOW = Uprising.id("textures/entity/threadholder_eye_glow.png");

    private ThreadEye() {}

    public static void draw(WorldGodEntity e, float partial, PoseStack pose, MultiBufferSource buffers,
                            Matrix4f head, int packedLight) {
        if (head == null) return;
        Vector3f c = head.transformPosition(new Vector3f(0f, 43.7f, 2.2f));
        if (e.phase() == 0 || e.phase() == 4) {
            // In phases 0 and 4 the eye is skipped while its transformed anchor sits below y 1.
            if (c.y < 1f) {
                return;
            }
        }
        double t = e.f_19797_ + partial;
        float[] clip = ThreadMotion.sample(e.motion(), ThreadMotion.time(e, partial));
        float open = clip[8];
        // Multiplying the entity id by 17 offsets each entity's 197-tick blink cycle, so several
        // of them do not blink together.
        int blink = Math.floorMod(e.f_19797_ + e.m_19879_() * 17, 197);
        if (blink < 8 && e.exposed() == 0 && e.attack() == 0) {
            // The first 8 ticks of the cycle close and reopen the eye: blink 4 scales open to
            // 0.08, and blink 0 leaves it at 1.
            open *= 0.08f + 0.92f * Math.abs(blink - 4) / 4f;
        }
        if (e.phase() == 0) {
            // Opens from the 0.03 floor to full as age goes from about 171 to 212.
            open *= (float)Math.max(0.03, Math.min(1, (e.age() + partial - 850 / 5f) / (210 / 5f)));
        }
        if (e.phase() == 4) {
            // Starts closing at age 155 and reaches the 0.04 floor about 69 ticks later.
            open *= (float)Math.max(0.04, 1 - Math.max(0, e.age() + partial - 775 / 5f) / (360f / 5f));
        }
        if (e.exposed() > 0) open = 1.0f;
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        double flip = e.phase() == 2 ? -1.0 : 1.0;
        double dx = (camera.f_82479_ - e.m_20185_()) * flip - c.x;
        double dy = camera.f_82480_ - e.m_20186_() - c.y;
        double dz = (camera.f_82481_ - e.m_20189_()) * flip - c.z;
        // Gaze is limited to 0.36 radians of yaw either side and -0.18 to 0.52 radians of pitch.
        float yaw = (float)Math.max(-0.36, Math.min(0.36, Math.atan2(dx, dz)));
        float pitch = (float)Math.max(-0.18, Math.min(0.52, -Math.atan2(dy, Math.hypot(dx, dz))));
        pose.m_85836_();
        pose.m_252931_(head);
        // The neck is drawn before the translation, so it stays in head space rather than eye
        // space.
        neck(pose, buffers);
        pose.m_85837_(0, 43.7, 2.2);
        pose.m_252781_(Axis.f_252436_.m_252961_(yaw));
        pose.m_252781_(Axis.f_252529_.m_252961_(pitch));
        // A slow pulse of about 1.2 percent in x and y only, which leaves the dome depth
        // unchanged.
        float scale = 1f + (float)Math.sin(t * 0.06) * 0.012f;
        pose.m_85841_(scale, scale, 1f);
        surface(pose, buffers.m_6299_(RenderType.m_110458_(EYE)), open, 1f, 0f,
                15728880);
        // The glow sits 0.012 in front of the base and brightens to 0.9 alpha while exposed.
        surface(pose, buffers.m_6299_(RenderType.m_234338_(GLOW)), open,
                e.exposed() > 0 ? 0.90f : 0.26f, 0.012f,
                15728880);
        pose.m_85849_();
    }

    private static void neck(PoseStack pose, MultiBufferSource buffers) {
        VertexConsumer v = buffers.m_6299_(RenderType.m_110458_(WorldGodRenderer.WHITE));
        // Twelve 30-degree segments, each a quad widening from a small ring at y 37.6 to a larger
        // one at 42.5. Each has a radial normal, and its UV is fixed at 0.5 so one texel of the
        // white texture is sampled.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6.0;
            double b = (i + 1) * Math.PI / 6.0;
            float[][] p = {
                    {(float)Math.cos(a) * 0.85f, 37.6f, 1.3f + (float)Math.sin(a) * 0.55f},
                    {(float)Math.cos(a) * 1.35f, 42.5f, 1.8f + (float)Math.sin(a) * 0.90f},
                    {(float)Math.cos(b) * 1.35f, 42.5f, 1.8f + (float)Math.sin(b) * 0.90f},
                    {(float)Math.cos(b) * 0.85f, 37.6f, 1.3f + (float)Math.sin(b) * 0.55f},
            };
            for (float[] q : p) {
                v.m_252986_(pose.m_85850_().m_252922_(), q[0], q[1], q[2]).m_6122_(16, 12, 15, 255)
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(),
                                (float)Math.cos(a), 0f, (float)Math.sin(a)).m_5752_();
            }
        }
    }

    private static void surface(PoseStack pose, VertexConsumer v, float open, float alpha,
                                float depth, int light) {
        int rows = 18, cols = 32;
        // Each of the 18x32 cells emits its four corners in winding order, giving 2304 vertices
        // per call.
        for (int j = 0; j < rows; j++) for (int i = 0; i < cols; i++) {
            quad(pose, v, i / (float)cols, j / (float)rows, open, alpha, depth, light);
            quad(pose, v, i / (float)cols, (j + 1) / (float)rows, open, alpha, depth, light);
            quad(pose, v, (i + 1) / (float)cols, (j + 1) / (float)rows, open, alpha, depth, light);
            quad(pose, v, (i + 1) / (float)cols, j / (float)rows, open, alpha, depth, light);
        }
    }

    private static void quad(PoseStack pose, VertexConsumer v, float u, float vv,
                             float open, float alpha, float depth, int light) {
        // x spans -6.9 to 6.9, and y spans ±4.025 scaled by open, so a closing eye squashes
        // vertically.
        float x = (u - 0.5f) * 13.8f;
        float y = (0.5f - vv) * 8.05f * open;
        // z bulges as a dome: 1.25 at the centre, clamped to zero toward the corners, plus depth.
        float z = (float)Math.sqrt(Math.max(0, 1 - Math.pow((u - 0.5) * 2, 2)
                - Math.pow((vv - 0.5) * 2, 2))) * 1.25f + depth;
        v.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(255, 255, 255, (int)(alpha * 255))
                .m_7421_(u, vv).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }
}
