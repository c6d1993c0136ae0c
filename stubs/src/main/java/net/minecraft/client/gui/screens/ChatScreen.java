// Stand-in for the host's ChatScreen: the chat input line; Enter sends what was typed.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /** The text typed so far. */
    protected String input;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        this.input = initial;
    }

    public String input() { return input; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        input += c;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == 257 || key == 335) {
            handleChatInput(input);
            if (f_96541_ != null && f_96541_.f_91080_ == this) f_96541_.m_91152_(null);
            return true;
        }
        if (key == 259 && !input.isEmpty()) {
            input = input.substring(0, input.length() - 1);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /** handleChatInput: a command goes to the server as one, other text as chat. */
    public boolean m_241797_(String text, boolean addToHistory) {
        // The addToHistory argument is ignored here; Minecraft's chat screen records the sent line
        // in its history when it is true.
        text = text.trim();
        if (text.isEmpty() || f_96541_ == null || f_96541_.m_91403_() == null) return true;
        if (text.startsWith("/")) f_96541_.m_91403_().m_246623_(text.substring(1));
        else f_96541_.m_91403_().m_246175_(text);
        return true;
    }
    public boolean handleChatInput(String text) { return m_241797_(text, true); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280056_(f_96547_, input, 4, height - 12, 0xFFFFFF, true);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
