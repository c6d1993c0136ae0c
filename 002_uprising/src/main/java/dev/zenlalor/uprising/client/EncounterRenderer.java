/*
 * Renders encounter entities as a single textured quad, 2.8 blocks wide and tall, with the
 * entity's own alpha. It is drawn only for the local player the entity belongs to. Window and
 * doorstep kinds keep the entity's yaw, while other kinds turn with the camera. Culling tests a
 * slightly inflated bounding box.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.encounter.EncounterEntity;
import dev.zenlalor.uprising.encounter.EncounterKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the redactor as a flat translucent sheet, visible only to the player
 * the encounter belongs to.
 */
public final class EncounterRenderer extends EntityRenderer<EncounterEntity> {
    private static final ResourceLocation ART = Uprising.id("textures/entity/redactor.png");

    public EncounterRenderer(EntityRendererProvider.Context c) {
        super(c);
        f_114477_ = 0f;
    }

    @Override public ResourceLocation m_5478_(EncounterEntity e) { return ART; }

    @Override
    public void m_7392_(EncounterEntity e, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Returning before the pose is pushed keeps push and pop paired for skipped entities.
        if (p == null || !e.belongs(p.m_20148_())) return;

        pose.m_85836_();
        // Window and doorstep encounters keep their own yaw; the rest face the camera.
        boolean fixed = e.kind() == EncounterKind.WINDOW || e.kind() == EncounterKind.DOORSTEP;
        // Fixed kinds use the negated entity yaw. Other kinds use 180 minus the dispatcher's
        // camera angle, so the sheet turns to follow the view.
        pose.m_252781_(Axis.f_252436_.m_252977_(fixed ? -e.m_146908_() : 180 - f_114476_.f_114358_.m_90590_()));

        VertexConsumer c = buffers.m_6299_(RenderType.m_110473_(ART));
        float size = 2.8f;
        float half = size / 2f;
        float alpha = e.alpha();
        // The packed light is passed through InkSprite.minimumLight with 5 and 3 before it is used
        // for all four corners.
        int l = InkSprite.minimumLight(light, 5, 3);
        // Corners go bottom-left, bottom-right, top-right, top-left around x = 0. v is 1 at the
        // bottom, so the texture stands upright from the entity's feet.
        vertex(c, pose, -half, 0f, 0f, 1f, l, alpha);
        vertex(c, pose, half, 0f, 1f, 1f, l, alpha);
        vertex(c, pose, half, size, 1f, 0f, l, alpha);
        vertex(c, pose, -half, size, 0f, 0f, l, alpha);
        pose.m_85849_();
    }

    @Override
    public boolean m_5523_(EncounterEntity e, Frustum f, double x, double y, double z) {
        // The box is grown by 1.2 horizontally and 0.2 vertically so the wide quad is not culled
        // while part of it is still on screen.
        return e.m_6000_(x, y, z) && f.m_113029_(e.m_20191_().m_82377_(1.2, 0.2, 1.2));
    }

    private static void vertex(VertexConsumer c, PoseStack p, float x, float y, float u, float v,
                               int light, float a) {
        // White vertex colour, with the 0..1 alpha scaled to 0..255, and a normal along +Z in the
        // current pose.
        c.m_252986_(p.m_85850_().m_252922_(), x, y, 0f)
                .m_6122_(255, 255, 255, (int) (a * 255f))
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(p.m_85850_().m_252943_(), 0f, 0f, 1f).m_5752_();
    }
}
