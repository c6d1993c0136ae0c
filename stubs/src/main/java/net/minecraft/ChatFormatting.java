// Stand-in for the host's ChatFormatting: the legacy colour and format codes.
package net.minecraft;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Unlike the game's enum, this stub does not implement StringRepresentable, so it has no CODEC, no
 * getSerializedName and no getNames.
 */
public enum ChatFormatting {
    BLACK("BLACK", '0', 0, 0), DARK_BLUE("DARK_BLUE", '1', 1, 170), DARK_GREEN("DARK_GREEN", '2', 2, 43520),
    DARK_AQUA("DARK_AQUA", '3', 3, 43690), DARK_RED("DARK_RED", '4', 4, 11141120), DARK_PURPLE("DARK_PURPLE", '5', 5, 11141290),
    GOLD("GOLD", '6', 6, 16755200), GRAY("GRAY", '7', 7, 11184810), DARK_GRAY("DARK_GRAY", '8', 8, 5592405),
    BLUE("BLUE", '9', 9, 5592575), GREEN("GREEN", 'a', 10, 5635925), AQUA("AQUA", 'b', 11, 5636095),
    RED("RED", 'c', 12, 16733525), LIGHT_PURPLE("LIGHT_PURPLE", 'd', 13, 16733695), YELLOW("YELLOW", 'e', 14, 16777045),
    WHITE("WHITE", 'f', 15, 16777215),
    OBFUSCATED("OBFUSCATED", 'k', true), BOLD("BOLD", 'l', true), STRIKETHROUGH("STRIKETHROUGH", 'm', true),
    UNDERLINE("UNDERLINE", 'n', true), ITALIC("ITALIC", 'o', true), RESET("RESET", 'r', -1, null);

    public static final char PREFIX_CODE = '\u00a7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final String name;
    private final char code;
    private final boolean isFormat;
    private final int id;
    private final Integer color;

    ChatFormatting(String name, char code, int id, Integer color) { this(name, code, false, id, color); }
    ChatFormatting(String name, char code, boolean isFormat) { this(name, code, isFormat, -1, null); }
    ChatFormatting(String name, char code, boolean isFormat, int id, Integer color) {
        this.name = name; this.code = code; this.isFormat = isFormat; this.id = id; this.color = color;
    }

    public char getChar() { return code; }
    public int getId() { return id; }
    public boolean isFormat() { return isFormat; }
    public boolean isColor() { return !isFormat && this != RESET; }
    public Integer getColor() { return color; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return "" + PREFIX_CODE + code; }

    public static String stripFormatting(String s) { return s == null ? null : STRIP.matcher(s).replaceAll(""); }
    private static String clean(String n) { return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", ""); }
    public static ChatFormatting getByName(String n) {
        if (n == null) return null;
        for (ChatFormatting f : values()) if (clean(f.name).equals(clean(n))) return f;
        return null;
    }
    public static ChatFormatting getById(int id) {
        if (id < 0) return RESET;
        for (ChatFormatting f : values()) if (f.id == id) return f;
        return null;
    }
    public static ChatFormatting getByCode(char c) {
        char l = Character.toLowerCase(c);
        for (ChatFormatting f : values()) if (f.code == l) return f;
        return null;
    }
}
