/*
 * Shows a timed full-screen sequence after the ritual: the background fades in, five text lines
 * appear in turn, closing titles follow, and after 24 seconds a continue button accepts mouse or
 * key input. Timing comes from System.nanoTime, while the tick override checks the player, the
 * captured level and the boss id and calls m_91152_(null) when any check fails. Continuing starts
 * a 3.5-second fade. When the fade ends, a RitualContinuePacket for bossId is sent, at most once
 * per screen.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.RitualContinuePacket;
import dev.zenlalor.uprising.presentation.ColossusMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public final class RiftCreditsScreen extends Screen {
    /**
     * Captured when the screen is built; m_86600_ exits as soon as the current level differs from
     * it.
     */
    private final ClientLevel creditsLevel = Minecraft.m_91087_().f_91073_;
    private int aliveTicks;
    private final int bossId;
    /**
     * began starts the clock at construction; closingAt stays 0 until proceed sets it.
     */
    private long began = System.nanoTime(), closingAt;
    private boolean acknowledged;
    public RiftCreditsScreen(int id) { super(Component.m_237115_("rift.credits.title")); bossId = id; }
    public static void open(int bossId) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ != null && mc.f_91074_.m_6084_()) mc.m_91152_(new RiftCreditsScreen(bossId));
    }
    /**
     * Seconds since construction by wall clock; all timing here, including the 24 s readiness,
     * uses this rather than ticks.
     */
    public double seconds() { return (System.nanoTime() - began) / 1_000_000_000.0; }
    public boolean ready() { return seconds() >= 24.0; }
    /**
     * 1 until closing starts, then 1 − smooth(elapsed / 3.5 s).
     */
    public float fade() { return closingAt == 0L ? 1F : (float) (1.0 - ColossusMotion.smooth((System.nanoTime() - closingAt) / 3_500_000_000.0)); }
    public boolean isClosing() { return closingAt != 0L; }
    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_() { return false; }
    private void acknowledge() {
        // The flag limits this to one send, whether it is reached from the finished fade or from
        // m_7861_.
        if (acknowledged) return; acknowledged = true; ModNetwork.CHANNEL.sendToServer(new RitualContinuePacket(bossId));
    }
    /**
     * Does nothing before 24 s or once closing has begun, so repeated clicks or keys never restart
     * the fade or replay the click.
     */
    private void proceed() { if (ready() && closingAt == 0L) { closingAt = System.nanoTime(); RiftAudio.continueClick(); } }
    @Override public void m_7379_() { proceed(); }
    @Override public void m_7861_() { acknowledge(); }
    @Override public void m_86600_() {
        // Short-circuit order matters: aliveTicks only increments when the earlier checks pass,
        // and the boss lookup runs only after 20 such ticks.
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_() || f_96541_.f_91073_ != creditsLevel
                || ++aliveTicks > 20 && f_96541_.f_91073_.m_6815_(bossId) == null) {
            // Setting acknowledged first means this exit never sends the continue packet, and any
            // later m_7861_ call sends nothing either.
            acknowledged = true; f_96541_.m_91152_(null); return;
        }
        // The packet goes out before m_91152_(null), and only once the fade is at or below 0.001.
        if (closingAt != 0L && fade() <= 0.001F) { acknowledge(); f_96541_.m_91152_(null); }
    }
    @Override public boolean m_6375_(double x, double y, int button) {
        // Same rectangle as drawn in m_88315_: width min(240, width − 48), 38 tall, 68 from the
        // bottom. A 200-wide screen gives a 152-wide button starting at x = 24.
        int bw = Math.min(240, f_96543_ - 48), bh = 38, left = (f_96543_ - bw)/2, top = f_96544_ - 68;
        if (button == 0 && ready() && !isClosing() && x >= left && x <= left + bw && y >= top && y <= top + bh) { proceed(); return true; }
        return super.m_6375_(x, y, button);
    }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if ((key == 257 || key == 32) && ready()) { proceed(); return true; }
        // Key 256 is always consumed but acts only through proceed, which ignores it before 24 s.
        if (key == 256) { proceed(); return true; }
        return super.m_7933_(key, scan, mods);
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        double t = seconds(); float fade = fade();
        // Background alpha is 246 × smooth(t / 1.4) × fade, packed into the top byte above
        // 0x09070b.
        float intro = (float) ColossusMotion.smooth(t / 1.4); int shade = (int) (246.0F * intro * fade);
        g.m_280509_(0,0,f_96543_,f_96544_,(shade<<24)|0x09070b); int cx = f_96543_/2;
        text(g, Component.m_237113_("PATCH"), cx, Math.max(28, f_96544_/7), 1.10F, 0xae8c92, (float) Math.min(1.0, t / 2.0) * fade);
        int y = Math.max(58, f_96544_/7 + 28); g.m_280509_(cx - 34, y, cx + 34, y + 1, ((int) (120.0F * fade) << 24) | 0x9d263f);
        if (t < 23.0) {
            int line = Math.min(4, Math.max(0, (int) ((t - 2.0) / 4.0))); double local = t - 2.0 - line * 4;
            float a = (float) (Math.max(0.0, Math.min(1.0, Math.min(local / 0.8, (4.0 - local) / 1.1))) * fade);
            text(g, Component.m_237115_("ritual.after." + line), cx, f_96544_/2 - 12, Math.min(1.65F, Math.max(1.0F, (f_96543_ - 36) / 340.0F)), 0xeee6e9, a);
            text(g, Component.m_237115_("rift.credits.remains"), cx, f_96544_/2 + 28, 1.0F, 0x967f86, 0.50F * a);
        } else {
            // Closing titles fade in over 1.5 s from t = 23.
            float a = (float) Math.min(1.0, (t - 23.0) / 1.5) * fade;
            text(g, Component.m_237115_("rift.credits.title"), cx, f_96544_/2 - 32, Math.min(2.0F, Math.max(1.25F, (f_96543_ - 32) / 300.0F)), 0xeee6e9, a);
            text(g, Component.m_237115_("rift.credits.end"), cx, f_96544_/2 + 2, 1.10F, 0xb79da5, a);
            text(g, Component.m_237115_("ritual.after.4"), cx, f_96544_/2 + 27, 1.0F, 0x8d737d, a);
        }
        if (ready()) {
            // Once ready, the button fades in over 1.2 s and takes the brighter fill while the
            // cursor is over it.
            float a = (float) Math.min(1.0, (t - 24.0) / 1.2) * fade;
            int bw = Math.min(240, f_96543_ - 48), top = f_96544_ - 68, left = (f_96543_ - bw)/2;
            boolean over = mx >= left && mx <= left + bw && my >= top && my <= top + 38;
            g.m_280509_(left, top, left + bw, top + 38, ((int) (100.0F * a) << 24) | (over ? 0x542731 : 0x24151d));
            g.m_280509_(left, top + 37, left + bw, top + 38, ((int) (180.0F * a) << 24) | 0x8a3549);
            text(g, Component.m_237115_("rift.credits.continue"), cx, top + 13, 1.15F, over ? 0xffffff : 0xe4ced5, a);
        }
    }
    private void text(GuiGraphics g, Component c, int x, int y, float scale, int rgb, float alpha) {
        // Skips nearly invisible text and caps the scale so the drawn width stays within the
        // screen width minus 32.
        if (alpha <= 0.015F) return; scale = Math.min(scale, (f_96543_ - 32.0F) / Math.max(1, f_96547_.m_92852_(c)));
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 0F); g.m_280168_().m_85841_(scale, scale, 1F);
        // Shifting left by half the text width centres it on x; alpha goes into the top byte of
        // the colour.
        g.m_280614_(f_96547_, c, -f_96547_.m_92852_(c)/2, 0, ((int) (255.0F * alpha) << 24) | rgb, true); g.m_280168_().m_85849_();
    }
}
