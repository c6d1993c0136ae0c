/*
 * Drives client sounds for paint entities within 96 blocks of the local player, once per client
 * tick. Each entity gets its own watch loop, keyed by entity id, and a one-shot sting plays when
 * its stage enters chase. The player's own chasing entity also drives a single theme. The maps,
 * the theme and the counters are shared static state, cleared by reset. Every sound eases its
 * volume toward a target each sound tick and stops itself once faded out.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.RiftClientConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side sounds for paint entities: watch loops, chase start stings and the chase theme. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class PaintAudio {
    /**
     * Also used as the starting count when an owned entity is first seen already chasing, so the
     * theme starts at 0.55 with no silent wait.
     */
    public static final int THEME_DELAY = 10;
    /**
     * Until sinceBurst reaches this, the theme plays at 0.55 instead of full volume.
     */
    public static final int STING_DUCK = 44;
    private static final Map<Integer, Follow> watch = new HashMap<>();
    /**
     * Entity id mapped to the stage seen last tick, used to detect stage changes.
     */
    private static final Map<Integer, Integer> seen = new HashMap<>();
    private static Theme theme;
    /**
     * A sinceBurst of 1000 is the idle cap, and themeGain gives it 1.0.
     */
    private static int themeOwner = -1, themeWait = -1, sinceBurst = 1000;

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { reset(); }

    /**
     * Runs on logout and whenever the level or player is gone, returning everything to its initial
     * values.
     */
    public static void reset() {
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        for (Follow f : watch.values()) sm.m_120399_(f);
        watch.clear(); seen.clear();
        if (theme != null) sm.m_120399_(theme);
        theme = null; themeOwner = -1; themeWait = -1; sinceBurst = 1000;
    }

    /**
     * Stage 1 ramps over 40 ticks of stage age, so age 20 gives 0.62 + 0.38 * 0.5 = 0.81. Stages
     * other than 0, 1 and 5 give 0, which fades the loop out.
     */
    public static float watchGain(int stage, int age) {
        if (stage == 0) return 0.62F;
        if (stage == 1) return 0.62F + 0.38F * Math.min(1F, age / 40F);
        if (stage == 5) return 0.80F;
        return 0F;
    }

    /**
     * In stage 1 the pitch falls from 1.0 to 0.94 over 60 ticks, so age 30 gives 0.97.
     */
    public static float watchPitch(int stage, int age) {
        return stage == 1 ? 1.0F - 0.06F * Math.min(1F, age / 60F) : 1.0F;
    }

    public static boolean burst(int oldStage, int newStage) {
        return PaintBrokenEntity.chaseStage(newStage) && (oldStage == 1 || oldStage == 5 || oldStage == 0);
    }

    /**
     * Ticks 0 to 9 give 0, ticks 10 to 43 give 0.55, and 44 onward gives 1.0.
     */
    public static float themeGain(int tick) {
        if (tick < THEME_DELAY) return 0F;
        return tick < STING_DUCK ? 0.55F : 1.0F;
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Resets only when something is still playing.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            if (theme != null || !watch.isEmpty()) reset();
            return;
        }
        SoundManager sm = mc.m_91106_();
        HashSet<Integer> alive = new HashSet<>();
        PaintBrokenEntity theChaser = null;
        for (PaintBrokenEntity b : mc.f_91073_.m_45976_(PaintBrokenEntity.class, mc.f_91074_.m_20191_().m_82400_(96))) {
            int id = b.m_19879_(), st = b.stage(); alive.add(id);
            // put returns the previous stage, or null on the first sighting.
            Integer old = seen.put(id, st);
            float gain = watchGain(st, b.stageAge());
            Follow w = watch.get(id);
            if (gain > 0) {
                // A loop is replaced when none exists or the old one has finished. It starts
                // almost silent and rises toward the target set below.
                if (w == null || w.m_7801_()) { w = new Follow("paint_watch", b, true, 0.05F); watch.put(id, w); sm.m_120367_(w); }
                w.target = gain; w.pitchTarget = watchPitch(st, b.stageAge());
            } else if (w != null) { w.target = 0F; w.rate = 0.32F; }
            boolean mine = b.belongs(mc.f_91074_.m_20148_());
            // The sting needs an actual stage change. Only the player's own entity restarts the
            // theme delay.
            if (old != null && old != st && burst(old, st)) {
                sm.m_120367_(new Follow("paint_chase_start", b, false, 1.0F));
                if (mine) sinceBurst = 0;
            } else if (old == null && mine && PaintBrokenEntity.chaseStage(st)) sinceBurst = THEME_DELAY;
            // A stage-4 entity is kept too, so the theme then fades slowly instead of at the
            // faster no-chaser rate. A later match in the scan overwrites an earlier one.
            if (mine && (PaintBrokenEntity.chaseStage(st) || st == 4)) theChaser = b;
        }
        // Forgetting out-of-range entities makes their return count as a first sighting.
        seen.keySet().retainAll(alive);
        // Loops of vanished entities are set to fade, but each entry stays until its sound has
        // stopped.
        watch.entrySet().removeIf(x -> { if (!alive.contains(x.getKey())) x.getValue().target = 0F; return x.getValue().m_7801_(); });
        if (sinceBurst < 1000) sinceBurst++;
        float music = ((Double) RiftClientConfig.PAINT_MUSIC.get()).floatValue();
        if (theChaser == null || !PaintBrokenEntity.chaseStage(theChaser.stage()) || mc.f_91074_.m_21224_() || !(music > 0F)) {
            if (theme != null) {
                theme.target = 0F;
                // Fade rates are 0.30 on death, 0.035 while the owned entity is present but not
                // chasing, and 0.060 otherwise.
                theme.rate = mc.f_91074_.m_21224_() ? 0.30F : theChaser != null ? 0.035F : 0.060F;
                if (theme.m_7801_()) { theme = null; themeOwner = -1; }
            }
            return;
        }
        float gain = themeGain(sinceBurst) * music;
        if (gain > 0F) {
            // The old theme is stopped before a new one starts, so at most one plays.
            if (theme == null || theme.m_7801_() || themeOwner != theChaser.m_19879_()) {
                if (theme != null) sm.m_120399_(theme);
                theme = new Theme(); themeOwner = theChaser.m_19879_(); sm.m_120367_(theme);
            }
            theme.target = gain; theme.rate = 0.09F;
        }
        mc.m_91397_().m_120186_();
    }

    /**
     * A positional sound held 3.4 blocks above its entity, found again by id on each tick.
     */
    static final class Follow extends AbstractTickableSoundInstance {
        final int id; float target; float rate = 0.08F; float pitchTarget = 1.0F;
        Follow(String event, PaintBrokenEntity b, boolean loop, float gain) {
            super(Uprising.SOUNDS.get(event).get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            id = b.m_19879_(); this.f_119578_ = loop; this.f_119579_ = 0; this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            // Loops fade in from near zero, while one-shots start at their given gain.
            this.f_119573_ = loop ? 0.0001F : gain; target = loop ? 0.62F : gain;
            f_119575_ = b.m_20185_(); f_119576_ = b.m_20186_() + 3.4; f_119577_ = b.m_20189_();
        }
        @Override public boolean m_7784_() { return true; }
        @Override public void m_7788_() {
            ClientLevel lvl = Minecraft.m_91087_().f_91073_;
            Entity e = lvl == null ? null : lvl.m_6815_(id);
            // Once the entity is gone, the sound fades at a rate of at least 0.20.
            if (e == null || e.m_213877_()) { target = 0F; rate = Math.max(rate, 0.20F); }
            else { f_119575_ = e.m_20185_(); f_119576_ = e.m_20186_() + 3.4; f_119577_ = e.m_20189_(); }
            // Each tick closes the fraction rate of the gap, so 0 toward 0.62 at 0.08 first rises
            // to about 0.05.
            f_119573_ += (target - f_119573_) * rate;
            f_119574_ += (pitchTarget - f_119574_) * 0.05F;
            if (target <= 0F && f_119573_ < 0.002F) m_119609_();
        }
    }
    /**
     * With Attenuation NONE, the theme's volume does not depend on distance.
     */
    static final class Theme extends AbstractTickableSoundInstance {
        float target; float rate = 0.09F;
        Theme() {
            super(Uprising.SOUNDS.get("paint_chase_theme").get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            f_119578_ = true; f_119579_ = 0; f_119582_ = true; f_119580_ = SoundInstance.Attenuation.NONE;
            f_119573_ = 0.0001F; f_119575_ = 0; f_119576_ = 0; f_119577_ = 0;
        }
        @Override public boolean m_7784_() { return true; }
        @Override public void m_7788_() {
            f_119573_ += (target - f_119573_) * rate;
            if (target <= 0F && f_119573_ < 0.002F) m_119609_();
        }
    }
}
