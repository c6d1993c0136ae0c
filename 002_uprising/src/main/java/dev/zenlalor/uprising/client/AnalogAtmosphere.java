/*
 * Client-side atmosphere: each client tick measures how close apparitions and hunters are, then
 * eases two shared levels, strength and chorus, toward targets taken from those distances.
 * Strength gates a tape-noise overlay drawn over the HUD and a darkening of the fog colour. Chorus
 * tints the fog toward dark red and pulls the fog in. The four handlers run on the Forge bus and
 * share only these statics and the tick counter.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.HunterEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Uprising.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnalogAtmosphere {
    /**
     * Overall level, 0 to 1 for the targets that tick computes. It moves 6% of the remaining gap
     * per tick, so going from 0 toward 1 it reaches about .46 after 10 ticks.
     */
    private static float strength;
    /**
     * Choir level, fed only by form-0 apparitions; it eases at 3.5% per tick, slower than
     * strength.
     */
    private static float chorus;
    private static long tick;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        tick++;
        // With no world or player, both levels drop to 0 at once instead of easing, so nothing
        // lingers into the next session; the tick counter has still advanced.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            strength = 0;
            chorus = 0;
            return;
        }
        float target = 0;
        float choirTarget = 0;
        for (ApparitionEntity apparition : mc.f_91073_.m_45976_(ApparitionEntity.class,
                mc.f_91074_.m_20191_().m_82400_(110))) {
            // Horizon apparitions are measured from their visual position rather than from the
            // entity position.
            float d = apparition.isHorizon()
                    ? (float) apparition.visualPosition().m_82554_(mc.f_91074_.m_20182_())
                    : apparition.m_20270_(mc.f_91074_);
            // For the choir target, horizon apparitions fade out over 240 and are capped at .18,
            // e.g. d=120 gives .09; other apparitions fade out over 130, e.g. d=65 gives .5.
            if (apparition.form() == 0) {
                choirTarget = Math.max(choirTarget, apparition.isHorizon()
                        ? Math.max(0, 1 - d / 240) * .18f : Math.max(0, 1 - d / 130));
            }
            // Form 0 always asks for .5 whatever the distance; other forms ramp from 1 at contact
            // to 0 at 42, e.g. d=21 gives .5.
            target = Math.max(target, apparition.form() == 0 ? .5f : Math.max(0, 1 - d / 42));
        }
        for (HunterEntity hunter : mc.f_91073_.m_45976_(HunterEntity.class,
                mc.f_91074_.m_20191_().m_82400_(42))) {
            // Projections are ignored. The hunter value is not clamped, but anything below 0 loses
            // to target's starting 0 in Math.max.
            if (!hunter.isProjection())
                target = Math.max(target, (1 - hunter.m_20270_(mc.f_91074_) / 42) * 1f);
        }
        // Ease towards the targets so the effects fade in and out smoothly.
        strength += (target - strength) * .06f;
        chorus += (choirTarget - chorus) * .035f;
    }

    /**
     * Draws the overlay: amount scales every layer's alpha and t drives the motion, so the same t
     * always gives the same frame.
     */
    public static void tape(GuiGraphics g, int w, int h, long t, float amount) {
        if (amount <= .01f) return;
        int alpha = Math.min(35, (int) (amount * 30));
        // Scanline spacing grows with height and is at least 3 px, e.g. h=480 gives 4.
        int gap = Math.max(3, h / 110);
        for (int y = 0; y < h; y += gap)
            g.m_280509_(0, y, w, y + 1, (alpha << 24) | 0x030606);
        // A rolling band moves 2 px per tick and wraps over h+40. It starts 40 px above the top so
        // it slides in, and its six lines fade as i rises.
        int row = Math.floorMod(t * 2, h + 40) - 40;
        for (int i = 0; i < 6; i++)
            g.m_280509_(0, row + i * 2, w, row + i * 2 + 1,
                    ((int) (amount * (12 - i)) << 24) | 0x9cac9f);
        // Pseudo-random noise specks that change every third tick.
        for (int i = 0; i < 24; i++) {
            // The hash mixes t/3 with i. floorMod keeps x and y on screen even when the hash is
            // negative, and each speck's width of 2 to 9 px is clipped at the edge.
            long hash = ((t / 3) * 1103515245L + i * 7919L) ^ (i * 92821L);
            int x = Math.floorMod(hash, w);
            int y = Math.floorMod(hash / 61, h);
            g.m_280509_(x, y, Math.min(w, x + 2 + i % 8), Math.min(h, y + 1),
                    ((int) (amount * 42) << 24) | 0xb9c4b6);
        }
        // Black 5 px bars at top and bottom, with alpha up to 65.
        g.m_280509_(0, 0, w, 5, (int) (amount * 65) << 24);
        g.m_280509_(0, h - 5, w, h, (int) (amount * 65) << 24);
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
        // This .02 threshold sits above tape's own .01 cutoff.
        if (strength < .02f) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        tape(g, w, h, tick, strength);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor e) {
        // The base colour is scaled by k, down to .72 at full strength, then blended toward (.32,
        // .055, .045) by up to 78% through chorus; the tint only shows while strength is at least
        // .02.
        if (strength < .02f) return;
        float k = 1 - strength * .28f;
        float mix = chorus * .78f;
        e.setRed(e.getRed() * k * (1 - mix) + .32f * mix);
        e.setGreen(e.getGreen() * k * (1 - mix) + .055f * mix);
        e.setBlue(e.getBlue() * k * (1 - mix) + .045f * mix);
    }

    @SubscribeEvent
    public static void distance(ViewportEvent.RenderFog e) {
        if (chorus < .03f || e.getType() != FogType.NONE) return;
        // The far plane shrinks from 140 toward 60 as chorus goes from 0 to 1, but never past the
        // current value. Near is kept within 12% of far, e.g. chorus 1 gives 60 and 7.2.
        float far = Math.min(e.getFarPlaneDistance(), 140 - chorus * 80);
        e.setFarPlaneDistance(far);
        e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(), far * .12f));
        // Forge applies changed fog distances only when this event is cancelled.
        e.setCanceled(true);
    }
}
