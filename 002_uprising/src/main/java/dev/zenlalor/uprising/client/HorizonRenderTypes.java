package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Render layers for horizon models: a base entity layer per texture whose setup pushes the fog
 *  window out to 240..520 blocks while drawing and restores the previous fog afterwards. */
public final class HorizonRenderTypes extends RenderType {

    /**
     * Keyed by texture, so each texture keeps one instance and its own saved fog pair.
     */
    private static final Map<ResourceLocation, RenderType> CACHE = new HashMap<>();

    /**
     * previous is filled by setup and read by teardown, so each teardown restores the fog its own
     * setup saw.
     */
    private HorizonRenderTypes(RenderType base, float[] previous) {
        super("patch_horizon", base.m_110508_(), base.m_173186_(), base.m_110507_(),
            true, true,
            () -> {
                base.m_110185_();
                // remember the current fog so the teardown can restore it
                previous[0] = RenderSystem.getShaderFogStart();
                previous[1] = RenderSystem.getShaderFogEnd();
                // The window is fixed at 240 to 520 blocks whatever the fog was before.
                RenderSystem.setShaderFogStart(240f);
                RenderSystem.setShaderFogEnd(520f);
            },
            () -> {
                RenderSystem.setShaderFogStart(previous[0]);
                RenderSystem.setShaderFogEnd(previous[1]);
                base.m_110188_();
            });
    }

    public static RenderType body(ResourceLocation tex) {
        return CACHE.computeIfAbsent(tex, t -> new HorizonRenderTypes(RenderType.m_110473_(t), new float[2]));
    }

}
