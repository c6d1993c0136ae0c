// Stand-in for the host's EntityRenderDispatcher: finds each entity's renderer and calls it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** camera */
    public Camera f_114358_;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();

    public EntityRenderDispatcher(Camera camera) {
        this.f_114358_ = camera;
    }

    public EntityRenderDispatcher() {
        this(new Camera());
    }

    /** Builds the renderer from the provider and keeps it for the type. */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        EntityRenderer<T> renderer = provider.create(new EntityRendererProvider.Context(this));
        renderers.put(type, renderer);
        return renderer;
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    /** The player renderer for a skin model ("default" or "slim"), made on first use. */
    public PlayerRenderer playerRenderer(String model) {
        boolean slim = "slim".equals(model);
        return playerRenderers.computeIfAbsent(slim ? "slim" : "default",
                k -> new PlayerRenderer(new EntityRendererProvider.Context(this), slim));
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer(player.m_108564_());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** shouldRender */
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /** getPackedLightCoords */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // With no renderer this gives daylight. Minecraft's version asks the renderer, which reads
        // the level's block and sky light.
        return renderer == null ? LightTexture.m_109885_(0, 15) : renderer.m_114505_(entity, partialTick);
    }

    /** render: x, y, z are the entity's place relative to the camera. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        pose.m_85836_();
        pose.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        // Only the renderer is called here. Minecraft's dispatcher also draws fire on burning
        // entities, the shadow and debug hit boxes.
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
