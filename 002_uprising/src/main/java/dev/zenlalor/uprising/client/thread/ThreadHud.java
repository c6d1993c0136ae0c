/*
 * Draws the boss bar, phase and timer, attack callouts, ability meters, captions and a screen-edge
 * flash over the GUI, and rolls the camera while the flash counter runs. draw reads the boss and
 * state from ThreadClient on each GUI frame. It keeps a trailing bar value in static fields that
 * eases toward the current health and is reset when the boss entity id changes. One flash counter
 * drives both the border tint in draw and the roll in camera, and both stop once it reaches zero.
 */
package dev.zenlalor.uprising.client.thread;

import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadPlanPacket;
import dev.zenlalor.uprising.network.ThreadStatePacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class ThreadHud {
    private static final int IVORY = 0xffe8ded0, MUTED = 0xff9d9292, RED = 0xffbd4052, GOLD = 0xffe8be75;
    /**
     * Lagging health fraction drawn behind the live bar; it starts at 1 and is reset to the
     * current health whenever a different boss id is seen.
     */
    private static float trailing = 1;
    /**
     * Entity id that trailing belongs to; -1 until the first boss is seen.
     */
    private static int lastBoss = -1;

    private ThreadHud() {
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        WorldGodEntity boss = ThreadClient.boss();
        ThreadStatePacket state = ThreadClient.state();
        // Nothing draws without a boss or state, while f_91066_.f_92062_ is set, or without
        // f_91074_.
        if (boss == null || state == null || mc.f_91066_.f_92062_ || mc.f_91074_ == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        // The bar is centred, at most 362 wide and at least 24 pixels in from each side, so a
        // 400-wide screen gives width 352 and x 24.
        int w = g.m_280182_(), h = g.m_280206_(), width = Math.min(362, w - 48), x = (w - width) / 2;
        // Phases 1 and 2 show the share of nodes left out of 4 and 3, so one broken node in phase
        // 1 reads 0.75; other phases use health over max health.
        float health = boss.phase() == 1 ? 1 - boss.brokenNodes() / 4f
                : boss.phase() == 2 ? 1 - boss.brokenNodes() / 3f : boss.m_21223_() / boss.m_21233_();
        if (lastBoss != boss.m_19879_()) {
            trailing = health;
            lastBoss = boss.m_19879_();
        }
        // Each frame closes 7.5% of the gap, so moving from 1.0 toward 0.75 the first frame gives
        // 0.98125.
        trailing += (health - trailing) * 0.075F;
        g.m_280024_(x - 16, 0, x + width + 16, 63, 0xb008090c, 0x0008090c);
        center(g, Component.m_237115_("god.name"), w / 2, 9, IVORY);
        g.m_280509_(x, 24, x + width, 30, 0xd019151a);
        // The trailing fill is drawn first and the live fill over it, so only the lag shows in its
        // own colour; a 1-pixel highlight then tops the live fill.
        g.m_280509_(x, 24, x + Math.round(width * trailing), 30, 0xff776157);
        g.m_280509_(x, 24, x + Math.round(width * health), 30, boss.exposed() > 0 ? GOLD : RED);
        g.m_280509_(x, 24, x + Math.round(width * health), 25,
                boss.exposed() > 0 ? 0xfffff0ca : 0xffe68c85);
        g.m_280509_(x - 1, 23, x + width + 1, 24, 0xff53414a);
        g.m_280509_(x - 1, 30, x + width + 1, 31, 0xff53414a);
        // Dividers match the health steps: 4 nodes, 3 nodes, or even tenths in other phases.
        int pieces = boss.phase() == 1 ? 4 : boss.phase() == 2 ? 3 : 10;
        for (int i = 1; i < pieces; i++) {
            int at = x + width * i / pieces;
            g.m_280509_(at, 24, at + 1, 30, 0xbd100d12);
        }
        center(g, Component.m_237115_("thread.phase." + boss.phase()), w / 2, 36, MUTED);
        g.m_280056_(mc.f_91062_, clock(state.elapsed()), x + width - 33, 36, MUTED, false);
        String roman = switch (boss.phase()) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> "";
        };
        g.m_280056_(mc.f_91062_, roman, x, 36, GOLD, false);
        if (boss.phase() >= 1 && boss.phase() <= 3) {
            if (boss.exposed() > 0) {
                center(g, Component.m_237115_("thread.hud.heart_open"), w / 2, 54, GOLD);
                // The strip under the open-heart text shrinks with exposed and is full at 112 or
                // more; exposed 56 on a 352-wide bar gives 176.
                int remaining = Math.round(width * Math.min(1, boss.exposed() / 112f));
                g.m_280509_(x, 66, x + remaining, 68, GOLD);
            } else {
                ThreadPlanPacket plan = ThreadClient.plan();
                // Callouts show only for a plan whose serial matches the state's and whose pattern
                // is not empty.
                if (plan != null && plan.serial() == state.serial() && !plan.pattern().isEmpty()) {
                    center(g, Component.m_237115_("thread.attack." + plan.pattern()), w / 2, 53, IVORY);
                    center(g, Component.m_237115_("thread.instruction." + plan.instruction()), w / 2, 66, GOLD);
                }
            }
            abilities(g, w, h, state.charges(), state.recharge(), state.guard(), state.guardCooldown(), state.resonance());
        }
        if (state.captionTicks() > 0 && !state.caption().isEmpty()) {
            Component caption = Component.m_237115_(state.caption());
            // Caption width is capped at the screen width less 30, and the caption sits 112 above
            // the bottom but never above y 100.
            int cw = Math.min(w - 30, mc.f_91062_.m_92852_(caption)), cy = Math.max(100, h - 112);
            g.m_280024_((w - cw) / 2 - 14, cy - 5, (w + cw) / 2 + 14, cy + 15, 0xc008090c, 0x8008090c);
            // Captions whose key starts with thread.feedback are gold; all others are ivory.
            center(g, caption, w / 2, cy, state.caption().startsWith("thread.feedback") ? GOLD : IVORY);
        }
        if (ThreadClient.flash() > 0) {
            // Border alpha rises 7 per flash tick up to 110, so flash 10 gives 70, and is placed
            // in the top byte over flashColor.
            int alpha = Math.min(110, ThreadClient.flash() * 7);
            int color = alpha << 24 | ThreadClient.flashColor();
            g.m_280509_(0, 0, w, 3, color);
            g.m_280509_(0, h - 3, w, h, color);
            g.m_280509_(0, 0, 3, h, color);
            g.m_280509_(w - 3, 0, w, h, color);
        }
    }

    private static void abilities(
            GuiGraphics g, int width, int height, int charges, int recharge,
            int guard, int guardCooldown, int resonance
    ) {
        Minecraft mc = Minecraft.m_91087_();
        int y = height - 77, x = width / 2 - 100;
        g.m_280024_(x - 12, y - 6, x + 212, y + 29, 0x0008090c, 0xb008090c);
        Component dodge = Component.m_237110_("thread.hud.dodge", ThreadClient.DODGE.m_90863_());
        Component parry = Component.m_237110_("thread.hud.parry", ThreadClient.PARRY.m_90863_());
        g.m_280614_(mc.f_91062_, dodge, x, y, charges > 0 ? IVORY : MUTED, false);
        g.m_280614_(mc.f_91062_, parry, x + 112, y, guard > 0 ? GOLD : guardCooldown > 0 ? MUTED : IVORY, false);
        // Two 35-wide dodge pips: those below charges are gold, and the one at index charges fills
        // as recharge falls from 76, so recharge 38 fills 18.
        for (int i = 0; i < 2; i++) {
            int left = x + i * 40;
            g.m_280509_(left, y + 13, left + 35, y + 17, 0xff30262c);
            if (i < charges) {
                g.m_280509_(left, y + 13, left + 35, y + 17, GOLD);
            } else if (i == charges) {
                int fill = Math.round(35 * (1 - recharge / 76f));
                g.m_280509_(left, y + 13, left + Math.max(0, fill), y + 17, 0xff877362);
            }
        }
        // The parry meter is 77 wide and full when the cooldown is 0 or less; cooldown 17 of 34
        // shows round(38.5) = 39.
        int available = guardCooldown <= 0 ? 77 : Math.round(77 * (1 - guardCooldown / 34f));
        g.m_280509_(x + 112, y + 13, x + 189, y + 17, 0xff30262c);
        g.m_280509_(x + 112, y + 13, x + 112 + available, y + 17, guard > 0 ? GOLD : 0xff79968c);
        // Three resonance pips are centred under the panel, each lit while its index is below
        // resonance.
        for (int i = 0; i < 3; i++) {
            int at = width / 2 - 11 + i * 8;
            g.m_280509_(at, y + 12, at + 5, y + 17, i < resonance ? 0xffcbe8d0 : 0xff49343b);
        }
    }

    public static void center(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280653_(Minecraft.m_91087_().f_91062_, text, x, y, color);
    }

    /**
     * Whole seconds are taken from 20-tick units, so 1250 ticks gives 62 seconds, shown as 01:02;
     * Locale.ROOT keeps the digits ASCII.
     */
    public static String clock(int ticks) {
        int seconds = ticks / 20;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        // The camera rolls only while the fight is active and the flash counter is above zero.
        if (!ThreadClient.active() || ThreadClient.flash() <= 0) {
            return;
        }
        double strength;
        try {
            // A config read that throws IllegalStateException falls back to a strength of 0.22.
            strength = RiftClientConfig.THREAD_SHAKE.get();
        } catch (IllegalStateException missing) {
            strength = 0.22;
        }
        // The roll is a sine of the flash time scaled by decay, which reaches 1 from t = 10, so
        // flash 5 shakes at half strength.
        double t = ThreadClient.flash() + e.getPartialTick();
        double decay = Math.min(1, t / 10);
        e.setRoll(e.getRoll() + (float) (Math.sin(t * 1.7) * decay * strength * 1.1));
    }
}
