/*
 * A login sets a pending flag and a logout clears it; at the end of each client tick the hook
 * checks the flag and the four client conditions, and opens the screen the first time they all
 * hold.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Opens the warning screen once after each login, as soon as no other screen or overlay is shown. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldWarningHook {
    /**
     * A logout before the screen opens cancels it.
     */
    private static boolean pending;
    @SubscribeEvent public static void login(ClientPlayerNetworkEvent.LoggingIn e) { pending = true; }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { pending = false; }
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        // Handling only the END phase runs the check at most once per tick.
        if (e.phase != TickEvent.Phase.END || !pending) return; Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91080_ == null && mc.m_91265_() == null) {
            // Cleared first, so later ticks do not open the screen again.
            pending = false; mc.m_91152_(new WorldWarningScreen());
        }
    }
}
