// Stand-in for the host's BufferBuilder: counts the vertices of a batch, draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private int vertices;

    public BufferBuilder(int capacity) {}

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** end: the finished batch, ready for BufferUploader */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    /** building */
    public boolean m_85732_() { return building; }

    @Override
    public void m_5752_() { vertices++; }

    public void begin(VertexFormat.Mode mode, VertexFormat format) { m_166779_(mode, format); }
    public RenderedBuffer end() { return m_231175_(); }

    /** A finished batch: its mode, format and vertex count. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        /** release */
        public void m_231200_() {}
    }
}
