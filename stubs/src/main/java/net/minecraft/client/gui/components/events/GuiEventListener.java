// Stand-in for the host's GuiEventListener: mouse and key input to a part of a screen.
package net.minecraft.client.gui.components.events;

// Mouse and key input to a screen part. Each SRG method calls the Mojang-named one, whose default does
// nothing.
public interface GuiEventListener {
    /** mouseMoved */
    default void m_94757_(double x, double y) { mouseMoved(x, y); }
    default void mouseMoved(double x, double y) {}

    /** mouseClicked */
    default boolean m_6375_(double x, double y, int button) { return mouseClicked(x, y, button); }
    default boolean mouseClicked(double x, double y, int button) { return false; }

    /** mouseReleased */
    default boolean m_6348_(double x, double y, int button) { return mouseReleased(x, y, button); }
    default boolean mouseReleased(double x, double y, int button) { return false; }

    /** mouseDragged */
    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return mouseDragged(x, y, button, dx, dy); }
    default boolean mouseDragged(double x, double y, int button, double dx, double dy) { return false; }

    /** mouseScrolled */
    default boolean m_6050_(double x, double y, double delta) { return mouseScrolled(x, y, delta); }
    default boolean mouseScrolled(double x, double y, double delta) { return false; }

    /** keyPressed */
    default boolean m_7933_(int key, int scan, int modifiers) { return keyPressed(key, scan, modifiers); }
    default boolean keyPressed(int key, int scan, int modifiers) { return false; }

    /** keyReleased */
    default boolean m_7920_(int key, int scan, int modifiers) { return keyReleased(key, scan, modifiers); }
    default boolean keyReleased(int key, int scan, int modifiers) { return false; }

    /** charTyped */
    default boolean m_5534_(char c, int modifiers) { return charTyped(c, modifiers); }
    default boolean charTyped(char c, int modifiers) { return false; }

    /** isMouseOver */
    default boolean m_5953_(double x, double y) { return isMouseOver(x, y); }
    default boolean isMouseOver(double x, double y) { return false; }

    /** setFocused */
    default void m_93692_(boolean focused) { setFocused(focused); }
    default void setFocused(boolean focused) {}

    /** isFocused */
    default boolean m_93696_() { return isFocused(); }
    default boolean isFocused() { return false; }
}
