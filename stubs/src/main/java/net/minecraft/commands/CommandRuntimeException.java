// Stand-in for the host's CommandRuntimeException: a command failure carrying the message to show.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandRuntimeException extends RuntimeException {
    private final Component message;

    public CommandRuntimeException(Component message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public Component getComponent() { return message; }
}
