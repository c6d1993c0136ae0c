/*
 * Draws a textureless button by hand: a shadow rectangle, a fill that changes while the pointer is
 * over an enabled button, a four-sided border and then the text. The chained setters display and
 * tint only change fields that the draw method reads every frame, so they take effect on the next
 * draw.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Flat button: dark fill with a border and drop shadow. With a non-empty index
 * the index and label are drawn left-aligned, otherwise the label is centred.
 * No texture.
 */
public final class InkButton extends Button {
    /**
     * Must not be null, since the draw method calls isEmpty on it; an empty string selects the
     * centred layout.
     */
    private final String index;
    /**
     * Read only in the centred layout; when null, the button's own message is drawn instead.
     */
    private String displayOverride;
    /**
     * Boxed so that null can mean no override; when set, it replaces every state colour for the
     * label, including the greyed-out one.
     */
    private Integer tint;

    public InkButton display(String value) {
        this.displayOverride = value;
        return this;
    }

    public InkButton tint(int color) {
        this.tint = color;
        return this;
    }

    public InkButton(int x, int y, int w, int h, Component label, OnPress action, String index) {
        super(x, y, w, h, label, action, Button.f_252438_);
        this.index = index;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.m_91087_().f_91062_;
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        // Hover highlighting needs the same flag f_93623_ that picks the greyed colours below, so
        // a disabled button never looks hot.
        boolean hot = m_198029_() && f_93623_;
        // The shadow is drawn first, offset one pixel right and two down, so the fill covers all
        // of it except a strip along its right and bottom edges.
        g.m_280509_(x + 1, y + 2, x + w + 1, y + h + 2, 0x80000000);
        g.m_280509_(x, y, x + w, y + h, hot ? 0xE535141D : 0xDE141315);
        int edge = f_93623_ ? (hot ? 0xFFC74454 : 0xFF6B2937) : 0xFF38262A;
        g.m_280509_(x, y, x + w, y + 1, edge);
        g.m_280509_(x, y + h - 1, x + w, y + h, edge);
        // The left edge is two pixels wide; the other three edges are one pixel.
        g.m_280509_(x, y, x + 2, y + h, edge);
        g.m_280509_(x + w - 1, y, x + w, y + h, edge);
        int textColor = tint != null ? tint : (f_93623_ ? (hot ? 0xFFFFEDE0 : 0xFFE0D8CE) : 0xFF817578);
        // Centres an 8-pixel text line vertically; for example, h = 20 gives ty = y + 6.
        int ty = y + (h - 8) / 2;
        if (!index.isEmpty()) {
            g.m_280056_(font, index, x + 7, ty, f_93623_ ? 0xFFB55260 : 0xFF675359, false);
            // The label starts at x + 26 and is trimmed to w - 45 pixels, which leaves room for
            // the index on the left and the '>' marker at w - 12 on the right.
            String label = font.m_92834_(m_6035_().getString(), w - 45);
            g.m_280056_(font, label, x + 26, ty, textColor, false);
            if (hot) {
                g.m_280056_(font, ">", x + w - 12, ty, 0xFFE79397, false);
            }
        } else {
            // The text is trimmed to w - 8 and then centred; for example, w = 100 and a 40-pixel
            // label draw at x + 30.
            String label = font.m_92834_(displayOverride == null ? m_6035_().getString() : displayOverride, w - 8);
            g.m_280056_(font, label, x + (w - font.m_92895_(label)) / 2, ty, textColor, false);
        }
    }
}
