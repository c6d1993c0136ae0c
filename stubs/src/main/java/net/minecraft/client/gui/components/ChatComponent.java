// Stand-in for the host's ChatComponent: the chat box; keeps and logs each message added on the client.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Where a message is reported; the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);

    private final List<Component> messages = new ArrayList<>();

    /** addMessage */
    public void m_93785_(Component message) {
        messages.add(message);
        LOG.accept("[chat] " + message.getString());
    }
    public void addMessage(Component message) { m_93785_(message); }

    /** clearMessages */
    public void m_93795_(boolean clearSentHistory) { messages.clear(); }
    public void clearMessages(boolean clearSentHistory) { m_93795_(clearSentHistory); }

    public List<Component> messages() { return messages; }
}
