/*
 * Plays one short full-screen overlay at a time, picked from five looks by trigger. trigger stores
 * the effect, the shake flag and the length, the END-phase tick counts ticks down to zero, and the
 * GUI handler draws while ticks is positive. A new trigger replaces whatever is playing, and a
 * null mc.f_91073_ clears it.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.ComfortConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short full-screen overlay animations.
 * The caller supplies only a type and duration; rendering remains local.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientHorror {
    private static int ticks;
    private static int total;
    private static int fresh;
    private static int effect;
    private static boolean shaking;

    public static void trigger(int type, int duration, boolean shake) {
        if (!ComfortConfig.OVERLAYS.get()) return;
        // floorMod keeps the effect in 0..4 even for negative types, so -1 selects effect 4.
        effect = Math.floorMod(type, 5);
        shaking = shake;
        // Duration is clamped to 1..100 ticks; nothing is stored at all when overlays are off.
        total = Math.min(100, Math.max(1, duration));
        ticks = total;
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { fresh = ticks = 0; return; }
        if (ticks > 0) ticks--;
    }

    @SubscribeEvent public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing draws without a player, with mc.f_91066_.f_92062_ set, or while mc.f_91080_ is
        // non-null. ticks still counts down in the meantime.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        if (ticks > 0 && ComfortConfig.OVERLAYS.get()) {
            // The overlay fades in over the first 8 ticks and out over the last 12. With total 40,
            // lifetime is 0.5 at ticks 36 and again at ticks 6, and 1 in between.
            float lifetime = Math.min(1f, Math.min((total - ticks) / 8f, ticks / 12f));
            int alpha = (int)(lifetime * ComfortConfig.INTENSITY.get() * 255);
            // When shaking, every third tick shifts the drawing by ticks % 7 - 3, a value in
            // -3..3.
            int shake = shaking && ticks % 3 == 0 ? ticks % 7 - 3 : 0;
            if (effect == 1) {
                int bar = (int)(h * .34f * lifetime);
                g.m_280509_(0,0,w,bar,alpha << 24); g.m_280509_(0,h-bar,w,h,alpha << 24);
            } else if (effect == 2) {
                // Alpha pulses between 10% and 100% of the faded alpha.
                int pulse = (int)(alpha * (.55 + .45 * Math.sin(ticks * .7)));
                g.m_280509_(0,0,w,h,pulse << 24 | 0x520006);
            } else if (effect == 3) {
                for (int i = 0; i < 9; i++) {
                    // Nine stripes shift 11 px per tick and wrap around the screen height. Their
                    // alpha falls from 9/12 to 1/12 of alpha.
                    int y = Math.floorMod(i * 47 + ticks * 11, h), rh = 2 + Math.floorMod(i * 13 + ticks, 8);
                    int band = alpha * (9 - i) / 12;
                    g.m_280509_(shake, y, w + shake, Math.min(h,y+rh),
                            band << 24 | (i % 2 == 0 ? 0x00D8E6DF : 0x0017030A));
                }
            } else if (effect == 4) {
                // A dark frame closes in. The clear window shrinks from 52% of the width by 54% of
                // the height at lifetime 0 to 30% by 29% at lifetime 1, and it is drawn as four
                // bands around that window.
                int oh = (int)(h * (.54 - .25 * lifetime)), ow = (int)(w * (.52 - .22 * lifetime));
                int x = (w-ow)/2 + shake, y = (h-oh)/2; int c = Math.min(235, alpha + 45) << 24;
                g.m_280509_(0,0,w,y,c); g.m_280509_(0,y,x,y+oh,c); g.m_280509_(x+ow,y,w,y+oh,c); g.m_280509_(0,y+oh,w,h,c);
            } else {
                // The default look is 12 nested 3 px frames, 36 px deep in total, fading from full
                // alpha at the edge to 1/12 at the innermost frame.
                for (int i = 0; i < 12; i++) {
                    int a = alpha * (12 - i) / 12;
                    int c = a << 24, t = 3;
                    g.m_280509_(i*t, i*t, w-i*t, i*t+t, c); g.m_280509_(i*t, h-i*t-t, w-i*t, h-i*t, c);
                    g.m_280509_(i*t, i*t, i*t+t, h-i*t, c); g.m_280509_(w-i*t-t, i*t, w-i*t, h-i*t, c);
                }
            }
        }

    }
}
