// Stand-in for the host's ItemEntity: an item stack lying in the world, with pick-up delay and age.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        // Forge sets lifespan from the item's own entity lifespan here; this stub keeps 6000 for
        // every item.
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public ItemStack m_32055_() { return getItem(); }

    public void setItem(ItemStack stack) { item = stack; }
    public void m_32045_(ItemStack stack) { setItem(stack); }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void m_32010_(int ticks) { setPickUpDelay(ticks); }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setNeverPickUp() { pickupDelay = INFINITE_PICKUP_DELAY; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    public void setUnlimitedLifetime() { age = INFINITE_LIFETIME; }
    public void m_149678_() { setUnlimitedLifetime(); }

    public void setExtendedLifetime() { age = -6000; }
    public int getAge() { return age; }

    public UUID getThrower() { return thrower; }
    public void setThrower(UUID thrower) { this.thrower = thrower; }
    public void setTarget(UUID target) { this.target = target; }
    public UUID getTarget() { return target; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (age != INFINITE_LIFETIME) age++;
        if (!m_9236_().f_46443_ && age >= lifespan) {
            // Forge asks ItemExpireEvent first: a cancelled expiry adds its extra life instead of removing the item.
            net.minecraftforge.event.entity.item.ItemExpireEvent expire = new net.minecraftforge.event.entity.item.ItemExpireEvent(this, 6000);
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(expire)) lifespan += expire.getExtraLife();
            else m_146870_();
        }
    }

    /** A player touching the item picks it up once the delay is over (into their inventory). */
    public void m_6123_(Player player) {
        // Forge first posts the cancellable EntityItemPickupEvent, which can deny or allow the
        // pick-up; this stub skips it, and plays no pick-up animation and awards no stat.
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        // In the game anyone may take an owned item in its last 200 ticks of lifespan; this stub
        // lets only the owner take it.
        if (target != null && !target.equals(player.m_20148_())) return;
        int before = item.m_41613_();
        ItemStack copy = item.m_41777_();
        player.m_150109_().m_36054_(item);
        if (item.m_41619_() || item.m_41613_() < before) {
            // Forge tells of the pick-up with the part that was taken.
            copy.m_41764_(before - item.m_41613_());
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.ItemPickupEvent(player, this, copy));
            if (item.m_41619_()) m_146870_();
        }
    }

    protected void m_8097_() {}

    protected void m_7380_(CompoundTag tag) {
        // The game saves the item's remaining health here, which damage lowers; this stub has none
        // and always writes 5.
        tag.m_128376_("Health", (short) 5);
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (target != null) tag.m_128362_("Owner", target);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        target = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        setItem(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (item.m_41619_()) m_146870_();
    }
}
