/*
 * Keeps the client-side state of a timed chase and turns it into fog, camera sway, sprint
 * suppression and HUD effects. sync sets the state from incoming counts: -1 starts a preparing
 * phase, a positive count starts or updates the countdown, and zero or less ends it. The END-phase
 * tick advances age and counts remaining down. It times out either phase when syncs stop, and it
 * clears everything when mc.f_91073_ or mc.f_91074_ is missing. The fog, camera and GUI handlers
 * only read the shared static fields, keying their look off age and off progress p = 1 - remaining
 * / total.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ChasePresentation;
import dev.zenlalor.uprising.content.ComfortConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientChaseEffect {
    private static final ResourceLocation EYES =
            Uprising.id("textures/gui/chase_echo.png");
    private static int remaining;
    private static int age;
    /**
     * Counts ticks since the last sync and is reset by every sync, so it ends the effect when
     * updates stop arriving.
     */
    private static int stale;
    /**
     * Holds the length of the current chase and serves as the denominator for progress. It is
     * clamped to 1..1200, so the division never hits zero.
     */
    private static int total = 12 * 50;
    private static boolean preparing;

    public static void sync(int count) {
        if (count == -1) {
            preparing = true;
            stale = age = remaining = 0; return;
        }
        if (count <= 0) { preparing = false; stale = age = remaining = 0; return; }
        // total is chosen only when no chase is running, so later syncs cannot stretch it. For
        // example, sync(600) on a fresh start gives total 600, and a later sync(700) still leaves
        // remaining at 600.
        if (remaining <= 0) { age = 0; total = Math.max(1, Math.min(1200, count)); }
        preparing = false;
        stale = 0;
        remaining = Math.min(total, count);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            preparing = false;
            stale = age = remaining = 0;
            return;
        }
        if (!mc.m_91104_() && preparing) {
            age++;
            // If no sync arrives for more than 240 ticks, preparing is dropped without starting a
            // chase.
            if (++stale > 240) { preparing = false; stale = age = 0; }
            return;
        }
        if (remaining <= 0 || mc.m_91104_()) return;
        age++;
        // The floor of 1 keeps the chase alive until a sync of zero or the stale timeout ends it,
        // so the timer never shows 00:00.
        remaining = Math.max(1, remaining - 1);
        // no sprinting while the chase runs
        mc.f_91074_.m_6858_(false);
        // If no sync arrives for more than 200 ticks, the chase ends outright.
        if (++stale > 200) { stale = age = remaining = 0; }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fog(ViewportEvent.ComputeFogColor e) {
        if (preparing) {
            // k falls from 1 at age 0 to a floor of 0.025 at age 35, fading the fog colour almost
            // to black.
            float k = Math.max(.025f, 1 - Math.min(1, age / 35f));
            e.setRed(e.getRed() * k); e.setGreen(e.getGreen() * k); e.setBlue(e.getBlue() * k); return;
        }
        if (remaining <= 0 || !ComfortConfig.OVERLAYS.get()) return;
        // k ramps fog colour back in over 90 ticks. Meanwhile cue grows from 0.10 to 0.20 with
        // progress, adding red and taking away green and blue.
        float k = Math.min(1, age / 90f);
        float cue = .10f + .10f * (1 - remaining / (float) total);
        e.setRed(Math.min(1, e.getRed() * k + cue * k));
        e.setGreen(Math.max(0, e.getGreen() * k - cue * .45f));
        e.setBlue(Math.max(0, e.getBlue() * k - cue * .40f));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fogDistance(ViewportEvent.RenderFog e) {
        if (!preparing && remaining <= 0) return;
        // Only fog of type FogType.NONE is changed; every other type keeps its own distances.
        if (e.getType() != FogType.NONE) return;
        // Preparing closes the far plane from 24 to 3 over 35 ticks, and the chase opens it from 3
        // to 10 over 100 ticks. The Math.min in each setter never pushes the fog farther than it
        // already is, and the near plane follows at 8% of the distance.
        float distance = preparing
                ? 24 - 21 * Math.min(1, age / 35f)
                : 3 + 7 * Math.min(1, age / 100f);
        e.setFarPlaneDistance(Math.min(e.getFarPlaneDistance(), distance));
        e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(), distance * .08f));
        // cancelling makes the changed distances take effect
        e.setCanceled(true);
    }

    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (remaining <= 0 || !ComfortConfig.CAMERA.get()) return;
        // Sway amplitude grows from 0.35 to 1.35 as progress goes from 0 to 1. Yaw uses a slower
        // sine at 40% of that amplitude.
        float amp = .35f + 1f * (1 - remaining / (float) total);
        e.setRoll(e.getRoll() + (float) Math.sin(age * .39) * amp);
        e.setYaw(e.getYaw() + (float) Math.sin(age * .17) * amp * .4f);
    }

    @SubscribeEvent public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!preparing && remaining <= 0 || mc.f_91074_ == null) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        if (preparing) {
            // The dimming alpha climbs to 185 over the first 35 preparing ticks.
            int dim = (int) (185 * Math.min(1, age / 35f));
            g.m_280509_(0, 0, w, h, dim << 24);
            int bar = (int) (h * ChasePresentation.bars(age, true));
            g.m_280509_(0,0,w,bar,0xFF000000); g.m_280509_(0,h-bar,w,h,0xFF000000);
            return;
        }
        // A black flash at alpha 220 opens the chase and fades to nothing over 20 ticks.
        if (age < 20) g.m_280509_(0,0,w,h,(int)(220 * (1 - age / 20f)) << 24);
        int bar = (int) (h * ChasePresentation.bars(age, false));
        if (bar > 0) { g.m_280509_(0,0,w,bar,0xFF000000); g.m_280509_(0,h-bar,w,h,0xFF000000); }

        // The flash and bars above still draw when mc.f_91066_.f_92062_ is set; everything below
        // this line is skipped.
        if (mc.f_91066_.f_92062_) return;
        float p = 1 - remaining / (float) total;
        if (ComfortConfig.OVERLAYS.get()) {
            g.m_280509_(0,0,w,h,(int) (45 + 35 * p) << 24 | 0x210000);

            // The vignette is 12% of the width at the start and 20% at the end, split into 8 bands
            // whose alpha drops by eighths inward. With w = 400 and p = 0, each band is 6 px wide
            // and the outermost has alpha 155.
            int vignette = (int) (w * (.12 + .08 * p));
            int alpha = 155 + (int) (35 * p);
            for (int i = 0; i < 8; i++) {
                int band = vignette / 8;
                int a = alpha * (8-i) / 8;
                g.m_280509_(i * band, 0, (i+1) * band, h, a << 24);
                g.m_280509_(w - (i+1) * band, 0, w - i * band, h, a << 24);
            }

            // For 4 ticks out of every 137, the screen goes almost black.
            int cfg = age % 137;
            if (cfg >= 112 && cfg < 116) g.m_280509_(0,0,w,h,0xD9000000);

            // Glitch stripes show for the first 5 ticks of every 26. seed stays fixed within one
            // window, so the 7 stripes hold still; they are 2 to 7 px tall and alternate red and
            // near-black.
            if (age % 26 < 5) {
                int seed = age / 26; int color = 0x00630A0A; int alt = 0x00080808;
                for (int r = 0; r < 7; r++) {
                    int y = Math.floorMod(seed * 83 + r * 41, h);
                    int rh = 2 + Math.floorMod(seed + r * 7, 6);
                    g.m_280509_(0, y, w, Math.min(h, y + rh), (100 + (int)(65*p)) << 24 | (r % 2 == 0 ? color : alt));
                }
            }
            int echo = age % 173;
            if (echo >= 119 && echo < 125) {
                // The eyes texture shows for 6 ticks of every 173. It alternates between the left
                // edge and the right edge (128 px wide plus a 5 px margin) on each cycle.
                int side = (age / 173) % 2 == 0 ? 5 : w - 133;
                RenderSystem.enableBlend();
                g.m_280163_(EYES, side, h / 3, 0.0F, 0.0F, 128, 42, 128, 42);
                RenderSystem.disableBlend();
            }
        }

        if (ChasePresentation.showRun(age, remaining)) {
            Component run = Component.m_237115_("patch.black_visitor.run");
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(w / 2f, h * .43f, 0); g.m_280168_().m_85841_(2.5f,2.5f,1);
            g.m_280614_(mc.f_91062_, run, -mc.f_91062_.m_92852_(run) / 2, 0, 0xFFFF3333, true); g.m_280168_().m_85849_();
        }

        // The value rounds up to whole seconds: remaining 21 gives 2 seconds, and remaining 20
        // gives 1.
        int seconds = (remaining + 19) / 20;
        String time = String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
        // During the glitch window, the timer jitters by -2..2 px and gets two red copies 2 px to
        // either side.
        int tj = age % 26 < 5 ? (age % 5) - 2 : 0;
        int x = (w - mc.f_91062_.m_92895_(time)) / 2 + tj;
        g.m_280056_(mc.f_91062_, time, x, 12, 0xFFEEEEEE, true);
        if (age % 26 < 5) {
            g.m_280056_(mc.f_91062_, time, x + 2, 12, 0xFF9C1010, false);
            g.m_280056_(mc.f_91062_, time, x - 2, 12, 0xFF9C1010, false);
        }
    }
}
