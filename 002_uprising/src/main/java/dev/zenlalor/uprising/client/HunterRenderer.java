/*
 * Renders the hunter entity. Each frame it turns the pose to the body yaw, interpolated by partial
 * tick, and scales it evenly by the entity's visual size. It then draws the solid spindle model
 * with a floored light level and restores the pose before the base renderer runs. Culling tests a
 * widened box.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.HunterEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the hunter through SpindleSolidModel, turned to its body rotation and scaled to its
 * visual size. It casts no shadow.
 */
public final class HunterRenderer extends EntityRenderer<HunterEntity> {
  public static final ModelLayerLocation LAYER =
    new ModelLayerLocation(Uprising.id("error"), "main");
  private static final ResourceLocation TEXTURE =
    Uprising.id("textures/entity/spindle.png");
  private static final ResourceLocation EYES =
    Uprising.id("textures/entity/spindle_eyes.png");

  public HunterRenderer(EntityRendererProvider.Context context) {
    super(context);
    f_114477_ = 0f;
  }

  @Override
  public void m_7392_(HunterEntity hunter, float entityYaw, float partial, PoseStack pose, MultiBufferSource buffers,
      int light) {
    pose.m_85836_();
    // Body yaw is interpolated between its previous and current value by the partial tick and then
    // negated, so the model turns smoothly between ticks.
    pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, hunter.f_20884_, hunter.f_20883_)));
    pose.m_85841_(hunter.visualSize(), hunter.visualSize(), hunter.visualSize());
    // light is floored so the body never renders fully dark
    SpindleSolidModel.draw(hunter, partial, pose, buffers, InkSprite.minimumLight(light, 9, 6), 1f,
      0.94f);
    pose.m_85849_();
    // This runs after the pose is restored, so whatever the base renderer draws is neither rotated
    // nor scaled.
    super.m_7392_(hunter, entityYaw, partial, pose, buffers, light);
  }

  @Override
  public boolean m_5523_(HunterEntity e, Frustum f, double x, double y, double z) {
    // The bounding box is grown by 4 on every side before the frustum test, so a model that
    // reaches past its hit box stays drawn near the screen edges.
    return e.m_6000_(x, y, z) && f.m_113029_(e.m_20191_().m_82400_(4));
  }

  @Override
  public ResourceLocation m_5478_(HunterEntity e) {
    return TEXTURE;
  }
}
