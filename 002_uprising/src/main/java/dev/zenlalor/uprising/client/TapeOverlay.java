/*
 * Runs one timed full-screen tape overlay on the client from static state. play() loads a packet's
 * tape number, frame count and length, and starts a hum. tick() counts down each client tick and
 * plays a sting on the last frame. render() draws the current frame with scanlines, a sweeping
 * bar, a record mark, a timecode and a caption. A negative id means idle; reset() returns there,
 * and a new play() replaces a running tape.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.network.TapePacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TapeOverlay {
    private static final float W = 16, H = 9;
    /**
     * play() keeps total at 40 or more, so frameIndex never divides by zero while id is
     * non-negative.
     */
    private static int id = -1, frames = 3, total, left;
    private static int frame = -1;
    private static String sting = "";
    private static SimpleSoundInstance hum;

    private TapeOverlay() {}

    public static void play(TapePacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !ComfortConfig.OVERLAYS.get()) return;
        // floorMod keeps the tape number in 0..15 even when it is negative, e.g. -1 becomes 15.
        id = Math.floorMod(msg.id(), 16);
        frames = Mth.m_14045_(msg.frames(), 1, 6);
        total = Mth.m_14045_(msg.ticks(), 40, 600);
        left = total;
        // With frame at -1 the first tick always sees a change, so a one-frame tape plays its
        // sting at once.
        frame = -1;
        sting = msg.sting();
        // Stopping the earlier hum keeps loops from stacking when one tape interrupts another.
        stopHum();
        RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get("tape_hum_" + id);
        if (sound != null) {
            hum = SimpleSoundInstance.m_119755_(sound.get(), 1f, 0.55f * ComfortConfig.SFX_GAIN.get().floatValue());
            mc.m_91106_().m_120367_(hum);
        }
    }

    private static void stopHum() {
        if (hum != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(hum);
            hum = null;
        }
    }

    public static void reset() {
        id = -1;
        left = 0;
        frame = -1;
        sting = "";
        stopHum();
    }

    /**
     * Maps elapsed ticks onto frames linearly: total 200, frames 4 and 50 ticks elapsed gives
     * 200/200 = 1.
     */
    private static int frameIndex() {
        return Mth.m_14045_(((total - left) * frames) / total, 0, frames - 1);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || id < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ends the tape if the world or player is gone, the player is not alive, its f_20916_
        // value exceeds 6, or overlays were turned off mid-play.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()
                || mc.f_91074_.f_20916_ > 6 || !ComfortConfig.OVERLAYS.get()) {
            reset();
            return;
        }
        left--;
        if (left <= 0) {
            reset();
            return;
        }
        int next = frameIndex();
        // Frames only advance, so the sting plays once, when the last frame is first reached.
        if (next != frame) {
            frame = next;
            if (next == frames - 1 && !sting.isEmpty()) {
                RegistryObject<SoundEvent> snd = Uprising.SOUNDS.get(sting);
                if (snd != null) mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(),
                        mc.f_91074_.m_20189_(), snd.get(), SoundSource.MUSIC, 0.5f, 1f, false);
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (id < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int age = total - left;
        // Alpha ramps over eight ticks at each end; at age 4, fade is 0.5.
        float fade = Math.min(1f, Math.min(age / 8f, left / 8f));
        // The larger ratio covers the screen and crops the overflow: a 500x270 screen gives scale
        // 31.25, a 500x281 frame and a dy of -5.
        float scale = Math.max(sw / W, sh / H);
        int dw = Math.round(W * scale), dh = Math.round(H * scale);
        int dx = (sw - dw) / 2;
        int dy = (sh - dh) / 2;
        int fi = frameIndex();
        double time = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + mc.m_91297_();
        int jitter = (int)(Math.sin(time * 2.3) * 1.6);
        ResourceLocation tex = Uprising.id("textures/tapes/tape_" + id + "_" + fi + ".png");

        // Full-screen frame, faded in and out over the first and last eight ticks.
        g.m_280246_(1f, 1f, 1f, fade);
        g.m_280411_(tex, dx + jitter, dy, dw, dh, 0, 0, 1600, 900, 1600, 900);
        g.m_280246_(1f, 1f, 1f, 1f);

        // Alpha lives in the top byte, so scaling the whole ARGB value by fade fades the dark
        // lines.
        int scan = (int)(0x38000000 * fade);
        for (int y = 0; y < sh; y += 4) g.m_280509_(0, y, sw, y + 1, scan);
        // The bar sweeps down 9 pixels per tick and wraps at sh+140. It starts 70 pixels above the
        // top, so it enters and leaves off-screen.
        int bar = (int)(time * 9.0 % (sh + 140)) - 70;
        g.m_280509_(0, bar, sw, bar + 28, (int)(0x13000000 * fade));

        int red = ((int)(192 * fade) << 24) | 0x9e1018;
        g.m_280509_(18, 18, 28, 28, red);
        g.m_280614_(mc.f_91062_, Component.m_237115_("patch.tape.rec"), 34, 18, 0xccb0b0b0, false);

        int seconds = Math.max(0, age) / 20;
        String timecode = Component.m_237110_("patch.tape.timecode",
                String.format(Locale.ROOT, "%02d", id + 1),
                String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)).getString();
        g.m_280614_(mc.f_91062_, Component.m_237113_(timecode), sw - 18 - mc.f_91062_.m_92895_(timecode), sh - 26,
                0xccb0b0b0, false);

        Component line = Component.m_237115_("uprising.tape." + id + "." + fi);
        String text = line.getString();
        int ty = sh - 54;
        // A dark copy one pixel down and right acts as a shadow under the light caption.
        g.m_280056_(mc.f_91062_, text, (sw - mc.f_91062_.m_92895_(text)) / 2 + 1, ty + 1, 0xaa000000, false);
        g.m_280056_(mc.f_91062_, text, (sw - mc.f_91062_.m_92895_(text)) / 2, ty, 0xffe8e0dc, false);
    }
}
