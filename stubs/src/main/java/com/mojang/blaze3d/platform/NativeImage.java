// Stand-in for the host's NativeImage: pixels held in memory, PNGs read with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** One int per pixel in the game's ABGR order (alpha in the top byte, red in the lowest). */
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this(width, height, useCalloc);
    }

    /** read(InputStream) */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        NativeImage out = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = image.getRGB(x, y);
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
            }
        }
        return out;
    }

    public static NativeImage read(InputStream input) throws IOException { return m_85058_(input); }

    /** getWidth */
    public int m_84982_() { return width; }

    /** getHeight */
    public int m_85084_() { return height; }

    /** getPixelRGBA: the pixel packed as ABGR */
    public int m_84985_(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return pixels[y * width + x];
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        // Pixels outside the image are skipped without a word; the game's setPixelRGBA throws
        // IllegalArgumentException for them, as getPixelRGBA does here.
        if (x >= 0 && y >= 0 && x < width && y < height) pixels[y * width + x] = abgr;
    }

    public int getWidth() { return m_84982_(); }
    public int getHeight() { return m_85084_(); }
    public int getPixelRGBA(int x, int y) { return m_84985_(x, y); }
    public void setPixelRGBA(int x, int y, int abgr) { m_84988_(x, y, abgr); }

    /**
     * Frees nothing, so pixels stay readable; the game's close frees native memory and later
     * access throws.
     */
    @Override
    public void close() {}

    public enum Format {
        RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE
    }
}
