// Stand-in for the host's BlockEntityRenderDispatcher: finds each block entity's renderer and calls it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /** camera */
    public Camera f_112249_;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();

    public BlockEntityRenderDispatcher(Camera camera) {
        this.f_112249_ = camera;
    }

    public BlockEntityRenderDispatcher() {
        this(new Camera());
    }

    /** Builds the renderer from the provider and keeps it for the type. */
    public <T extends BlockEntity> BlockEntityRenderer<T> register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T> provider) {
        BlockEntityRenderer<T> renderer = provider.create(new BlockEntityRendererProvider.Context(this));
        renderers.put(type, renderer);
        return renderer;
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers() { return renderers; }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /** render: within the renderer's view distance of the camera, placed relative to the camera. */
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null) return;
        BlockPos pos = blockEntity.m_58899_();
        Vec3 camera = f_112249_.m_90583_();
        double dx = pos.m_123341_() - camera.f_82479_, dy = pos.m_123342_() - camera.f_82480_, dz = pos.m_123343_() - camera.f_82481_;
        double range = renderer.m_142163_();
        // Here the distance runs from the block's corner, and shouldRenderOffScreen skips the
        // range test. In Minecraft the renderer's own range test measures from the block's centre,
        // and off-screen drawing only lets the block entity be drawn outside the visible sections.
        if (!renderer.m_5932_(blockEntity) && dx * dx + dy * dy + dz * dz > range * range) return;
        int light = LevelRenderer.m_109541_(blockEntity.m_58904_(), pos);
        pose.m_85836_();
        pose.m_85837_(dx, dy, dz);
        renderer.m_6922_(blockEntity, partialTick, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
