/*
 * Two Forge event handlers share static state to replace the title-screen music. The sound handler
 * cancels the vanilla menu theme while the option is on and f_91073_ is null. The end-of-tick
 * handler decides each tick whether ambience should play, starts a single Loop when allowed,
 * retargets its volume and forgets it once it stops. The Loop ramps its own volume towards its
 * target each sound tick and stops itself after resting at silence, so playback is ended by
 * setting the target to zero.
 */
package dev.zenlalor.uprising.client;

import com.mojang.logging.LogUtils;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Title-screen audio. While the title screen is open, the vanilla
 * {@code music.menu} theme is suppressed and a quiet looping ambience track in
 * the MUSIC category plays instead, fading in and out with the screen.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MenuAmbience {
    /**
     * The single tracked ambience instance; null when none has started or the last one was
     * dropped.
     */
    private static Loop current;
    private static boolean wasActive;
    /**
     * Client tick counter that born and nextAttempt are measured against.
     */
    private static long ticks;
    /**
     * Earliest tick for the next start. It is moved 200 ticks past each start, so a track that
     * ends or fails is restarted at most once every 200 ticks.
     */
    private static long nextAttempt;

    /**
     * Any IllegalStateException while reading the config counts as disabled.
     */
    private static boolean enabled() {
        try {
            return ComfortConfig.MENU_MUSIC.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Same fallback pattern, with 0.35 as the default gain.
     */
    private static float gain() {
        try {
            return ComfortConfig.MENU_MUSIC_GAIN.get().floatValue();
        } catch (IllegalStateException e) {
            return 0.35f;
        }
    }

    /** Block the vanilla menu theme so the ambience track is the only music. */
    @SubscribeEvent
    public static void vanillaMusic(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        Minecraft mc = Minecraft.m_91087_();
        // Only MUSIC-category sounds whose location is minecraft:music.menu are removed. Replacing
        // the event's sound with null keeps it from playing.
        if (enabled()
                && mc.f_91073_ == null
                && sound != null
                && sound.m_8070_() == SoundSource.MUSIC
                && sound.m_7904_().equals(new ResourceLocation("minecraft", "music.menu"))) {
            event.setSound(null);
            LogUtils.getLogger().debug("[YANR] Vanilla menu music suppressed");
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ticks++;
        Minecraft mc = Minecraft.m_91087_();
        // Re-evaluated every tick: the option must be on, f_91073_ null, the current screen a
        // TitleScreen, and m_91265_ must return null.
        boolean active = enabled() && mc.f_91073_ == null && mc.f_91080_ instanceof TitleScreen
                && mc.m_91265_() == null;
        // Runs only on the tick the conditions become true, so playing music is stopped once
        // rather than every tick. Resetting nextAttempt lets the ambience start in this same tick.
        if (active && !wasActive) {
            // Stop any vanilla music already playing when the title screen opens.
            mc.m_91397_().m_120186_();
            nextAttempt = ticks;
        }
        wasActive = active;
        if (current != null) {
            // An inactive screen sets the target to zero, so the Loop fades out by itself instead
            // of being cut off.
            current.target = active ? gain() : 0f;
            // The reference is dropped when the instance reports itself stopped, or when more than
            // 20 ticks have passed since its start and the sound manager no longer reports it. The
            // 20-tick grace keeps a just-queued sound from being dropped before it begins.
            if (current.m_7801_() || ticks - current.born > 20L
                    && !mc.m_91106_().m_120403_(current)) {
                current = null;
            }
        }
        // Starts only when the menu_tension sound event resolves. If it does not, nextAttempt is
        // not advanced, so the check repeats every tick.
        if (active && gain() > 0f && current == null && ticks >= nextAttempt
                && mc.m_91106_().m_120384_(Uprising.id("menu_tension")) != null) {
            current = new Loop(ticks, gain());
            mc.m_91106_().m_120367_(current);
            nextAttempt = ticks + 200L;
            LogUtils.getLogger().info("[YANR] Quiet menu ambience started (MUSIC category; gain {})", gain());
        }
    }

    /** Quiet looping track in the MUSIC category that fades towards its target volume. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private float target;
        private final long born;
        private int silentTicks;

        Loop(long born, float gain) {
            super(SoundEvent.m_262824_(Uprising.id("menu_tension")), SoundSource.MUSIC,
                    RandomSource.m_216327_());
            this.born = born;
            this.target = gain;
            // Starts at 0.0001 so the fade in m_7788_ builds up from near silence.
            // Attenuation.NONE keeps loudness independent of listener position.
            this.f_119573_ = 0.0001f;
            this.f_119574_ = 1f;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            // Each tick moves the volume by one fortieth of the configured gain, with a floor of
            // 0.002; for example, gain 0.35 gives a step of 0.00875, so a full fade takes about 40
            // ticks.
            float step = Math.max(0.002f, MenuAmbience.gain() / 40f);
            f_119573_ = f_119573_ < target ? Math.min(target, f_119573_ + step)
                    : Math.max(target, f_119573_ - step);
            // Stops only after two consecutive ticks at near silence with a zero target; any other
            // tick resets the count.
            if (target <= 0f && f_119573_ <= 0.0001f) {
                if (++silentTicks >= 2) {
                    m_119609_();
                    LogUtils.getLogger().info("[YANR] Menu ambience faded out");
                }
            } else {
                silentTicks = 0;
            }
        }
    }
}
