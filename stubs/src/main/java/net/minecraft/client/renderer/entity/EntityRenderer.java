// Stand-in for the host's EntityRenderer: base of the entity renderers; the base draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** shouldRender: the frustum sees everything here. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    /** getRenderOffset */
    public Vec3 m_7860_(T entity, float partialTick) {
        return new Vec3(0, 0, 0);
    }

    /** render: the base would draw the name tag, which is nothing here. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        m_6512_(entity);
    }

    /** shouldShowName */
    protected boolean m_6512_(T entity) {
        return entity.m_8077_();
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** getPackedLightCoords: no light engine here, so open daylight. */
    public final int m_114505_(T entity, float partialTick) {
        return LightTexture.m_109885_(0, 15);
    }

    /** getDispatcher */
    public EntityRenderDispatcher m_114481_() { return f_114476_; }

    public float shadowRadius() { return f_114477_; }

    public float shadowStrength() { return f_114478_; }
}
