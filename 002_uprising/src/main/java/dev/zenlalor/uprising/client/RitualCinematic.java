/*
 * Adds ritual camera effects on the client: screen shake, a slow pull of the view toward the
 * active boss, a slight zoom, a fog tint and letterbox bars. Every handler recomputes from entity
 * state each frame, so the class keeps no fields. The two lookups split the bosses: nearby()
 * accepts any boss with stage() below 3 and feeds the fog, while current() accepts only stage 2
 * and drives the look, zoom and bar effects. Shake ignores ComfortConfig.OVERLAYS, and so does
 * fog, but the camera pull, zoom and bars need both that setting and a positive effect scale.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;
import dev.zenlalor.uprising.god.GodCombat;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.presentation.RitualSceneMath;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RitualCinematic {
    /**
     * Returns the first boss the query yields with stage() below 3, or null when there is no level
     * or player.
     */
    private static RitualBossEntity nearby() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null || mc.f_91074_ == null ? null : mc.f_91073_.m_6443_(RitualBossEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(160), b -> b.stage() < 3).stream().findFirst().orElse(null);
    }
    /**
     * Same 160 search as nearby(), but only a boss in stage 2 counts, so the cinematic effects run
     * just during that stage.
     */
    private static RitualBossEntity current() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null || mc.f_91074_ == null ? null : mc.f_91073_.m_6443_(RitualBossEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(160), b -> b.stage() == 2).stream().findFirst().orElse(null);
    }
    @SubscribeEvent public static void quake(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // The client option value scales every term below, so a value of 0 or less turns all shake
        // off.
        double factor = mc.f_91066_.m_231924_().m_231551_(); if (factor <= 0) return;
        double time = mc.f_91073_.m_46467_() + e.getPartialTick();
        double amp = 0;
        // Sources are combined with Math.max, not summed, so overlapping events never stack past
        // the strongest one.
        for (RitualBossEntity b : mc.f_91073_.m_45976_(RitualBossEntity.class, mc.f_91074_.m_20191_().m_82400_(160))) {
            // A stage 0 boss shakes along a half sine over clock 0 to 560 that peaks at 0.9 at
            // clock 280; at clock 140 the amplitude is 0.9 * sin(π/4) ≈ 0.64.
            if (b.stage() == 0 && b.clock() >= 0) amp = Math.max(amp, 0.9 * Math.sin(Math.min(1, b.clock() / 560.0) * Math.PI));
        }
        for (RitualTentacleEntity t : mc.f_91073_.m_45976_(RitualTentacleEntity.class, mc.f_91074_.m_20191_().m_82400_(220))) {
            double emerging = t.emergence((float)e.getPartialTick());
            if (emerging > 0 && emerging < 1) amp = Math.max(amp, 0.85 * Math.sin(emerging * Math.PI));
            // Ticks since the strike landed, counted after the wind-up plus 36; a motion 1 strike
            // then decays linearly from 1.15 to 0 over 30 ticks, so since 15 gives 0.575.
            double since = t.elapsed((float) e.getPartialTick()) - t.wind() - 36.0;
            if (t.motion() == 1 && since >= 0 && since < 30) amp = Math.max(amp, 1.15 * (1 - since / 30.0));
        }
        double slam = 0, peak = 0;
        for (WorldGodEntity g : mc.f_91073_.m_45976_(WorldGodEntity.class, mc.f_91074_.m_20191_().m_82400_(220))) {
            int kind = g.attack(); if (kind <= 0 || g.phase() < 1 || g.phase() > 3) continue;
            // Negative before GodCombat.windup(kind) is reached; the envelope then rises from 0 at
            // -12 to 0.25 at 0, jumps to 1 on impact and falls to 0 by +10.
            double since = g.wind() + e.getPartialTick() - GodCombat.windup(kind);
            double env = since >= 0 ? Math.max(0, 1 - since / 10.0) : 0.25 * Math.max(0, 1 + since / 12.0);
            if (env <= 0) continue;
            double near = Math.max(0, 1 - mc.f_91074_.m_20182_().m_82554_(g.lock()) / 48.0);
            // Strength falls off with distance to lock() and reaches zero at 48 blocks, but never
            // drops below 0.4; kinds below 5 are scaled by 0.7. At 24 blocks with kind 5 and since
            // 5, the result is 0.5 * 0.5 = 0.25.
            double strength = Math.max(0.4, near) * (kind >= 5 ? 1.0 : 0.7);
            peak = Math.max(peak, env * strength);
            // Only post-impact values feed slam, which adds the fast yaw and pitch jolt; the
            // wind-up only adds roll through peak.
            if (since >= 0) slam = Math.max(slam, env * strength);
        }
        e.setRoll(e.getRoll() + (float)(Math.sin(time * 1.7) * amp * factor + Math.sin(time * 23.0) * peak * factor * 0.85));
        if (slam > 0) {
            e.setYaw(e.getYaw() + (float)(Math.sin(time * 41.0) * slam * factor * 0.55));
            e.setPitch(e.getPitch() + (float)(Math.cos(time * 47.0) * slam * factor * 0.45));
        }
    }
    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (!ComfortConfig.OVERLAYS.get() || Minecraft.m_91087_().f_91066_.m_231924_().m_231551_() <= 0) return;
        RitualBossEntity b = current(); if (b == null) return;
        float age = b.clock() + (float)e.getPartialTick();
        // The look pull fades in over clock 100 to 200 and out over 5560 to 5660, capped at 0.55;
        // at age 150 the mix is 0.55 * 0.5 = 0.275.
        float mix = 0.55f * Math.min(1, Math.max(0, (age - 100) / 100f)) * Math.min(1, Math.max(0, (5660 - age) / 100f));
        Vec3 pos = e.getCamera().m_90583_();
        // The aim point sits 12 blocks above the boss position.
        double dx = b.m_20185_() - pos.f_82479_, dz = b.m_20189_() - pos.f_82481_, dy = b.m_20186_() + 12 - pos.f_82480_;
        float yaw = (float)(Math.atan2(dz, dx) * 180 / Math.PI) - 90;
        float pitch = (float)(-Math.atan2(dy, Math.hypot(dx, dz)) * 180 / Math.PI);
        // Only a mix fraction of the angle difference is added, so the player's own look still
        // moves the view.
        e.setYaw(e.getYaw() + Mth.m_14177_(yaw - e.getYaw()) * mix);
        e.setPitch(Mth.m_14179_(mix, e.getPitch(), pitch));
        // Between age 400 and 500 this replaces the event's current roll with a small oscillation
        // rather than adding to it.
        if (age >= 400 && age <= 500) e.setRoll((float)Math.sin(age * 0.6) * 0.18f);
    }
    @SubscribeEvent public static void zoom(ViewportEvent.ComputeFov e) {
        if (!ComfortConfig.OVERLAYS.get() || Minecraft.m_91087_().f_91066_.m_231924_().m_231551_() <= 0) return;
        RitualBossEntity b = current(); if (b == null) return;
        float age = b.clock() + (float)e.getPartialTick();
        float mix = 0.55f * Math.min(1, Math.max(0, (age - 100) / 100f)) * Math.min(1, Math.max(0, (5660 - age) / 100f));
        // At the full 0.55 mix, the field of view narrows by 4.4%.
        e.setFOV(e.getFOV() * (1 - 0.08 * mix));
    }
    @SubscribeEvent public static void fog(ViewportEvent.ComputeFogColor e) {
        RitualBossEntity b = nearby(); if (b == null) return;
        float strength = RitualSceneMath.fog(b.stage(), b.clock());
        // Each channel is darkened and offset by the fog strength; at strength 1, red becomes r *
        // 0.84 + 0.065.
        e.setRed(e.getRed() * (1 - strength * 0.16f) + strength * 0.065f);
        e.setGreen(e.getGreen() * (1 - strength * 0.18f) + strength * 0.074f);
        e.setBlue(e.getBlue() * (1 - strength * 0.19f) + strength * 0.092f);
        // The red-sky strength from RitualRedSky is applied second, lerping the colour toward a
        // deep red by up to 72%.
        float redSky = RitualRedSky.strength() * 0.72f;
        e.setRed(Mth.m_14179_(redSky, e.getRed(), 0.29f));
        e.setGreen(Mth.m_14179_(redSky, e.getGreen(), 0.035f));
        e.setBlue(Mth.m_14179_(redSky, e.getBlue(), 0.038f));
    }
    @SubscribeEvent public static void frame(RenderGuiEvent.Post e) {
        if (!ComfortConfig.OVERLAYS.get() || Minecraft.m_91087_().f_91066_.m_231924_().m_231551_() <= 0) return;
        RitualBossEntity b = current(); Minecraft mc = Minecraft.m_91087_();
        // Bars are skipped when the option flag f_92062_ is set.
        if (b == null || mc.f_91066_.f_92062_) return;
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        // Bar height grows over the first 100 clock ticks to 7.5% of the height value; with h =
        // 480 at clock 50 it is 18 pixels.
        int bar = (int)(h * 0.075 * Math.min(1, b.clock() / 100f));
        e.getGuiGraphics().m_280509_(0, 0, w, bar, 0xff000000);
        e.getGuiGraphics().m_280509_(0, h - bar, w, h, 0xff000000);
    }
}
