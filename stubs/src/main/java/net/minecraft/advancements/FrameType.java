// Stand-in for the host's FrameType: the frame of an advancement (task, challenge, goal).
package net.minecraft.advancements;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The game's FrameType also holds a texture offset, read by getTexture(), which this stub leaves
 * out.
 */
public enum FrameType {
    TASK("task", ChatFormatting.GREEN),
    CHALLENGE("challenge", ChatFormatting.DARK_PURPLE),
    GOAL("goal", ChatFormatting.GREEN);

    private final String name;
    private final ChatFormatting chatColor;
    private final Component displayName;

    FrameType(String name, ChatFormatting chatColor) {
        this.name = name;
        this.chatColor = chatColor;
        this.displayName = Component.translatable("advancements.toast." + name);
    }

    public String getName() { return name; }
    public ChatFormatting getChatColor() { return chatColor; }
    public Component getDisplayName() { return displayName; }

    public static FrameType byName(String name) {
        for (FrameType f : values()) if (f.name.equals(name)) return f;
        throw new IllegalArgumentException("Unknown frame type '" + name + "'");
    }
}
