// Stand-in for the host's InBedChatScreen: chat while in bed, with a "Leave Bed" button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class InBedChatScreen extends ChatScreen {
    /** Called by "Leave Bed"; the start sets it to wake the player on the server. */
    public static Runnable WAKE = () -> System.out.println("[bed] leave bed");

    public InBedChatScreen() {
        super("");
    }

    @Override
    protected void init() {
        m_142416_(Button.m_253074_(Component.m_237115_("multiplayer.stopSleeping"), b -> sendWakeUp())
                .m_252987_(this.width / 2 - 100, this.height - 40, 200, 20).m_253136_());
    }

    private void sendWakeUp() {
        WAKE.run();
    }

    /** onPlayerWokeUp */
    public void m_263570_() {
        if (f_96541_ != null && f_96541_.f_91080_ == this) f_96541_.m_91152_(null);
    }

    @Override
    public void onClose() { sendWakeUp(); }
}
