/*
 * Entity renderer whose entities never appear: the visibility check always returns false and the
 * render method does nothing.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Renderer that draws nothing and is never considered visible. */
public final class RetiredPresenceRenderer<T extends Entity> extends EntityRenderer<T> {
    public RetiredPresenceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * Returning false makes every frustum test reject the entity.
     */
    @Override public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) { return false; }

    /**
     * Returns an atlas constant only to meet the abstract method; this class never draws with it.
     */
    @Override public ResourceLocation m_5478_(T entity) { return TextureAtlas.f_118259_; }

    @Override public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}
}
