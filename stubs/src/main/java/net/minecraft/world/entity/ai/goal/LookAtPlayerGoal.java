// Stand-in for the host's LookAtPlayerGoal: now and then looks at the nearest such entity in range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * For players the game's goal also skips a player riding together with the mob; this stub's search
 * has no such check.
 */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected final float probability;
    protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance) {
        this(mob, type, distance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance, float probability) {
        this.mob = mob;
        this.lookAtType = type;
        this.lookDistance = distance;
        this.probability = probability;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.m_217043_().m_188501_() >= probability) return false;
        if (mob.m_5448_() != null) lookAt = mob.m_5448_();
        else lookAt = nearest();
        return lookAt != null;
    }

    private Entity nearest() {
        Entity best = null;
        double bestD = lookDistance * (double) lookDistance;
        for (LivingEntity e : mob.m_9236_().m_45976_(lookAtType, mob.m_20191_().m_82400_(lookDistance))) {
            if (e == mob || !e.m_6084_()) continue;
            double d = mob.m_20280_(e);
            if (d <= bestD) { bestD = d; best = e; }
        }
        return best;
    }

    @Override
    public boolean canContinueToUse() {
        if (lookAt == null || !lookAt.m_6084_()) return false;
        if (mob.m_20280_(lookAt) > lookDistance * (double) lookDistance) return false;
        return lookTime > 0;
    }

    @Override
    public void start() { lookTime = 40 + mob.m_217043_().m_188503_(40); }

    @Override
    public void stop() { lookAt = null; }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.m_6084_()) {
            mob.m_21563_().m_24950_(lookAt.m_20185_(), lookAt.m_20188_(), lookAt.m_20189_(), 10.0F, 40.0F);
            lookTime--;
        }
    }
}
