// Stand-in for the host's Animal: a breedable creature (love timer, food check).
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * In the game the base animal counts wheat as food; this stub counts nothing, so only
     * subclasses that override it can be fed.
     */
    public boolean isFood(ItemStack stack) { return false; }

    public boolean isInLove() { return inLove > 0; }
    public int getInLoveTime() { return inLove; }
    public void setInLoveTime(int ticks) { inLove = ticks; }

    public void setInLove(Player player) {
        inLove = 600;
        if (player != null) loveCause = player.m_20148_();
    }

    public UUID loveCause() { return loveCause; }
    public void resetLove() { inLove = 0; }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) { return false; }

    /** Feeding: its food puts a grown animal in love, using one item unless the player builds instantly. */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The game also lets food speed up a baby's growth; here a fed baby just falls through to
        // the super call.
        if (!isFood(stack) || getAge() != 0 || isInLove()) return super.mobInteract(player, hand);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        setInLove(player);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inLove > 0) inLove--;
        // Two grown animals of a kind in love within 8 blocks of each other make a child.
        if (inLove > 0 && getAge() == 0 && m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
            for (Animal mate : level.getEntitiesOfClass(Animal.class, m_20191_().m_82400_(8.0), a -> canMate(a) && a.getAge() == 0)) {
                spawnChildFromBreeding(level, mate);
                break;
            }
    }

    /** The child of this animal and its mate; Forge's BabyEntitySpawnEvent may cancel or replace it. */
    public void spawnChildFromBreeding(net.minecraft.server.level.ServerLevel level, Animal mate) {
        net.minecraft.world.entity.Entity made = m_6095_().m_20615_(level);
        AgeableMob child = made instanceof AgeableMob a ? a : null;
        UUID cause = loveCause != null ? loveCause : mate.loveCause();
        Player player = cause == null ? null : level.m_46003_(cause);
        net.minecraftforge.event.entity.living.BabyEntitySpawnEvent event = new net.minecraftforge.event.entity.living.BabyEntitySpawnEvent(this, mate, child, player);
        boolean cancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        setAge(6000); mate.setAge(6000);
        resetLove(); mate.resetLove();
        child = event.getChild();
        if (cancelled || child == null) return;
        child.setBaby(true);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
        // The game also drops experience and awards the player a breeding stat; this stub does
        // neither.
        level.m_7967_(child);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("InLove", inLove);
        if (loveCause != null) tag.m_128362_("LoveCause", loveCause);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inLove = tag.m_128451_("InLove");
        loveCause = tag.m_128403_("LoveCause") ? tag.m_128342_("LoveCause") : null;
    }
}
