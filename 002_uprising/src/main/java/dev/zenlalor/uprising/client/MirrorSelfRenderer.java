/*
 * Renders the entity with a player model that follows the local player. Each frame it chooses the
 * slim or wide model from the local player's model name, copies crouching and held-item state from
 * the entity, and uses the local player's skin. Armour and held-item layers are attached once and
 * draw against whichever model is current. With no local player, the wide model and the default
 * skin are used.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.content.MirrorSelfEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** The Mirror Self wears the local player's skin and model type. */
public final class MirrorSelfRenderer extends LivingEntityRenderer<MirrorSelfEntity, PlayerModel<MirrorSelfEntity>> {
    /**
     * The model handed to the superclass; kept so it can be restored after slim has been swapped
     * in.
     */
    private final PlayerModel<MirrorSelfEntity> wide;
    private final PlayerModel<MirrorSelfEntity> slim;

    public MirrorSelfRenderer(EntityRendererProvider.Context c) {
        super(c, new PlayerModel<>(c.m_174023_(ModelLayers.f_171162_), false), .5f);
        this.wide = (PlayerModel<MirrorSelfEntity>) f_115290_;
        // Built once with slim arms and swapped into f_115290_ in m_7392_.
        this.slim = new PlayerModel<>(c.m_174023_(ModelLayers.f_171166_), true);
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(c.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(c.m_174023_(ModelLayers.f_171165_)), c.m_266367_()));
        m_115326_(new ItemInHandLayer<>(this, c.m_234598_()));
    }

    @Override
    public void m_7392_(MirrorSelfEntity e, float yaw, float partial, PoseStack pose,
            MultiBufferSource b, int light) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // Reassigned on every draw, before super renders, so the model switches as soon as the
        // local player's model name changes.
        f_115290_ = me != null && "slim".equals(me.m_108564_()) ? slim : wide;
        f_115290_.m_8009_(true);
        // Uses the same crouch check as m_7860_, so the pose and the lowering stay in step.
        f_115290_.f_102817_ = e.m_6047_();
        // Each hand gets the item pose only when its stack is non-empty, matching what the
        // item-in-hand layer draws.
        f_115290_.f_102816_ = e.m_21205_().m_41619_()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        f_115290_.f_102815_ = e.m_21206_().m_41619_()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        // The superclass draws the body and the layers with the model chosen above.
        super.m_7392_(e, yaw, partial, pose, b, light);
    }

    @Override
    public ResourceLocation m_5478_(MirrorSelfEntity e) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // With no local player, falls back to the default skin.
        return me != null ? me.m_108560_() : DefaultPlayerSkin.m_118626_();
    }

    @Override
    protected void m_7546_(MirrorSelfEntity e, PoseStack pose, float partial) {
        // Player-sized model: 15/16 scale.
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
    }

    @Override
    public Vec3 m_7860_(MirrorSelfEntity e, float partial) {
        // Lower the model while crouching.
        return e.m_6047_() ? new Vec3(0, -0.125, 0) : super.m_7860_(e, partial);
    }

    @Override
    protected boolean m_6512_(MirrorSelfEntity e) {
        // Name tag only from phase 1 on, and only with a custom name.
        return e.phase() >= 1 && e.m_8077_() && super.m_6512_(e);
    }
}
