// Stand-in for the host's Gui: the HUD; holds the chat box, action-bar text and title.
package net.minecraft.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    /** Where action-bar text and titles are reported; the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);

    protected final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private Component title;
    private Component subtitle;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getChat */
    public ChatComponent m_93076_() { return chat; }
    public ChatComponent getChat() { return chat; }

    /** setOverlayMessage: the action bar */
    public void m_93063_(Component message, boolean animate) {
        overlayMessage = message;
        LOG.accept("[actionbar] " + message.getString());
    }
    public void setOverlayMessage(Component message, boolean animate) { m_93063_(message, animate); }

    /** setTitle */
    public void m_168711_(Component title) {
        this.title = title;
        LOG.accept("[title] " + title.getString());
    }
    public void setTitle(Component title) { m_168711_(title); }

    /** setSubtitle */
    public void m_168713_(Component subtitle) {
        this.subtitle = subtitle;
        LOG.accept("[subtitle] " + subtitle.getString());
    }
    public void setSubtitle(Component subtitle) { m_168713_(subtitle); }

    /** clear: titles */
    public void m_93006_() { title = subtitle = null; }

    public Component overlayMessage() { return overlayMessage; }
    public Component title() { return title; }
    public Component subtitle() { return subtitle; }
}
