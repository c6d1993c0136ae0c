// Stand-in for the host's Overlay: something drawn over everything (the loading overlay).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
    /** isPauseScreen */
    public boolean m_7859_() { return false; }
    public boolean isPauseScreen() { return m_7859_(); }
}
