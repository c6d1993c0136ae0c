// Stand-in for the host's LivingEntityRenderer: poses its model and runs its layers each frame; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() { return f_115290_; }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float bob = entity.f_19797_ + partialTick;
        float pitch = entity.m_146909_();
        m_7523_(entity, pose, bob, yaw, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        // Limb swing and head yaw are always 0, and the overlay is always the plain one. Minecraft
        // takes these from the walk animation, the head turn and the hurt state.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, bob, 0.0F, pitch);
        VertexConsumer body = buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity)));
        f_115290_.m_7695_(pose, body, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, 0.0F, 0.0F, partialTick, bob, 0.0F, pitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** setupRotations: turns the model to the given yaw. */
    protected void m_7523_(T entity, PoseStack pose, float bob, float yaw, float partialTick) {
        // Only the yaw turn is applied. Minecraft also tips dying and sleeping entities here.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
    }

    /** scale */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}
}
