/*
 * Remembers valuable items a player loses and later hands one back after they wake. Death drops
 * and tossed items are tagged with the player's UUID. When such an item expires while its owner is
 * online and worth() accepts it, a copy is appended to a list in the player's saved scenes tag,
 * and the oldest entry is dropped so the list stays at MAX. On waking, a once-a-day roll may
 * schedule a return in PENDING; the server tick later calls giveBack, which pops the oldest entry
 * or, with an empty list, builds the player's head. A server's PENDING entries are cleared when it
 * stops.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemExpireEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keepsakes: worthwhile items a player dropped on death or tossed are remembered when they despawn
 * (up to {@link #MAX}), and one of them may be returned shortly after the player wakes up.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class Keepsakes {
    /**
     * Tag key on an item entity that holds the UUID of the player who dropped or tossed it;
     * expired() removes it once the item has been stored.
     */
    public static final String OWNER = "patch_lost";
    /**
     * Key of the list of saved stacks in the player's scenes tag; entries are appended at the end
     * and taken from index 0, so index 0 is the oldest.
     */
    public static final String KEY = "hell_keep";
    /**
     * Flag in the scenes tag, set once the player's head has been given; it makes headDue() false
     * from then on.
     */
    public static final String HEAD = "hell_keep_head";
    // The day (plus one) that last offered a keepsake: at most one offer a day.
    public static final String DAY = "hell_keep_day";
    /**
     * Largest list size: expired() evicts the oldest entry to make room, while keep() refuses once
     * the list is this long.
     */
    public static final int MAX = 4;

    /**
     * Pending returns per server instance, compared by identity, each mapping a player UUID to the
     * server tick count at which the return is due; a new wake overwrites an earlier entry, so
     * each player has at most one.
     */
    private static final Map<MinecraftServer, Map<UUID, Long>> PENDING = new IdentityHashMap<>();

    private Keepsakes() {}

    private static CompoundTag data(Entity entity) {
        return entity.getPersistentData();
    }

    public static CompoundTag persistent(Entity entity) {
        return data(entity);
    }

    /**
     * Returns null when the entity carries no owner tag.
     */
    static UUID owner(Entity entity) {
        var tag = data(entity);
        return tag.m_128403_(OWNER) ? tag.m_128342_(OWNER) : null;
    }

    /**
     * Per-player tag held in UprisingSavedData; every write to it here is followed by m_77762_ on
     * the same saved data.
     */
    private static CompoundTag scenes(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    /**
     * Null or empty stacks are never worth keeping; otherwise passing any one of the checks below
     * is enough.
     */
    public static boolean worth(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41763_() || stack.m_41793_() || stack.m_41788_() || stack.m_41791_() != Rarity.COMMON) return true;
        if (stack.m_204117_(Tags.Items.GEMS) || stack.m_204117_(Tags.Items.INGOTS) || stack.m_204117_(Tags.Items.ORES)
                || stack.m_204117_(Tags.Items.STORAGE_BLOCKS)) return true;
        if (stack.m_150930_(Items.f_42584_) || stack.m_150930_(Items.f_42419_) || stack.m_150930_(Items.f_42792_)
                || stack.m_150930_(Items.f_42585_)) return true;
        if (stack.m_41720_() instanceof BlockItem block && block.m_40614_() instanceof ShulkerBoxBlock) return true;
        return false;
    }

    @SubscribeEvent
    public static void died(LivingDropsEvent event) {
        // Only player deaths are handled; every drop of that death gets the player's UUID, so any
        // of them can be remembered if it later expires.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (ItemEntity drop : event.getDrops()) data(drop).m_128362_(OWNER, player.m_20148_());
    }

    @SubscribeEvent
    public static void tossed(ItemTossEvent event) {
        // A server player's toss tags the item the same way a death drop is tagged.
        if (event.getPlayer() instanceof ServerPlayer player) data(event.getEntity()).m_128362_(OWNER, player.m_20148_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void expired(ItemExpireEvent event) {
        // Runs at lowest priority so other handlers can cancel the expiry first; a cancelled
        // expiry keeps the item in the world and nothing is stored.
        if (event.isCanceled() || !HellConfig.on(HellConfig.KEEPSAKES)) return;
        ItemEntity item = event.getEntity();
        if (item.m_9236_().f_46443_ || !data(item).m_128403_(OWNER) || item.m_20194_() == null) return;
        ServerPlayer player = item.m_20194_().m_6846_().m_11259_(data(item).m_128342_(OWNER));
        ItemStack stack = item.m_32055_();
        // The owner must be online at the moment of expiry; otherwise the item is lost without
        // being remembered.
        if (player == null || !worth(stack)) return;
        // Type 10 selects a list of compound tags. Example: with 4 entries stored, the loop
        // removes index 0 once, leaving 3, and the new copy brings it back to 4.
        ListTag pouch = scenes(player).m_128437_(KEY, 10);
        while (pouch.size() >= MAX) pouch.remove(0);
        pouch.add(stack.m_41777_().m_41739_(new CompoundTag()));
        // Writing the list back stores it even when the key was absent and the read returned a
        // new, detached list.
        scenes(player).m_128365_(KEY, pouch);
        UprisingSavedData.get(player.f_8924_).m_77762_();
        // Removing the owner tag stops a second expiry event for the same entity from storing it
        // twice.
        data(item).m_128473_(OWNER);
    }

    /** Stores a copy of a worthwhile stack among the player's keepsakes, unless they are full. */
    public static boolean keep(ServerPlayer player, ItemStack stack) {
        if (!HellConfig.on(HellConfig.KEEPSAKES) || !worth(stack)) return false;
        ListTag pouch = scenes(player).m_128437_(KEY, 10);
        // Unlike expired(), a full list is left untouched, and false tells the caller nothing was
        // stored.
        if (pouch.size() >= MAX) return false;
        pouch.add(stack.m_41777_().m_41739_(new CompoundTag()));
        scenes(player).m_128365_(KEY, pouch);
        UprisingSavedData.get(player.f_8924_).m_77762_();
        return true;
    }

    public static int kept(ServerPlayer player) {
        return scenes(player).m_128437_(KEY, 10).size();
    }

    @SubscribeEvent
    public static void woke(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_5833_() || !HellConfig.on(HellConfig.KEEPSAKES)) return;
        // At most once per game day, and only on a 60% roll.
        long day = player.f_8924_.m_129783_().m_46468_() / 24000L;
        if (scenes(player).m_128454_(DAY) == day + 1) return;
        // The roll gives 0 to 99, and only 0 to 59 continue, which is a 60% chance.
        if (player.m_217043_().m_188503_(100) >= 60) return;
        // With an empty pouch, the player's head may be offered instead.
        boolean canOffer = kept(player) > 0 || headDue(player) && player.m_217043_().m_188503_(100) < 30;
        if (!canOffer) return;
        // The day is used up here, before delivery, so a return that is later dropped still counts
        // as today's offer.
        scenes(player).m_128356_(DAY, day + 1);
        UprisingSavedData.get(player.f_8924_).m_77762_();
        // The keepsake returns a few seconds after waking, not instantly.
        PENDING.computeIfAbsent(player.f_8924_, server -> new HashMap<>())
                .put(player.m_20148_(), player.f_8924_.m_129921_() + 50L);
    }

    private static boolean headDue(ServerPlayer player) {
        // The head is due only when its option is on, it has not been given before, and
        // Tally.level reports at least 5.
        return HellConfig.on(HellConfig.KEEPSAKE_HEAD) && !scenes(player).m_128471_(HEAD)
                && Tally.level(player) >= 5;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each due entry is checked once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        Map<UUID, Long> due = PENDING.get(event.getServer());
        if (due == null || due.isEmpty()) return;
        int now = event.getServer().m_129921_();
        Iterator<Map.Entry<UUID, Long>> iterator = due.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // Example: a wake at tick 1000 schedules 1050, and the entry waits until the tick
            // count reaches 1050.
            if (now < entry.getValue()) continue;
            // The entry is removed before the player checks, so a player who is missing or fails
            // either check loses this return instead of having it retried.
            iterator.remove();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player != null && player.m_6084_() && !player.m_5803_()) giveBack(player, false);
        }
    }

    /**
     * Drops the oldest keepsake in front of the player, or their own head when the pouch is empty and
     * the head is forced or due. Returns false when nothing was given.
     */
    public static boolean giveBack(ServerPlayer player, boolean forced) {
        ListTag pouch = scenes(player).m_128437_(KEY, 10);
        ItemStack stack = ItemStack.f_41583_;
        boolean head = false;
        if (!pouch.isEmpty()) {
            // Index 0 is the oldest entry, so returns come back in the order the items were
            // stored.
            stack = ItemStack.m_41712_(pouch.m_128728_(0));
            pouch.remove(0);
            scenes(player).m_128365_(KEY, pouch);
        }
        // With an empty pouch, the player's own head becomes the gift.
        if (stack.m_41619_() && (forced || headDue(player))) {
            stack = new ItemStack(Items.f_42680_);
            stack.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), player.m_36316_()));
            scenes(player).m_128379_(HEAD, true);
            head = true;
        }
        UprisingSavedData.get(player.f_8924_).m_77762_();
        if (stack.m_41619_()) return false;
        // Flattens the vector to the horizontal plane; a near-zero result spawns the drop at the
        // player's position instead of 1.2 blocks ahead.
        Vec3 view = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        Vec3 place = view.m_82556_() < 1.0E-4 ? player.m_20182_() : player.m_20182_().m_82549_(view.m_82541_().m_82490_(1.2));
        // Spawned 0.3 above the player's y with a small upward motion of 0.05.
        ItemEntity drop = new ItemEntity(player.m_284548_(), place.f_82479_, player.m_20186_() + 0.3, place.f_82481_, stack, 0, 0.05, 0);
        drop.m_32010_(30);
        player.m_284548_().m_7967_(drop);
        player.m_6330_(SoundEvents.f_12019_, SoundSource.PLAYERS, 0.35F, 0.55F);
        // A regular return picks one of three line keys, ending in 0, 1 or 2.
        Component line = Component.m_237115_(head ? "patch.hell.keep.head"
                : "patch.hell.keep.return." + player.m_217043_().m_188503_(3));
        // While the twin is active, the line is whispered through it instead of shown on the action bar.
        if (GlitchConfig.on(GlitchConfig.TWIN)) TwinDeal.whisper(player, line);
        else player.m_5661_(line.m_6881_().m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        return true;
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops this server's pending returns, so scheduled gifts do not carry past a stop.
        PENDING.remove(event.getServer());
    }
}
