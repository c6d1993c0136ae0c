// Stand-in for the host's KeyMapping: named key binding with a click counter the start can bump.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every mapping made, by name, in creation order. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private IKeyConflictContext context = KeyConflictContext.UNIVERSAL;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = this.defaultKey = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, type, keyCode, category);
        this.context = context;
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
        this(name, key.getType(), key.getValue(), category);
        this.context = context;
    }

    /** isDown */
    public boolean m_90857_() { return isDown; }
    /**
     * Returns the raw flag; Forge's isDown also requires the conflict context and key modifier to
     * be active.
     */
    public boolean isDown() { return m_90857_(); }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
    public boolean consumeClick() { return m_90859_(); }

    /** getName */
    public String m_90860_() { return name; }
    public String getName() { return name; }

    /** getCategory */
    public String m_90858_() { return category; }
    public String getCategory() { return category; }

    /** getDefaultKey */
    public InputConstants.Key m_90861_() { return defaultKey; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public IKeyConflictContext getKeyConflictContext() { return context; }
    public void setKeyConflictContext(IKeyConflictContext context) { this.context = context; }

    /** setDown */
    public void m_7249_(boolean down) { isDown = down; }
    public void setDown(boolean down) { m_7249_(down); }

    /** getTranslatedKeyMessage: the key's printed name. */
    public Component m_90863_() { return Component.m_237113_(keyName(key)); }
    /**
     * Gives a plain literal from keyName, where the game returns the key's translated display
     * name.
     */
    public Component getTranslatedKeyMessage() { return m_90863_(); }

    /** click: a press of this key code bumps every mapping bound to it. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.clickCount++;
    }

    /** set: holds or releases every mapping bound to the key. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.isDown = down;
    }

    /** releaseAll */
    public static void m_90854_() {
        for (KeyMapping m : ALL.values()) m.isDown = false;
    }

    // ---- start hooks ----

    /** Finds a mapping by its name ("key.patch.thread_dodge"), its last part ("thread_dodge") or its key name ("R"). */
    public static KeyMapping find(String what) {
        String w = what.toLowerCase(Locale.ROOT);
        for (KeyMapping m : ALL.values()) if (m.name.equalsIgnoreCase(what)) return m;
        for (KeyMapping m : ALL.values()) if (m.name.toLowerCase(Locale.ROOT).endsWith("." + w)) return m;
        for (KeyMapping m : ALL.values()) if (keyName(m.key).equalsIgnoreCase(what)) return m;
        return null;
    }

    /** One press as the player makes it: a click to consume, and the key held until {@link #m_90854_}. */
    public void press() {
        clickCount++;
        isDown = true;
    }

    public int clickCount() { return clickCount; }

    public static List<KeyMapping> all() { return new ArrayList<>(ALL.values()); }

    public static String keyName(InputConstants.Key key) {
        int v = key.getValue();
        if (key.getType() == InputConstants.Type.MOUSE) return "Button " + (v + 1);
        if ((v >= 'A' && v <= 'Z') || (v >= '0' && v <= '9')) return String.valueOf((char) v);
        return switch (v) {
            case 32 -> "Space";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            case 262 -> "Right Arrow";
            case 263 -> "Left Arrow";
            case 264 -> "Down Arrow";
            case 265 -> "Up Arrow";
            default -> key.getName();
        };
    }

    @Override
    public int compareTo(KeyMapping o) {
        // Orders by raw category and name strings; the game sorts categories by a fixed order and
        // names by their translated text.
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }

    @Override public String toString() { return name + "=" + keyName(key); }
}
