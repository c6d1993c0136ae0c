// Stand-in for the host's AbstractButton: a widget that does one thing when clicked or on Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();
    public void onPress() { m_5691_(); }

    @Override
    public void m_5716_(double mx, double my) { m_5691_(); }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isActive() || !isFocused()) return false;
        if (key == 257 || key == 32 || key == 335) {
            m_5691_();
            return true;
        }
        return false;
    }

    /**
     * Draws only the centred label, grey when inactive; Minecraft's button also draws its textured
     * background.
     */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (m_6035_() != null) {
            g.m_280653_(net.minecraft.client.Minecraft.font(), m_6035_(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2,
                    isActive() ? 0xFFFFFF : 0xA0A0A0);
        }
    }
}
