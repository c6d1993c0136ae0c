// Stand-in for the host's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private String[][] requirements = new String[0][];
    private final Set<String> obtained = new LinkedHashSet<>();

    public void update(String[][] requirements) { this.requirements = requirements == null ? new String[0][] : requirements; }
    public void m_8198_(java.util.Map<String, ?> criteria, String[][] requirements) { update(requirements); }

    /** Done when every requirement group has at least one obtained criterion. */
    public boolean isDone() {
        // With no requirements, any obtained criterion counts as done here; the game reports
        // false.
        if (requirements.length == 0) return !obtained.isEmpty();
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) if (obtained.contains(c)) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }
    public boolean m_8193_() { return isDone(); }
    public boolean hasProgress() { return !obtained.isEmpty(); }
    public boolean m_8206_() { return hasProgress(); }
    /**
     * Any name is granted here, not just the advancement's own criteria.
     */
    public boolean grantProgress(String criterion) { return obtained.add(criterion); }
    public boolean m_8196_(String criterion) { return grantProgress(criterion); }
    public boolean revokeProgress(String criterion) { return obtained.remove(criterion); }
    public boolean m_8209_(String criterion) { return revokeProgress(criterion); }
    public Iterable<String> getCompletedCriteria() { return obtained; }
    public Iterable<String> m_8219_() { return getCompletedCriteria(); }
}
