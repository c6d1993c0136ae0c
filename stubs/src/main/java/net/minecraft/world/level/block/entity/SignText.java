// Stand-in for the host's SignText: the four lines of one side of a sign, with colour and glow; changes give a new copy.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final Component[] messages, filtered;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() { this(empty(), empty(), DyeColor.BLACK, false); }
    public SignText(Component[] messages, Component[] filtered, DyeColor color, boolean glowing) {
        this.messages = messages; this.filtered = filtered; this.color = color; this.glowing = glowing;
    }
    private static Component[] empty() { Component[] c = new Component[4]; Arrays.fill(c, Component.empty()); return c; }

    public Component getMessage(int line, boolean filteredText) { return (filteredText ? filtered : messages)[line]; }
    public Component[] getMessages(boolean filteredText) { return (filteredText ? filtered : messages).clone(); }
    public SignText setMessage(int line, Component text) { return setMessage(line, text, text); }
    public SignText setMessage(int line, Component text, Component filteredText) {
        Component[] m = messages.clone(), f = filtered.clone();
        m[line] = text; f[line] = filteredText;
        return new SignText(m, f, color, glowing);
    }
    public DyeColor getColor() { return color; }
    public SignText setColor(DyeColor c) { return c == color ? this : new SignText(messages, filtered, c, glowing); }
    public boolean hasGlowingText() { return glowing; }
    public SignText setHasGlowingText(boolean g) { return g == glowing ? this : new SignText(messages, filtered, color, g); }

    /** Saved as plain text lines (no formatting is kept here). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag lines = new ListTag();
        // Only the unfiltered lines are written, and load copies each line into both arrays; the
        // game also saves filtered_messages when they differ.
        for (Component c : messages) lines.add(StringTag.valueOf(c.getString()));
        tag.put("messages", lines);
        tag.putString("color", color.getName());
        tag.putBoolean("has_glowing_text", glowing);
        return tag;
    }
    public static SignText load(CompoundTag tag) {
        SignText t = new SignText();
        ListTag lines = tag.getList("messages", 8);
        for (int i = 0; i < Math.min(4, lines.size()); i++) t = t.setMessage(i, Component.literal(lines.getString(i)));
        DyeColor c = DyeColor.byName(tag.getString("color"), DyeColor.BLACK);
        return t.setColor(c).setHasGlowingText(tag.getBoolean("has_glowing_text"));
    }

    public Component m_277138_(int line, boolean filteredText) { return getMessage(line, filteredText); }
    public Component[] m_277150_(boolean filteredText) { return getMessages(filteredText); }
    public SignText m_276913_(int line, Component text) { return setMessage(line, text); }
    public SignText m_276878_(int line, Component text, Component filteredText) { return setMessage(line, text, filteredText); }
    public DyeColor m_276773_() { return getColor(); }
    public SignText m_276901_(DyeColor c) { return setColor(c); }
    public boolean m_276726_() { return hasGlowingText(); }
    public SignText m_276820_(boolean g) { return setHasGlowingText(g); }
}
