// Stand-in for the host's BufferUploader: draws nothing, counts what was handed over.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int batches;
    private static long vertices;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        batches++;
        vertices += buffer.vertexCount();
    }

    /** draw */
    public static void m_231209_(BufferBuilder.RenderedBuffer buffer) { m_231202_(buffer); }

    /** reset */
    public static void m_166835_() {}

    public static int batches() { return batches; }

    public static long vertices() { return vertices; }
}
