/*
 * Renders the watcher as one textured quad that fades in over 18 ticks, stays fully visible until
 * tick 55 and fades out over the next 20, sliding vertically as it fades. Retreating adds a second
 * fade, and entities marked fromAbove are flipped upside down and slide from above instead of
 * below.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.WindowWatcherEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class WindowWatcherRenderer extends EntityRenderer<WindowWatcherEntity> {
    private static final ResourceLocation ART = Uprising.id("textures/entity/window_watcher.png");
    public WindowWatcherRenderer(EntityRendererProvider.Context context) {
        super(context); f_114477_ = 0;
    }
    @Override
    public ResourceLocation m_5478_(WindowWatcherEntity entity) { return ART; }
    @Override
    public void m_7392_(WindowWatcherEntity entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partialTick;
        // For example, age 9 gives 0.5, age 65 gives 0.5 and any age from 75 on gives 0.
        float appear = age < 18F ? age / 18F : age < 55F ? 1F : Math.max(0F, 1F - (age - 55F) / 20F);
        // The retreat fade multiplies the age fade, so the quad is gone 18 ticks after retreating
        // starts.
        if (entity.retreating()) appear *= Math.max(0F, 1F - (entity.retreatTicks() + partialTick) / 18F);
        // At appear 0 the quad is shifted 2.5 blocks up when fromAbove and down otherwise,
        // reaching 0 when fully visible; it is applied before the flip, so the direction holds in
        // world space.
        float slide = (entity.fromAbove() ? 1F : -1F) * (1F - appear) * 2.5F;
        pose.m_85836_(); pose.m_252880_(0, slide, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        // Hang upside down when emerging from above.
        if (entity.fromAbove()) pose.m_85841_(1, -1, 1);
        // Applied after the optional flip, so for fromAbove entities this offset moves the quad
        // upward.
        pose.m_85837_(0, -3.32, 0);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(ART));
        int readableLight = InkSprite.minimumLight(light, 9, 6);
        int alpha = (int) (appear * 255F);
        // Corners span x −1.74 to 0.56 and y 0 to 3.8, with v 1 at the bottom and 0 at the top so
        // the art stands upright.
        v(consumer, pose, -1.74F, 0, 0, 1, readableLight, alpha); v(consumer, pose, 0.56F, 0, 1, 1, readableLight, alpha);
        v(consumer, pose, 0.56F, 3.8F, 1, 0, readableLight, alpha); v(consumer, pose, -1.74F, 3.8F, 0, 0, readableLight, alpha);
        pose.m_85849_();
    }
    private static void v(VertexConsumer consumer, PoseStack pose, float x, float y, float u, float tv,
            int light, int alpha) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, 0)
                .m_6122_(255, 255, 255, alpha).m_7421_(u, tv).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }
    @Override
    public boolean m_5523_(WindowWatcherEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The box is grown by 4 so the frustum check still passes while the slid quad extends past
        // the entity's own bounds.
        return entity.m_6000_(camX, camY, camZ) && frustum.m_113029_(entity.m_20191_().m_82400_(4));
    }
}
