// Stand-in for the host's Window: a fixed-size window with no device; keeps its size and title.
package com.mojang.blaze3d.platform;

import java.util.function.Consumer;

public final class Window {
    /** Where title changes are reported ("[window title] ..."); the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);

    private int width;
    private int height;
    private double guiScale;
    private String title = "Minecraft* 1.20.1";

    /** A 854x480 window at gui scale 2 (a 427x240 GUI). */
    public Window() {
        this(854, 480, 2.0);
    }

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getGuiScaledWidth */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledWidth() { return m_85445_(); }

    /** getGuiScaledHeight */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    public int getGuiScaledHeight() { return m_85446_(); }

    /** getWidth */
    public int m_85441_() { return width; }
    public int getWidth() { return width; }

    /** getHeight */
    public int m_85442_() { return height; }
    public int getHeight() { return height; }

    /** getScreenWidth */
    public int m_85443_() { return width; }

    /** getScreenHeight */
    public int m_85444_() { return height; }

    /** getGuiScale */
    public double m_85449_() { return guiScale; }
    public double getGuiScale() { return guiScale; }

    /** setGuiScale */
    public void m_85378_(double scale) { this.guiScale = scale; }

    /** getWindow: no native window here. */
    public long m_85439_() { return 0L; }
    public long getWindow() { return 0L; }

    /** setTitle: a new title is reported. */
    public void m_85422_(String title) {
        if (!title.equals(this.title)) LOG.accept("[window title] " + title);
        this.title = title;
    }
    public void setTitle(String title) { m_85422_(title); }

    /** The title last set. */
    public String title() { return title; }

    /** Resizes the window (start hook). */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
