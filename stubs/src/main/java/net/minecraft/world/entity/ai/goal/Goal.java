// Stand-in for the host's Goal: one behaviour a mob's goal selector starts, ticks and stops.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean m_8036_() { return canUse(); }

    public boolean canContinueToUse() { return m_8036_(); }
    public boolean m_8045_() { return canContinueToUse(); }

    public boolean isInterruptable() { return true; }
    public boolean m_6767_() { return isInterruptable(); }

    public void start() {}
    public void m_8056_() { start(); }

    public void stop() {}
    public void m_8041_() { stop(); }

    public boolean requiresUpdateEveryTick() { return false; }

    public void tick() {}
    public void m_8037_() { tick(); }

    public void setFlags(EnumSet<Flag> set) { flags.clear(); flags.addAll(set); }
    public EnumSet<Flag> getFlags() { return flags; }

    /**
     * Returns ticks unchanged; the game halves them, rounding up, for goals not updated every
     * tick.
     */
    protected int adjustedTickDelay(int ticks) { return ticks; }
    protected static int reducedTickDelay(int ticks) { return ticks; }

    @Override
    public String toString() { return getClass().getSimpleName(); }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
