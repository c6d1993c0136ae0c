// Stand-in for the host's GameType: survival, creative, adventure or spectator.
package net.minecraft.world.level;

import java.util.Locale;
import net.minecraft.network.chat.Component;

/**
 * Game modes with their ids and names; an unknown id or name gives survival, and the ability flags
 * set here match Minecraft's for each mode.
 */
public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;
    GameType(int id, String name) { this.id = id; this.name = name; }

    public int getId() { return id; }
    public String getName() { return name; }
    public Component getLongDisplayName() { return Component.translatable("gameMode." + name); }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public static GameType byId(int id) { for (GameType t : values()) if (t.id == id) return t; return SURVIVAL; }
    public static GameType byName(String name) {
        for (GameType t : values()) if (t.name.equals(name.toLowerCase(Locale.ROOT))) return t;
        return SURVIVAL;
    }

    public void updatePlayerAbilities(net.minecraft.world.entity.player.Abilities a) {
        a.mayfly = this == CREATIVE || this == SPECTATOR;
        if (!a.mayfly) a.flying = false;
        a.instabuild = this == CREATIVE;
        a.invulnerable = this == CREATIVE || this == SPECTATOR;
        if (this == SPECTATOR) a.flying = true;
        a.mayBuild = !isBlockPlacingRestricted();
    }
    public void m_46398_(net.minecraft.world.entity.player.Abilities a) { updatePlayerAbilities(a); }
    public int m_46392_() { return getId(); }
    public String m_46405_() { return getName(); }
    public boolean m_46407_() { return isCreative(); }
    public boolean m_46408_() { return isSurvival(); }
    public boolean m_46409_() { return isBlockPlacingRestricted(); }
    public static GameType m_46393_(int id) { return byId(id); }
}
