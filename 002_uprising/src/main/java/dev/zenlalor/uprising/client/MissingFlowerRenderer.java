/*
 * Draws a flower in code each frame through InkGeo into one buffer textured with
 * PaintRenderers.WHITE. The pose is moved to the block centre plus the block state's offset,
 * turned toward the camera and given a sway. Then it emits fourteen cone petals, a flattened bud,
 * and three stacked ellipsoids for the sclera, iris and pupil. The only inputs to the animation
 * are world time plus the partial tick and the block position.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.content.PaintFlowerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Code-drawn flower: radial petals around a single eye that turns toward the
 * camera and blinks rarely. */
public final class MissingFlowerRenderer implements BlockEntityRenderer<PaintFlowerBlockEntity> {
    private static final int[] PETAL = {10, 8, 14};
    private static final int[] PETAL2 = {26, 22, 32};
    private static final int[] SCLERA = {220, 214, 228};
    private static final int[] IRIS = {40, 36, 48};
    private static final int[] PUPIL = {2, 1, 3};

    public MissingFlowerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(PaintFlowerBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || be.m_58904_() == null) return;
        BlockPos pos = be.m_58899_();
        // The block state's offset is applied on x and z only; the height is a fixed 0.66.
        Vec3 off = be.m_58900_().m_60824_(be.m_58904_(), pos);
        Vec3 origin = new Vec3(pos.m_123341_() + 0.5 + off.f_82479_, pos.m_123342_() + 0.66,
                pos.m_123343_() + 0.5 + off.f_82481_);
        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        Vec3 toEye = eye.m_82546_(origin);
        // World time is wrapped at 100,000 before the partial tick is added, so the float keeps
        // fractional precision for the sine inputs.
        float time = (be.m_58904_().m_46467_() % 100_000L) + partial;

        // Yaw from atan2(x, z) turns local +Z toward the camera. Pitch is negated and clamped to
        // ±1.1 rad, so the flower never faces straight up or down.
        float yaw = (float) Math.atan2(toEye.f_82479_, toEye.f_82481_);
        float pitch = (float) -Math.atan2(toEye.f_82480_,
                Math.sqrt(toEye.f_82479_ * toEye.f_82479_ + toEye.f_82481_ * toEye.f_82481_));
        pitch = Math.max(-1.1F, Math.min(1.1F, pitch));

        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(PaintRenderers.WHITE));
        pose.m_85836_();
        // The pose is block-local, so the origin is converted back into an offset from the block
        // corner.
        pose.m_85837_(origin.f_82479_ - pos.m_123341_(), origin.f_82480_ - pos.m_123342_(),
                origin.f_82481_ - pos.m_123343_());
        pose.m_252781_(new Quaternionf().rotateY(yaw));
        // Only 85% of the pitch is applied, so the head tilts less than the camera angle.
        pose.m_252781_(new Quaternionf().rotateX(pitch * 0.85F));
        // The block position modulo 7 shifts the sway phase so that neighbouring flowers sway out
        // of step. The amplitude is 0.03 rad.
        float sway = (float) Math.sin(time * 0.05 + (pos.m_121878_() % 7)) * 0.03F;
        pose.m_252781_(new Quaternionf().rotateZ(sway));

        // stylized petals surrounding the eye (forward-facing flower)
        for (int i = 0; i < 14; i++) {
            double angle = i * Math.PI * 2.0 / 14.0 + 0.1;
            // Every third petal is 0.05 longer, and every petal's length wobbles by ±0.02 over
            // time.
            float len = 0.16F + 0.05F * (i % 3 == 0 ? 1 : 0) + 0.02F * (float) Math.sin(time * 0.07F + i);
            // The negative z tilts the petals back behind the eye.
            Vector3f dir = new Vector3f((float) Math.cos(angle), (float) Math.sin(angle), -0.18F).normalize();
            InkGeo.cone(pose, out, new Vector3f(dir).mul(0.05F), new Vector3f(dir).mul(0.05F + len), 0.035F, light,
                    i % 2 == 0 ? PETAL : PETAL2, 4);
        }
        // center bud
        InkGeo.ellipsoid(pose, out, new Vector3f(0, 0, -0.015F), 0.085F, 0.085F, 0.04F, light, PETAL, 6, 10);

        // the eye: blinks rarely (a quick lid crush), otherwise watches
        float blinkPhase = (float) Math.sin(time * 0.013F + pos.m_123341_());
        // open stays at 1 while the sine is at or below 0.985 and falls linearly to 0 as the sine
        // reaches 1, so the lid closes only near each peak.
        float open = 1.0F - Math.max(0.0F, blinkPhase - 0.985F) / 0.015F;
        // The vertical radius never drops below 15%, so a closed eye remains a thin sliver.
        InkGeo.ellipsoid(pose, out, new Vector3f(0, 0, 0.02F), 0.062F, 0.062F * Math.max(0.15F, open), 0.035F,
                15728880, SCLERA, 8, 12);
        // iris/pupil with a slow side-to-side dart
        float dartX = (float) Math.sin(time * 0.031F) * 0.006F;
        // The iris and pupil share the dart offset and sit further forward on z, so they layer in
        // front of the sclera.
        InkGeo.ellipsoid(pose, out, new Vector3f(dartX, 0, 0.05F), 0.032F, 0.032F * Math.max(0.15F, open), 0.012F,
                15728880, IRIS, 6, 10);
        InkGeo.ellipsoid(pose, out, new Vector3f(dartX, 0, 0.058F), 0.017F, 0.017F * Math.max(0.15F, open), 0.008F,
                15728880, PUPIL, 5, 8);
        pose.m_85849_();
    }

    @Override
    public boolean m_5932_(PaintFlowerBlockEntity blockEntity) {
        return false;
    }

    @Override
    public int m_142163_() {
        return 48;
    }
}
