// Stand-in for the host's MeleeAttackGoal: walks straight at the target and hits it when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speed;
        this.followingTargetEvenIfNotSeen = followEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.m_5448_();
        // The game's goal also needs a path to the target, or the target already in reach, and
        // rechecks at most once a second; this stub only checks the target.
        return target != null && target.m_6084_();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // Unlike the game's goal, this does not stop for a target outside the mob's restricted
        // area or for a player in creative or spectator mode.
        return followingTargetEvenIfNotSeen || !mob.m_21573_().m_26571_();
    }

    @Override
    public void start() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speedModifier);
        mob.setAggressive(true);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.m_21573_().m_26573_();
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--ticksUntilNextPathRecalculation <= 0) {
            ticksUntilNextPathRecalculation = 4 + mob.m_217043_().m_188503_(7);
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        checkAndPerformAttack(target, mob.m_20280_(target));
    }

    protected void checkAndPerformAttack(LivingEntity target, double distSq) {
        if (distSq <= getAttackReachSqr(target) && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
        }
    }

    protected double getAttackReachSqr(LivingEntity target) {
        return mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + target.m_20205_();
    }

    protected int getTicksUntilNextAttack() { return ticksUntilNextAttack; }
}
