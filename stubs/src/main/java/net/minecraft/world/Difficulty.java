// Stand-in for the host's Difficulty: peaceful, easy, normal or hard.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public enum Difficulty {
    PEACEFUL(0, "peaceful"), EASY(1, "easy"), NORMAL(2, "normal"), HARD(3, "hard");

    private final int id;
    private final String key;
    Difficulty(int id, String key) { this.id = id; this.key = key; }

    public int getId() { return id; }
    public String getKey() { return key; }
    public Component getDisplayName() { return Component.translatable("options.difficulty." + key); }
    public static Difficulty byId(int id) { return values()[Math.floorMod(id, 4)]; }
    public static Difficulty byName(String name) { for (Difficulty d : values()) if (d.key.equals(name)) return d; return null; }

    public int m_19028_() { return getId(); }
    public String m_19036_() { return getKey(); }
    public Component m_19033_() { return getDisplayName(); }
    public static Difficulty m_19029_(int id) { return byId(id); }
}
