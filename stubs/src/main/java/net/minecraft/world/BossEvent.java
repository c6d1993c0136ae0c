// Stand-in for the host's BossEvent: a boss bar: name, progress, colour, style and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen, playBossMusic, createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id; this.name = name; this.color = color; this.overlay = overlay;
    }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public BossBarColor getColor() { return color; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossBarOverlay getOverlay() { return overlay; }
    public void setOverlay(BossBarOverlay overlay) { this.overlay = overlay; }
    public boolean shouldDarkenScreen() { return darkenScreen; }
    public BossEvent setDarkenScreen(boolean b) { darkenScreen = b; return this; }
    public boolean shouldPlayBossMusic() { return playBossMusic; }
    public BossEvent setPlayBossMusic(boolean b) { playBossMusic = b; return this; }
    public boolean shouldCreateWorldFog() { return createWorldFog; }
    public BossEvent setCreateWorldFog(boolean b) { createWorldFog = b; return this; }

    public UUID m_18860_() { return getId(); }
    public Component m_18861_() { return getName(); }
    public void m_6456_(Component name) { setName(name); }
    public float m_142717_() { return getProgress(); }
    public void m_142711_(float progress) { setProgress(progress); }
    public BossBarColor m_18862_() { return getColor(); }
    public void m_6451_(BossBarColor color) { setColor(color); }
    public BossBarOverlay m_18863_() { return getOverlay(); }
    public void m_5648_(BossBarOverlay overlay) { setOverlay(overlay); }
    public boolean m_18864_() { return shouldDarkenScreen(); }
    public BossEvent m_7003_(boolean b) { return setDarkenScreen(b); }
    public boolean m_18865_() { return shouldPlayBossMusic(); }
    public BossEvent m_7005_(boolean b) { return setPlayBossMusic(b); }
    public boolean m_18866_() { return shouldCreateWorldFog(); }
    public BossEvent m_7006_(boolean b) { return setCreateWorldFog(b); }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
