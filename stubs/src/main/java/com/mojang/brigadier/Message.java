// Stand-in for the host's Message: text of a command message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
