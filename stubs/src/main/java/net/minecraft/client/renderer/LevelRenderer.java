// Stand-in for the host's LevelRenderer: runs the entity and block entity renderers for a frame; light is plain daylight.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final RenderBuffers renderBuffers;

    public LevelRenderer(EntityRenderDispatcher entities, BlockEntityRenderDispatcher blockEntities, RenderBuffers buffers) {
        this.entityRenderDispatcher = entities;
        this.blockEntityRenderDispatcher = blockEntities;
        this.renderBuffers = buffers;
    }

    /** Both dispatchers look through the given camera (the game renderer's main camera). */
    public LevelRenderer(Camera camera, RenderBuffers buffers) {
        this(new EntityRenderDispatcher(camera), new BlockEntityRenderDispatcher(camera), buffers);
    }

    public LevelRenderer() {
        this(new Camera(), new RenderBuffers());
    }

    public EntityRenderDispatcher entityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher blockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** getLightColor: no light engine here, so open daylight (block 0, sky 15). */
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return LightTexture.m_109885_(0, 15);
    }

    /** isSectionCompiled */
    public boolean m_202430_(BlockPos pos) { return true; }

    /** hasRenderedAllSections */
    public boolean m_109825_() { return true; }

    /**
     * The entity part of a frame: every entity (but the camera's own) that its renderer wants drawn,
     * at its position between last tick and this one, then every block entity in its renderer's
     * range; the buffers are ended afterwards. Returns how many entities were handed to renderers.
     */
    public int renderEntities(Iterable<? extends Entity> entities, Iterable<? extends BlockEntity> blockEntities,
            float partialTick, PoseStack pose) {
        Camera camera = entityRenderDispatcher.f_114358_;
        Vec3 cam = camera.m_90583_();
        Frustum frustum = new Frustum();
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        int drawn = 0;
        for (Entity entity : entities) {
            if (entity == camera.m_90592_()) continue;
            if (!entityRenderDispatcher.m_114397_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
            double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick;
            double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
            float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
            entityRenderDispatcher.m_114384_(entity, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_, yaw,
                    partialTick, pose, buffers, entityRenderDispatcher.m_114394_(entity, partialTick));
            drawn++;
        }
        for (BlockEntity blockEntity : blockEntities) {
            blockEntityRenderDispatcher.m_112267_(blockEntity, partialTick, pose, buffers);
        }
        buffers.m_109911_();
        return drawn;
    }
}
