// Stand-in for the host's LightningBolt: a bolt that lives a few ticks, possibly only for show.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void m_20874_(boolean visualOnly) { setVisualOnly(visualOnly); }

    public boolean isVisualOnly() { return visualOnly; }

    public void setCause(ServerPlayer cause) { this.cause = cause; }
    public void m_20879_(ServerPlayer cause) { setCause(cause); }

    public ServerPlayer getCause() { return cause; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only counts down; the game's bolt also thunders and, unless visual only, sets fire and
        // strikes entities.
        if (--life < 0) m_146870_();
    }

    protected void m_8097_() {}
    protected void m_7380_(CompoundTag tag) {}
    protected void m_7378_(CompoundTag tag) {}
}
