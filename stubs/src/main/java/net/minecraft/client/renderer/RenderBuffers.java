// Stand-in for the host's RenderBuffers: holds the shared buffer source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource =
            new MultiBufferSource.BufferSource(new BufferBuilder(256), Map.of());

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
