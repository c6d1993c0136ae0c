/*
 * Plays the ritual fight's client sounds through the SoundManager, keeping two bounded queues of
 * recently started voices so the oldest can be stopped when a queue fills. music() turns the
 * boss's clock() into steps of kick, bass, snare, hat and bell notes, each step played once.
 * distantChoir() and effect() turn SpatialSoundPacket positions into distance-scaled gains.
 * effect() also throttles per tick and opens a short duck window that music() reads back through
 * duck(). reset() stops every tracked voice and clears the static state.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualRhythm;
import dev.zenlalor.uprising.network.SpatialSoundPacket;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

public final class RiftAudio {
    /**
     * born is System.nanoTime() when the voice started; prune uses it to measure the voice's age.
     */
    private record Voice(SoundInstance sound, long born) {}
    /**
     * notes holds music voices (cap 20) and effects holds positional and UI sounds (cap 16), both
     * oldest first.
     */
    private static final Deque<Voice> notes = new ArrayDeque<>(), effects = new ArrayDeque<>();
    /**
     * rhythmId is the entity id the step counter belongs to and lastStep the last step already
     * played; -1 means none.
     */
    private static int rhythmId = -1, lastStep = -1;
    /**
     * fxTick and fxThisTick count effect packets within one value of the level's m_46467_;
     * duckUntil is compared against that same value.
     */
    private static long fxTick = -1L, duckUntil;
    private static int fxThisTick;
    public static void reset() {
        RitualImpactFX.reset();
        SoundManager m = Minecraft.m_91087_().m_91106_();
        for (Voice v : notes) m.m_120399_(v.sound);
        for (Voice v : effects) m.m_120399_(v.sound);
        // Calling leaveCombat here makes the next music call resynchronise to whatever step the
        // boss is on.
        notes.clear(); effects.clear(); leaveCombat(); duckUntil = 0L; fxTick = -1L; fxThisTick = 0;
    }
    public static void leaveCombat() { rhythmId = -1; lastStep = -1; }
    public static float duck() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns 0.58 only while a level exists and its m_46467_ is below duckUntil; otherwise
        // gain is unchanged.
        return mc.f_91073_ != null && mc.f_91073_.m_46467_() < duckUntil ? 0.58F : 1.0F;
    }
    private static void prune(Deque<Voice> voices) {
        SoundManager m = Minecraft.m_91087_().m_91106_(); long now = System.nanoTime();
        // A voice is dropped only when it is older than 0.5 s and m_120403_ returns false for it;
        // younger voices are always kept.
        voices.removeIf(v -> now - v.born > 500_000_000L && !m.m_120403_(v.sound));
    }
    private static void play(String name, SoundSource category, float gain, float pitch, Vec3 pos, boolean relative, Deque<Voice> voices, int cap) {
        RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get(name); if (sound == null || gain <= 0.0F) return;
        // Pruning first means the cap counts only remaining entries; if the queue is still full,
        // the oldest voice is removed and passed to m_120399_ before the new one is added.
        prune(voices); if (voices.size() >= cap) Minecraft.m_91087_().m_91106_().m_120399_(voices.removeFirst().sound);
        // Pitch is clamped to 0.45–2.0, so 3.0 becomes 2.0. Attenuation is NONE, so any drop with
        // distance comes only from the gain the caller computed.
        SimpleSoundInstance s = new SimpleSoundInstance(Uprising.id(name), category, gain, Math.max(0.45F, Math.min(2.0F, pitch)),
                RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.NONE, pos.f_82479_, pos.f_82480_, pos.f_82481_, relative);
        voices.addLast(new Voice(s, System.nanoTime())); Minecraft.m_91087_().m_91106_().m_120367_(s);
    }
    public static void music(RitualBossEntity b, int remaining) {
        // One step per 4 clock units. On a new boss id, lastStep becomes step − 1, so the current
        // step plays at once instead of being skipped.
        int step = b.clock() / 4;
        if (rhythmId != b.m_19879_()) { rhythmId = b.m_19879_(); lastStep = step - 1; }
        // Steps at or below lastStep return early, so repeated calls within one step, or a clock
        // that goes back, produce no doubled notes.
        if (step <= lastStep) return; lastStep = step; int beat = step / 2; boolean on = (step & 1) == 0; float d = duck();
        // Even steps are on-beats with kick and bass; beat = step / 2, and the snare joins on odd
        // beats. For example, step 14 gives beat 7, so kick, bass and snare all play.
        if (on) {
            play("rift_beat_kick", SoundSource.MUSIC, 0.38F * d, 1F, Vec3.f_82478_, true, notes, 20);
            play("rift_bass_pulse", SoundSource.MUSIC, 0.30F * d, RitualRhythm.pitch(RitualRhythm.bass(beat)), Vec3.f_82478_, true, notes, 20);
            if ((beat & 1) == 1) play("rift_beat_snare", SoundSource.MUSIC, 0.25F * d, 1F, Vec3.f_82478_, true, notes, 20);
        }
        play("rift_beat_hat", SoundSource.MUSIC, (on ? 0.07F : 0.11F) * d, step % 8 == 7 ? 0.85F : 1F, Vec3.f_82478_, true, notes, 20);
        // The bell rests when step % 8 is 6 or step % 16 is 15, so step 14 has no bell but step 13
        // does.
        if (step % 8 != 6 && step % 16 != 15) play("rift_bell_pulse", SoundSource.MUSIC, (remaining <= 2 ? 0.18F : 0.15F) * d,
                RitualRhythm.pitch(RitualRhythm.bell(step)), Vec3.f_82478_, true, notes, 20);
        // With two or fewer remaining, step % 16 == 14 adds a quieter low snare, and the bell
        // above rises from 0.15 to 0.18.
        if (remaining <= 2 && step % 16 == 14) play("rift_beat_snare", SoundSource.MUSIC, 0.10F * d, 0.9F, Vec3.f_82478_, true, notes, 20);
    }
    public static void distantChoir(SpatialSoundPacket p) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        Vec3 at = new Vec3(p.x(), p.y(), p.z()); double distance = at.m_82554_(mc.f_91074_.m_146892_());
        // Non-finite distances and anything beyond 520 are dropped before any gain is computed.
        if (!Double.isFinite(distance) || distance > 520.0) return;
        // Gain = min(0.5, max(0, volume)) × 1/(1 + distance/240) × SFX_GAIN. Volume 0.8 at
        // distance 240 gives 0.5 × 0.5 = 0.25 before the config factor.
        float gain = Math.min(0.50F, Math.max(0F, p.volume())) * (float) (1.0 / (1.0 + distance / 240.0)) * ComfortConfig.SFX_GAIN.get().floatValue();
        play(p.name(), SoundSource.AMBIENT, gain, p.pitch(), at, false, effects, 16);
    }
    public static void effect(SpatialSoundPacket p) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null || mc.f_91073_ == null || !p.name().startsWith("rift_")) return;
        Vec3 at = new Vec3(p.x(), p.y(), p.z()); double distance = at.m_82554_(mc.f_91074_.m_146892_());
        if (!Double.isFinite(distance) || distance > 200.0) return;
        // RitualImpactFX gets the packet before the per-tick throttle, so a sound dropped below
        // still reaches it.
        RitualImpactFX.accept(p);
        long tick = mc.f_91073_.m_46467_(); if (fxTick != tick) { fxTick = tick; fxThisTick = 0; }
        boolean important = p.name().startsWith("rift_impact_") || p.name().equals("rift_tentacle_break") || p.name().startsWith("rift_emerge_") || p.name().startsWith("rift_epic_");
        // The fifth and later ordinary effects in the same tick are skipped; important names
        // always play but still raise the count.
        if (++fxThisTick > 4 && !important) return;
        // Volume 1.0 clamps to 0.9, distance 110 halves it to 0.45, and as the fourth effect of
        // the tick it is divided by √4, giving 0.225 × SFX_GAIN.
        float gain = Math.min(0.90F, Math.max(0F, p.volume())) * (float) (1.0 / (1.0 + distance / 110.0)) * ComfortConfig.SFX_GAIN.get().floatValue() / (float) Math.sqrt(Math.max(1, fxThisTick));
        // Important hits and rift_collapse scale music gain to 0.58 for the next 8 counts of
        // m_46467_.
        if (important || p.name().equals("rift_collapse")) duckUntil = tick + 8L;
        play(p.name(), SoundSource.HOSTILE, gain, p.pitch(), at, false, effects, 16);
    }
    public static void continueClick() { play("rift_continue", SoundSource.MASTER, 0.17F, 1F, Vec3.f_82478_, true, effects, 16); }
}
