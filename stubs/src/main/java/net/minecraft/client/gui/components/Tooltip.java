// Stand-in for the host's Tooltip: the text shown when hovering a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    /** create */
    public static Tooltip m_257550_(Component message) { return new Tooltip(message, message); }
    public static Tooltip create(Component message) { return m_257550_(message); }

    /** create(message, narration) */
    public static Tooltip m_257563_(Component message, Component narration) { return new Tooltip(message, narration); }
    public static Tooltip create(Component message, Component narration) { return m_257563_(message, narration); }

    /**
     * These getters and toString exist only in this stub; the public Tooltip keeps its message and
     * narration private.
     */
    public Component message() { return message; }
    public Component narration() { return narration; }

    @Override public String toString() { return message == null ? "" : message.getString(); }
}
