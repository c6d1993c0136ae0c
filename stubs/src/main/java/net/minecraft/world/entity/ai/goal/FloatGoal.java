// Stand-in for the host's FloatGoal: keeps a mob afloat in water or lava.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() { return mob.m_20069_() || mob.m_20077_(); }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        Vec3 v = mob.m_20184_();
        if (v.f_82480_ < 0.04) mob.m_20334_(v.f_82479_, 0.04, v.f_82481_);
    }
}
