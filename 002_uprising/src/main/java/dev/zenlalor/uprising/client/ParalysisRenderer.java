package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ParalysisEntity;
import dev.zenlalor.uprising.presentation.InkRig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** The figure at the foot of the bed: a dark redactor sprite facing the camera, with lit eyes. */
public final class ParalysisRenderer extends EntityRenderer<ParalysisEntity> {
    private static final ResourceLocation BODY = Uprising.id("textures/entity/redactor.png");
    private static final ResourceLocation EYES = Uprising.id("textures/entity/redactor_eyes.png");

    public ParalysisRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(ParalysisEntity entity) { return BODY; }

    @Override
    public void m_7392_(ParalysisEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // It only stands and watches, so its pose comes straight from the rig.
        float age = entity.f_19797_ + partial;
        float[] points = InkRig.deform(InkRig.Kind.REDACTOR, InkRig.targets(InkRig.Kind.REDACTOR,
                new InkRig.Motion(InkRig.Activity.WATCH, age, 0F, age, entity.m_19879_(), 0F, 0F)), 0F);
        // The body keeps the room's dim light; the eyes are always fully lit.
        InkSprite.world(pose, buffers, BODY, 2.4F, f_114476_.f_114358_.m_90590_(), InkSprite.minimumLight(light, 2, 2), false, points);
        InkSprite.world(pose, buffers, EYES, 2.4F, f_114476_.f_114358_.m_90590_(), 15728880, true, points);
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
