/*
 * Draws each GodNodeEntity as a spinning, tilted cube with a half-width of 1.2 when its role is 2
 * and 0.7 otherwise, raised by that half-width plus 0.4. All 24 vertices share one colour and the
 * packed light 15728880, the value ParalysisRenderer uses for its always-lit eyes, so the cube
 * does not use the light passed in.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.god.GodNodeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** An architecture node: a slowly turning glowing cube, larger for the core (role 2). */
public final class GodNodeRenderer extends EntityRenderer<GodNodeEntity> {
    public GodNodeRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(GodNodeEntity entity) { return WorldGodRenderer.WHITE; }

    @Override
    public void m_7392_(GodNodeEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // Adding partial to the age keeps the spin at 35 smooth between ticks; it grows by 2.5 a
        // tick, so it reaches 180 at age 72.
        float half = entity.role() == 2 ? 1.2F : 0.7F, age = entity.f_19797_ + partial;
        pose.m_85836_();
        pose.m_85837_(0, half + 0.4, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 2.5F));
        pose.m_252781_(Axis.f_252529_.m_252977_(35F));
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110488_(m_5478_(entity)));
        // Six faces, each a quad of corners picked by bit patterns of the cube's eight vertices.
        int[][] faces = { {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3} };
        for (int[] face : faces) for (int c : face) {
            // In a corner index, bit 4 picks x, bit 2 picks y and bit 1 picks z, and a set bit
            // means +half, so corner 5 is (half, -half, half); the texture pair comes from bits 1
            // and 2, so corner 3 gets (1, 1).
            out.m_252986_(m, (c & 4) == 0 ? -half : half, (c & 2) == 0 ? -half : half, (c & 1) == 0 ? -half : half)
                    .m_6122_(235, 40, 40, 200).m_7421_((c & 1), (c & 2) >> 1).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
