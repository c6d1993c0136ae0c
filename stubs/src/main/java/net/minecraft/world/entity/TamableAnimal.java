// Stand-in for the host's TamableAnimal: an animal with an owner and a sitting order.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private boolean orderedToSit;
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }
    public boolean m_21824_() { return isTame(); }

    public void setTame(boolean tame) { this.tame = tame; }

    public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(UUID owner) { this.owner = owner; }

    public void tame(net.minecraft.world.entity.player.Player player) {
        // Unlike the game, this stub does not fire the tame-animal advancement trigger when the
        // player is a server player.
        setTame(true);
        setOwnerUUID(player.m_20148_());
    }

    public LivingEntity getOwner() {
        return owner == null ? null : m_9236_().m_46003_(owner);
    }

    public boolean isOwnedBy(LivingEntity entity) { return owner != null && owner.equals(entity.m_20148_()); }

    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { orderedToSit = sit; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        tame = owner != null;
        orderedToSit = tag.m_128471_("Sitting");
    }
}
