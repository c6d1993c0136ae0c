// Stand-in for the host's RenderType: named render layers; the factories hand out one cached object per name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** format */
    public VertexFormat m_110508_() { return format; }

    /** mode */
    public VertexFormat.Mode m_173186_() { return mode; }

    /** bufferSize */
    public int m_110507_() { return bufferSize; }

    /** affectsCrumbling */
    public boolean m_110405_() { return affectsCrumbling; }

    public boolean sortOnUpload() { return sortOnUpload; }

    private static RenderType cached(String name, VertexFormat format, VertexFormat.Mode mode) {
        return CACHE.computeIfAbsent(name, n -> new Simple(n, format, mode));
    }

    private static RenderType entity(String kind, ResourceLocation texture) {
        return cached(kind + "[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    /** solid */
    public static RenderType m_110451_() { return cached("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS); }

    /** cutout */
    public static RenderType m_110463_() { return cached("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS); }

    /** translucent */
    public static RenderType m_110466_() { return cached("translucent", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS); }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture); }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return entity("eyes", texture); }

    private static final class Simple extends RenderType {
        Simple(String name, VertexFormat format, VertexFormat.Mode mode) {
            // Every type made here has buffer size 256, does not affect crumbling, does not sort
            // on upload, and does nothing on setup or clear. In Minecraft these vary by layer:
            // translucent, for example, sorts on upload, and setup and clear change GL state.
            super(name, format, mode, 256, false, false, () -> {}, () -> {});
        }
    }
}
