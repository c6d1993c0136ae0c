// Stand-in for the host's GoalSelector: goals by priority; each tick stops, starts and ticks them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override public boolean canUse() { return false; }
    });

    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {}

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void m_25352_(int priority, Goal goal) { addGoal(priority, goal); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (filter.test(w.getGoal())) {
                if (w.isRunning()) w.stop();
                availableGoals.remove(w);
            }
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
    }

    public void removeGoal(Goal goal) { removeAllGoals(g -> g == goal); }
    public void m_25363_(Goal goal) { removeGoal(goal); }

    /** One AI step: stop goals that can't go on, start the best usable ones, tick the running ones. */
    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && (goalContainsAnyFlags(w, disabledFlags) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());

        List<WrappedGoal> ordered = new ArrayList<>(availableGoals);
        // This stub sorts by priority. The game walks goals in the order they were added. There, a
        // lower-priority goal added first can start and then be stopped in the same tick by a
        // better one.
        ordered.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : ordered) {
            if (w.isRunning() || goalContainsAnyFlags(w, disabledFlags) || !goalCanBeReplacedForAllFlags(w) || !w.canUse())
                continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal old = lockedFlags.getOrDefault(flag, NO_GOAL);
                old.stop();
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        for (WrappedGoal w : availableGoals) if (w.isRunning()) w.tick();
    }
    public void m_25373_() { tick(); }

    private static boolean goalContainsAnyFlags(WrappedGoal w, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag f : w.getFlags()) if (flags.contains(f)) return true;
        return false;
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            if (!lockedFlags.getOrDefault(f, NO_GOAL).canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public Stream<WrappedGoal> getRunningGoals() { return availableGoals.stream().filter(WrappedGoal::isRunning); }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }
    public void setControlFlag(Goal.Flag flag, boolean on) { if (on) enableControlFlag(flag); else disableControlFlag(flag); }
}
