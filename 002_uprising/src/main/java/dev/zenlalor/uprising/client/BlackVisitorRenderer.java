/*
 * Draws the visitor entity with a player model and a shadow size of 0, choosing the dream skin or
 * the black skin on each frame from entity.dream(). Before every render it clears the visibility
 * flag on six model parts and raises the light value it passes on.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.BlackVisitorEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public final class BlackVisitorRenderer
        extends LivingEntityRenderer<BlackVisitorEntity, PlayerModel<BlackVisitorEntity>> {
    private static final ResourceLocation SKIN = Uprising.id("textures/entity/black_visitor.png");

    public BlackVisitorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0F);
    }

    @Override
    protected boolean m_6512_(BlackVisitorEntity entity) {
        return false;
    }

    @Override
    public ResourceLocation m_5478_(BlackVisitorEntity entity) {
        // When dream() is true, a new ResourceLocation is built on each call; the black skin uses
        // the shared constant.
        return entity.dream() ? Uprising.id("textures/entity/dream_visitor.png") : SKIN;
    }

    @Override
    public void m_7392_(BlackVisitorEntity entity, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // m_8009_(true) runs before the six flags are set to false, so those parts end up hidden
        // on every frame, whatever that call changes.
        f_115290_.m_8009_(true);
        // Hide the outer skin layers.
        f_115290_.f_102809_.f_104207_ = false;
        f_115290_.f_103378_.f_104207_ = false;
        f_115290_.f_103374_.f_104207_ = false;
        f_115290_.f_103375_.f_104207_ = false;
        f_115290_.f_103376_.f_104207_ = false;
        f_115290_.f_103377_.f_104207_ = false;
        // Math.max puts a floor of 0xA000A0 under the packed light int, so lower incoming values
        // are replaced and higher ones pass through unchanged.
        super.m_7392_(entity, yaw, partial, pose, buffers, Math.max(light, 0xA000A0));
    }

}
