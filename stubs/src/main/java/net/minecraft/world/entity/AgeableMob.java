// Stand-in for the host's AgeableMob: a mob with an age; negative means baby.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }

    public boolean isBaby() { return age < 0; }
    public boolean m_6162_() { return isBaby(); }

    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }

    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_6084_()) {
            // Ages toward zero without the game's ageBoundaryReached call when a baby becomes an
            // adult.
            if (age < 0) age++;
            else if (age > 0) age--;
        }
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }
}
