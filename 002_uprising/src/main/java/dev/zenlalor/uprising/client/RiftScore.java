/*
 * Drives the client's music from event hooks. Music sounds from the minecraft namespace are
 * dropped as they are played. Each end-of-tick pass picks at most one Rift track and a target
 * volume: from the credits screen if it is open, otherwise from the nearest boss within 180 that
 * is below stage 3. Tracks are tickable sound instances kept in a map by id. Each pass sets every
 * target to 0 and then raises the wanted one, and each instance eases its own volume toward its
 * target and stops itself once faded out.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Score layer. Replaces vanilla music and fades the Rift tracks in and out depending on the
 * nearest boss's stage or the credits screen.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RiftScore {
    /**
     * Active tracks by sound id; an entry leaves once its instance is done, or after one second if
     * the sound manager check on it returns false.
     */
    private static final Map<String, Track> playing = new HashMap<>();
    /**
     * Entity id of the boss the current state belongs to; a new id clears once and forces a
     * tentacle recount.
     */
    private static int ownerId = -1;
    /**
     * World time of the last tentacle count; -100 makes the next stage-1 tick recount at once.
     */
    private static long countAt = -100;
    /**
     * Cached count of living tentacles; at 2 or fewer, the battle target rises from 0.30 to 0.35.
     */
    private static int remaining = 4;
    /**
     * Non-looping ids already started for the current boss, so the finale is not started again.
     */
    private static final Set<String> once = new HashSet<>();

    @SubscribeEvent
    public static void suppress(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound != null && sound.m_8070_() == SoundSource.MUSIC && sound.m_7904_().m_135827_().equals("minecraft"))
            event.setSound(null);
    }

    @SubscribeEvent
    public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft.m_91087_().m_91397_().m_120186_();
        reset();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // RiftSolidModel.reset also clears RiftGroundRig, so logout drops every mesh and pose
        // cache.
        reset();
        OrganicTubeMesh.reset();
        RiftSolidModel.reset();
    }

    public static void reset() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Stops every tracked instance before forgetting it, so no music outlives the session.
        for (Track track : playing.values())
            minecraft.m_91106_().m_120399_(track);
        playing.clear();
        once.clear();
        ownerId = -1;
        countAt = -100;
        RiftAudio.reset();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // The decision runs once per client tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        String desired = "";
        float target = 0;
        if (minecraft.f_91080_ instanceof RiftCreditsScreen credits) {
            desired = "rift_credits";
            target = 0.30f * credits.fade();
        } else if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            List<RitualBossEntity> bosses = minecraft.f_91073_
                    .m_6443_(RitualBossEntity.class, minecraft.f_91074_.m_20191_().m_82400_(180), x -> x.stage() < 3);
            RitualBossEntity rift = bosses.stream()
                    .min(Comparator.comparingDouble(x -> x.m_20280_(minecraft.f_91074_))).orElse(null);
            if (rift != null) {
                if (rift.m_19879_() != ownerId) {
                    ownerId = rift.m_19879_();
                    once.clear();
                    countAt = -100;
                }
                // Stage 0 plays only once clock is non-negative; otherwise desired stays empty and
                // every track fades.
                if (rift.stage() == 0 && rift.clock() >= 0) {
                    desired = "rift_ascension";
                    target = 0.23f;
                } else if (rift.stage() == 1) {
                    desired = "rift_battle";
                    // The tentacle box scan runs at most once every 20 ticks.
                    if (minecraft.f_91073_.m_46467_() - countAt >= 20) {
                        countAt = minecraft.f_91073_.m_46467_();
                        remaining = minecraft.f_91073_.m_6443_(RitualTentacleEntity.class, rift.m_20191_().m_82400_(120),
                                x -> !x.m_21224_()).size();
                    }
                    // RiftAudio.duck() scales the battle volume.
                    target = (remaining <= 2 ? 0.35f : 0.30f) * RiftAudio.duck();
                } else if (rift.stage() == 2) {
                    desired = "ritual_finale";
                    target = 0.36f;
                }
            }
        }
        RiftAudio.leaveCombat();
        // The one-second grace stops a freshly queued track from being dropped before the sound
        // manager reports it.
        playing.entrySet()
                .removeIf(x -> System.nanoTime() - x.getValue().born > 1_000_000_000L
                        && !minecraft.m_91106_().m_120403_(x.getValue()));
        // All targets go to zero first and want raises only the chosen track, so a stage change
        // fades the old track out while the new one fades in.
        for (Track track : playing.values())
            track.target = 0;
        if (!desired.isEmpty()) {
            // The finale plays once per boss; every other track loops.
            want(desired, target, !desired.equals("ritual_finale"));
        }
        // Drops instances that stopped themselves after fading out.
        playing.entrySet().removeIf(x -> x.getValue().m_7801_());
    }

    private static void want(String id, float target, boolean repeat) {
        Minecraft minecraft = Minecraft.m_91087_();
        Track track = playing.get(id);
        if (track == null) {
            // A non-repeating id starts only the first time once accepts it, so the finale stays
            // silent afterwards even while stage 2 continues.
            if (!repeat && !once.add(id))
                return;
            track = new Track(id, repeat);
            playing.put(id, track);
            minecraft.m_91106_().m_120367_(track);
        }
        track.target = target;
    }

    private static final class Track extends AbstractTickableSoundInstance {
        float target;
        final long born = System.nanoTime();

        Track(String id, boolean repeat) {
            super(Uprising.SOUNDS.get(id).get(), SoundSource.MUSIC, RandomSource.m_216327_());
            f_119578_ = repeat;
            f_119579_ = 0;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts almost silent and fades up from there.
            f_119573_ = 0.0001f;
            f_119574_ = 1;
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            // Each tick moves 12% of the remaining gap; from 0.0001 toward 0.30, the volume is
            // about 0.036 after one tick.
            f_119573_ += (target - f_119573_) * 0.12f;
            // Stops only when the target is zero and the volume has sunk below 0.00005.
            if (target <= 0 && f_119573_ < 0.00005f)
                m_119609_();
        }
    }
}
