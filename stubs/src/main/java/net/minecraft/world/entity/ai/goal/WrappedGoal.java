// Stand-in for the host's WrappedGoal: a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return isInterruptable() && other.getPriority() < getPriority();
    }

    @Override public boolean canUse() { return goal.m_8036_(); }
    @Override public boolean canContinueToUse() { return goal.m_8045_(); }
    @Override public boolean isInterruptable() { return goal.m_6767_(); }

    @Override
    public void start() {
        if (!running) { running = true; goal.m_8056_(); }
    }

    @Override
    public void stop() {
        if (running) { running = false; goal.m_8041_(); }
    }

    /**
     * Unlike the game's wrapper, this stub does not pass requiresUpdateEveryTick or setFlags
     * through to the wrapped goal.
     */
    @Override public void tick() { goal.m_8037_(); }
    @Override public EnumSet<Flag> getFlags() { return goal.getFlags(); }

    public boolean isRunning() { return running; }
    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }

    @Override public boolean equals(Object o) { return this == o || o instanceof WrappedGoal w && goal.equals(w.goal); }
    @Override public int hashCode() { return goal.hashCode(); }
}
