// Stand-in for the host's PathNavigation: a straight line to a point or entity, walked at its speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private boolean active;
    private Entity targetEntity;
    private double targetX;
    private double targetY;
    private double targetZ;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * The game's navigation builds a path through the blocks and returns false when none is found;
     * this stub always returns true and goes in a straight line, with no check of what lies
     * between.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetX = x;
        targetY = y;
        targetZ = z;
        speedModifier = speed;
        active = true;
        return true;
    }
    public boolean m_26519_(double x, double y, double z, double speed) { return moveTo(x, y, z, speed); }

    public boolean moveTo(Entity entity, double speed) {
        if (entity == null) return false;
        moveTo(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        targetEntity = entity;
        return true;
    }
    public boolean m_5624_(Entity entity, double speed) { return moveTo(entity, speed); }

    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public void m_26517_(double speed) { setSpeedModifier(speed); }

    public boolean isDone() { return !active; }
    public boolean m_26571_() { return isDone(); }

    public boolean isInProgress() { return active; }
    public boolean m_26572_() { return isInProgress(); }

    public void stop() {
        active = false;
        targetEntity = null;
    }
    public void m_26573_() { stop(); }

    public double targetX() { return targetX; }
    public double targetY() { return targetY; }
    public double targetZ() { return targetZ; }

    /** Each mob AI step: done once close enough, else asks the move control for the next step. */
    public void tick() {
        if (!active) return;
        // In the game a path to an entity is built toward where it stood; this stub re-aims at the
        // entity's current position on each tick.
        if (targetEntity != null) {
            if (!targetEntity.m_6084_()) { stop(); return; }
            targetX = targetEntity.m_20185_();
            targetY = targetEntity.m_20186_();
            targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - mob.m_20185_();
        double dy = targetY - mob.m_20186_();
        double dz = targetZ - mob.m_20189_();
        double reach = targetEntity != null
                ? Math.max(0.5, (mob.m_20205_() + targetEntity.m_20205_()) / 2.0 + 0.25)
                : Math.max(0.5, mob.m_20205_() / 2.0);
        if (dx * dx + dz * dz <= reach * reach && Math.abs(dy) < 1.5) {
            stop();
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
            return;
        }
        if (targetEntity != null) {
            double h = Math.sqrt(dx * dx + dz * dz);
            double f = (h - reach) / h;
            mob.m_21566_().m_6849_(mob.m_20185_() + dx * f, targetY, mob.m_20189_() + dz * f, speedModifier);
        } else {
            mob.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
        }
    }
    public void m_7638_() { tick(); }
}
