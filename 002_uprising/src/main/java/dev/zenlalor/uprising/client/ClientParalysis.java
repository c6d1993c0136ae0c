/*
 * Mirrors a paralysis state set through state and draws it over the HUD. While active, the
 * END-phase tick polls mc.f_91066_.f_92095_.m_90857_() and sends an EyesPacket only when that
 * value changes; sent remembers the last reported value. The GUI handler draws one of two views.
 * When eyes are reported closed it shows a near-opaque black screen; otherwise it shows a
 * translucent frame. Both views add a progress bar and a delayed hint.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.network.EyesPacket;
import dev.zenlalor.uprising.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the paralysis state: overlay, progress bar and the eyes-closed key. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientParalysis {
    private static boolean active;
    private static boolean covered;
    private static int progress;
    private static int ticks;
    private static boolean sent;

    public static void state(boolean running, boolean eyesClosed, int percent, int elapsedTicks) {
        active = running;
        covered = eyesClosed;
        progress = Math.max(0, Math.min(100, percent));
        ticks = elapsedTicks;
        // Clearing sent when the state stops means a value still true at the start of the next run
        // is reported again.
        if (!running) sent = false;
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world drops the state without sending anything.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { active = sent = false; return; }
        if (!active) return;
        boolean closed = mc.f_91066_.f_92095_.m_90857_();
        if (closed != sent) {
            sent = closed;
            ModNetwork.CHANNEL.sendToServer(new EyesPacket(closed));
        }
    }

    @SubscribeEvent public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!active || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        if (covered) g.m_280509_(0,0,w,h,0xF0000000);
        else {
            // The bars are at least 36 px tall and the side panels at least 48 px wide, growing to
            // an eighth of the height and a seventh of the width.
            int bar = Math.max(36, h / 8);
            int base = 0x7A000000;
            g.m_280509_(0,0,w,bar,base); g.m_280509_(0,h-bar,w,h,base);
            int side = Math.max(48, w / 7);
            g.m_280509_(0,0,side,h,base); g.m_280509_(w-side,0,w,h,base);
            g.m_280509_(0,0,w,2,0x66000000); g.m_280509_(0,h-2,w,h,0x66000000);
        }

        int bw = 140, bx = (w - bw) / 2, by = h - 34;
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 7, 0xC0000000);
        // The fill width scales with progress: at 50, the 140 px bar fills 70 px.
        g.m_280509_(bx, by, bx + bw * progress / 100, by + 6, 0xFFB03A3A);
        // The hint appears only after 120 elapsed ticks and only while progress is below 100.
        if (ticks > 120 && progress < 100) {
            Component hint = Component.m_237115_("patch.paralysis.hint");
            g.m_280653_(mc.f_91062_, hint, w / 2, h - 52, 0xB8B0A8);
        }
    }
}
