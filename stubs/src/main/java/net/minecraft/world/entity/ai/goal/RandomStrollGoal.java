// Stand-in for the host's RandomStrollGoal: now and then walks to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.mob = mob;
        this.speedModifier = speed;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.m_217043_().m_188503_(interval) != 0) return false;
        // The game picks a reachable nearby spot and fails when none is found; this stub always
        // takes a point 2 to 10 blocks off, at the mob's height.
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0;
        double dist = 2.0 + mob.m_217043_().m_188500_() * 8.0;
        wantedX = mob.m_20185_() + Math.cos(angle) * dist;
        wantedY = mob.m_20186_();
        wantedZ = mob.m_20189_() + Math.sin(angle) * dist;
        return true;
    }

    @Override
    public boolean canContinueToUse() { return !mob.m_21573_().m_26571_(); }

    @Override
    public void start() { mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier); }

    @Override
    public void stop() { mob.m_21573_().m_26573_(); }

    public void setInterval(int interval) { this.interval = interval; }
}
