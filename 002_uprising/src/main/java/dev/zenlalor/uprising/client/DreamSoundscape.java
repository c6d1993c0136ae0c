/*
 * Builds the dream dimension's soundscape on the client. The tick handler detects the tick of
 * entry and restarts a footstep schedule. It plays pairs of step sounds behind the player at
 * random intervals and keeps a looping score fading toward a target volume. The sound event
 * handler drops every other music track while inside. The static fields keep this state between
 * ticks. After leaving, the score fades to silence, stops itself, and its reference is dropped.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.DreamLiminal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class DreamSoundscape {
    /**
     * The playing score instance, or null before it starts and after it stops.
     */
    private static Score score;
    /**
     * Last tick's active flag, compared with the current one to find the tick of entry.
     */
    private static boolean wasInside;
    private static int age;
    /**
     * Age at which the next footstep pair is due; the first pair comes 180 ticks after entry.
     */
    private static int nextStep = 180;
    /**
     * Countdown to the second step of a pair; 0 means none is pending.
     */
    private static int secondStep;
    /**
     * Where the first step of the current pair sounded; the second step reuses it.
     */
    private static double stepX;
    private static double stepY;
    private static double stepZ;

    private static boolean inside() {
        ClientLevel w = Minecraft.m_91087_().f_91073_;
        return w != null && w.m_46472_().equals(DreamLiminal.KEY);
    }

    /** Inside the dream, every music track except the dream score is muted. */
    @SubscribeEvent
    public static void sound(PlaySoundEvent e) {
        SoundInstance s = e.getSound();
        // Setting the sound to null stops this music from playing; sounds from other sources and
        // the dream score itself pass through.
        if (inside() && s != null && s.m_8070_() == SoundSource.MUSIC
                && !s.m_7904_().equals(Uprising.id("dream_recollection"))) e.setSound(null);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean active = inside() && mc.f_91074_ != null;
        if (active && !wasInside) {
            // On the first active tick the schedule restarts from age 0, so re-entering the dream
            // again delays the first step by 180 ticks.
            mc.m_91397_().m_120186_();
            age = 0;
            nextStep = 180;
            secondStep = 0;
        }
        wasInside = active;
        // Age and footsteps freeze while the game is paused, but the score's target below is still
        // updated.
        if (active && !mc.m_91104_()) {
            age++;
            // The second step plays 12 ticks after the first, at the same spot and volume but
            // pitched 0.68 instead of 0.62.
            if (secondStep > 0 && --secondStep == 0) {
                mc.f_91073_.m_7785_(stepX, stepY, stepZ, SoundEvents.f_144112_,
                        SoundSource.AMBIENT, 0.12f, 0.68f, false);
            }
            if (age >= nextStep) {
                // Footsteps behind the player, a little off to one side.
                Vec3 look = mc.f_91074_.m_20252_(1f);
                double side = mc.f_91074_.m_217043_().m_188499_() ? 1.0 : -1.0;
                // Example: looking along +X with side 1, the step lands at x - 7 and z + 3, which
                // is seven blocks behind and three to one side.
                stepX = mc.f_91074_.m_20185_() - look.f_82479_ * 7 - look.f_82481_ * side * 3;
                stepY = mc.f_91074_.m_20186_();
                stepZ = mc.f_91074_.m_20189_() - look.f_82481_ * 7 + look.f_82479_ * side * 3;
                mc.f_91073_.m_7785_(stepX, stepY, stepZ, SoundEvents.f_144112_,
                        SoundSource.AMBIENT, 0.12f, 0.62f, false);
                secondStep = 12;
                // The next pair is scheduled 220 ticks plus a random bounded amount after the
                // current age.
                nextStep = age + 220 + mc.f_91074_.m_217043_().m_188503_(100);
            }
        }
        if (score != null) {
            // After leaving, the target drops to 0 so the score fades out instead of cutting off.
            // The reference is cleared once the instance reports it has stopped.
            score.target = active ? 0.24f : 0f;
            if (score.m_7801_()) score = null;
        }
        // A new score starts only while none is held and the sound manager lookup for the
        // dream_recollection id returns non-null.
        if (active && score == null && mc.m_91106_().m_120384_(Uprising.id("dream_recollection")) != null) {
            score = new Score();
            mc.m_91106_().m_120367_(score);
        }
    }

    // Looping dream score, played as music and faded toward its target volume.
    private static final class Score extends AbstractTickableSoundInstance {
        /**
         * Volume the instance fades toward; the outer tick sets it to 0.24 inside the dream and 0
         * outside.
         */
        float target = 0.24f;
        /**
         * Consecutive ticks spent near silence while the target is 0.
         */
        int quiet;

        Score() {
            super(Uprising.SOUNDS.get("dream_recollection").get(), SoundSource.MUSIC, RandomSource.m_216327_());
            // Starts almost silent so it fades in; Attenuation.NONE keeps the volume independent
            // of where the player stands.
            this.f_119573_ = 0.0001f;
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
            // Rises 0.0025 a tick, so 0 to 0.24 takes about 96 ticks, and falls 0.006 a tick,
            // about 40 ticks, never passing the target.
            f_119573_ = f_119573_ < target ? Math.min(target, f_119573_ + 0.0025f) : Math.max(target, f_119573_ - 0.006f);
            // Once the target is 0 and the volume is at the floor, the second such tick stops the
            // instance; a nonzero target resets the count.
            if (target == 0f && f_119573_ <= 0.0001f && ++quiet >= 2) m_119609_();
            else if (target > 0f) quiet = 0;
        }
    }
}
