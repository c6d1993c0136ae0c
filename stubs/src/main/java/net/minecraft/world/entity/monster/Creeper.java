// Stand-in for the host's Creeper: a monster that can be ignited (fuse counted, no blast here).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean ignited;
    private int swell;
    private int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
    }

    public void ignite() { ignited = true; }
    public boolean isIgnited() { return ignited; }
    public int getSwell() { return swell; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Swell halts at maxSwell here; the game's creeper explodes when swell reaches it.
        if (ignited && m_6084_() && swell < maxSwell) swell++;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike the game, ExplosionRadius and powered are not saved.
        tag.m_128376_("Fuse", (short) maxSwell);
        tag.m_128379_("ignited", ignited);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Fuse")) maxSwell = tag.m_128448_("Fuse");
        ignited = tag.m_128471_("ignited");
    }
}
