/*
 * Keeps a wayfinder with every server player. ensure() adds one when neither the main slots nor
 * the offhand hold it, and runs on login, on respawn and every 200 ticks. The item is removed from
 * death drops, and a toss is cancelled with the stack put back, so it keeps returning.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="uprising")
public final class WayfinderEvents {
    private static boolean has(ServerPlayer p) {
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(Content.WAYFINDER.get())) return true;
        for (ItemStack s : p.m_150109_().f_35976_) if (s.m_150930_(Content.WAYFINDER.get())) return true;
        return false;
    }
    public static void ensure(ServerPlayer p) { if (!has(p)) p.m_150109_().m_36054_(new ItemStack(Content.WAYFINDER.get())); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer p) ensure(p); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { if (e.getEntity() instanceof ServerPlayer p) ensure(p); }
    /**
     * Checked only at the end phase, on a live player, when its own tick count is a multiple of
     * 200.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p&&p.m_6084_()&&p.f_19797_%200==0)ensure(p); }
    /**
     * Removing it from death drops leaves respawn to give back a fresh one.
     */
    @SubscribeEvent public static void drops(LivingDropsEvent e) { if (e.getEntity() instanceof ServerPlayer) e.getDrops().removeIf(i -> i.m_32055_().m_150930_(Content.WAYFINDER.get())); }
    /**
     * The tossed stack is added back, so cancelling the toss does not lose the item.
     */
    @SubscribeEvent public static void toss(ItemTossEvent e) { if (e.getEntity().m_32055_().m_150930_(Content.WAYFINDER.get())) { e.setCanceled(true); e.getPlayer().m_150109_().m_36054_(e.getEntity().m_32055_()); } }
}
