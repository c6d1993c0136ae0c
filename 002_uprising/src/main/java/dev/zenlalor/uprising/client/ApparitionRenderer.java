/*
 * Draws an apparition as two animated ink-sprite layers, a body and then an eye layer, with
 * textures chosen by the entity's form. The sprite points come from SpriteAnimator once per frame
 * and feed both layers. Horizon apparitions are drawn shifted to their visual position, faded by
 * their visual alpha and drawn with HorizonRenderTypes. Other apparitions are drawn in place. The
 * visibility test checks the frustum against the visual bounds instead of the entity's own
 * position.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.presentation.InkRig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class ApparitionRenderer extends EntityRenderer<ApparitionEntity> {
    private static final ResourceLocation CHOIR = Uprising.id("textures/entity/choir.png");
    private static final ResourceLocation REDACTOR = Uprising.id("textures/entity/redactor.png");
    private static final ResourceLocation CHOIR_EYES = Uprising.id("textures/entity/choir_eyes.png");
    private static final ResourceLocation REDACTOR_EYES = Uprising.id("textures/entity/redactor_eyes.png");

    public ApparitionRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(ApparitionEntity entity) {
        // Only form 0 selects the choir texture; any other value, such as 1 or 2, selects the
        // redactor texture.
        return entity.form() == 0 ? CHOIR : REDACTOR;
    }

    @Override
    public void m_7392_(ApparitionEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // The points are computed once and shared by the body and eye layers, so the eyes stay
        // aligned with the body in the same frame.
        float[] points = SpriteAnimator.prepare(entity, entity.form() == 0
                ? InkRig.Kind.CHOIR : InkRig.Kind.REDACTOR, partial);
        if (entity.isHorizon()) {
            // The pose is relative to the entity's position, so translating by this difference
            // draws the sprite at its visual position.
            Vec3 delta = entity.visualPosition().m_82546_(entity.m_20182_());
            // This push must be matched by the pop before the parent call, or the translation
            // would carry into the rest of the frame.
            pose.m_85836_();
            pose.m_85837_(delta.f_82479_, delta.f_82480_, delta.f_82481_);
            float alpha = entity.visualAlpha(partial);
            // Both horizon layers use the choir textures whatever the form, and neither uses the
            // incoming light value.
            InkSprite.worldWithType(pose, buffers, entity.artHeight(),
                    f_114476_.f_114358_.m_90590_(), 10485920, false,
                    points, alpha, HorizonRenderTypes.body(CHOIR));
            InkSprite.worldWithType(pose, buffers, entity.artHeight(),
                    f_114476_.f_114358_.m_90590_(), 15728880, true,
                    points, alpha, HorizonRenderTypes.body(CHOIR_EYES));
            pose.m_85849_();
        } else {
            // The eye layer below uses the fixed value 15728880 in place of the incoming light.
            InkSprite.world(pose, buffers, m_5478_(entity), entity.artHeight(),
                    f_114476_.f_114358_.m_90590_(), InkSprite.minimumLight(light, 8, 6), false, points);
            InkSprite.world(pose, buffers, entity.form() == 0 ? CHOIR_EYES : REDACTOR_EYES,
                    entity.artHeight(), f_114476_.f_114358_.m_90590_(), 15728880, true, points);
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public boolean m_5523_(ApparitionEntity entity, Frustum frustum, double x, double y, double z) {
        // Culling on the visual bounds keeps a horizon apparition visible when its drawn position
        // is on screen but its real position is not.
        return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.visualBounds());
    }
}
