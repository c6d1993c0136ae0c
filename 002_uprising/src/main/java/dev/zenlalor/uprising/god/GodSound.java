/*
 * Schedules boss sounds into a per-server queue of Pending entries, one per listening player, each
 * stamped with an absolute due tick. shout works out each entry's delay, volume and pitch from the
 * player's distance to the boss's voice point. pump, called from the server tick for each level,
 * plays due entries to their player and drops stale ones. The helpers below choose which sound
 * names to queue, depending on boss.omen. The queue is cleared on server stop or by forget.
 */
package dev.zenlalor.uprising.god;

import dev.zenlalor.uprising.Uprising;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The boss's voices, queued per listening player: each one arrives later,
 * quieter and lower the farther the player stands from the boss.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class GodSound {
    /**
     * at is the absolute server tick when the entry is due; dimension and player pick where and to
     * whom it plays.
     */
    private record Pending(long at, ResourceKey<Level> dimension, UUID player, String event, float volume, float pitch) {
    }

    /**
     * Keyed by server identity; entries for every dimension share one list per server.
     */
    private static final Map<MinecraftServer, List<Pending>> PENDING = new IdentityHashMap<>();

    private GodSound() {
    }

    /** One game tick of delay per eleven blocks, at most 24. */
    private static int travel(double distance) {
        // E.g. 55 blocks gives round(5.0) = 5 ticks; 300 blocks gives 27, capped to 24.
        return Math.min(24, (int) Math.round(distance / 11D));
    }

    private static float distanceVolume(float base, double distance) {
        // Falls linearly to zero at 420 blocks but never below 0.3: base 1 at 210 blocks gives
        // 0.5, and at 300 blocks the floor of 0.3 applies.
        return Math.max(0.3F, base * (1F - (float) distance / 420F));
    }

    private static float distancePitch(float base, double distance) {
        // Drops by one per 2600 blocks, floored at 0.55: base 1 at 260 blocks gives 0.9.
        return Math.max(0.55F, base - (float) distance / 2600F);
    }

    public static void shout(WorldGodEntity boss, String event, float volume, float pitch, int lagTicks) {
        // Client-side bosses and empty sound names queue nothing.
        if (!(boss.m_9236_() instanceof ServerLevel level) || event.isEmpty()) {
            return;
        }

        Vec3 source = boss.m_20182_().m_82520_(0D, boss.voiceHeight(), 0D);
        // lagTicks shifts every listener's entry; each player's distance delay is added on top.
        long at = level.m_7654_().m_129921_() + lagTicks;
        List<Pending> queue = PENDING.computeIfAbsent(level.m_7654_(), server -> new ArrayList<>());
        for (ServerPlayer player : boss.audience()) {
            // Once the server's queue holds 4096 entries, the remaining listeners of this shout
            // get nothing.
            if (queue.size() >= 4096) {
                break;
            }
            double distance = source.m_82554_(player.m_20182_());
            queue.add(new Pending(at + travel(distance), level.m_46472_(), player.m_20148_(), event,
                    distanceVolume(volume, distance), distancePitch(pitch, distance)));
        }
    }

    public static void pump(ServerLevel level) {
        List<Pending> queue = PENDING.get(level.m_7654_());
        if (queue == null || queue.isEmpty()) {
            return;
        }

        long now = level.m_7654_().m_129921_();
        Iterator<Pending> it = queue.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // Entries for other dimensions are left for their own level's pump, and future entries
            // wait.
            if (!pending.dimension().equals(level.m_46472_()) || pending.at() > now) {
                continue;
            }
            it.remove();
            // Due entries are removed before any check, so a dropped or unplayable entry never
            // comes back; one due at 100 and pumped at 105 is discarded.
            if (now - pending.at() > 4L) {
                // Too late to still sound in time: dropped.
                continue;
            }
            RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get(pending.event());
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(pending.player());
            // Skipped silently when the name is not in Uprising.SOUNDS, the player is offline or
            // fails m_6084_, or the player has changed dimension since the shout.
            if (sound != null && player != null && player.m_6084_()
                    && player.m_9236_().m_46472_().equals(pending.dimension())) {
                // Played to this player alone, without a position.
                player.m_6330_(sound.get(), SoundSource.HOSTILE, pending.volume(), pending.pitch());
            }
        }
        // An emptied list is removed so the map keeps no server with nothing pending.
        if (queue.isEmpty()) {
            PENDING.remove(level.m_7654_());
        }
    }

    public static void forget() {
        // Clears pending sounds for every server at once.
        PENDING.clear();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Only this server's queue is removed.
        PENDING.remove(event.getServer());
    }

    // --- The voices attacks speak with ---------------------------------------

    private static float roll(WorldGodEntity boss, float min, float max) {
        // Pitch wobble keeps a repeated sting from sounding like a sample.
        return min + boss.m_217043_().m_188501_() * (max - min);
    }

    /** A landing blow, voiced for the boss's current form. */
    public static void impact(WorldGodEntity boss, int attackId, float volume) {
        float pitch = roll(boss, 0.94F, 1.06F);
        // Without omen, attack 5 is a gaze and every other a slam, with a snap two ticks later
        // from attack 6 up. With omen, the second layer cycles four variants by attackId % 4, e.g.
        // attack 6 plays rift_epic_impact_2, and attacks 5 and up add a rupture at fixed pitch
        // 0.7.
        if (!boss.omen) {
            shout(boss, attackId == 5 ? "thread_gaze" : "thread_slam", volume, pitch, 0);
            if (attackId >= 6) {
                shout(boss, "thread_snap", volume * 0.36F, pitch * 0.83F, 2);
            }
            return;
        }
        shout(boss, "god_impact", volume, pitch, 0);
        shout(boss, "rift_epic_impact_" + (attackId % 4), volume * 0.75F, pitch * 0.86F, 2);
        if (attackId >= 5) {
            shout(boss, "rift_epic_rupture", volume * 0.6F, 0.7F, 5);
        }
    }

    /** The wind-up cue before a blow. */
    public static void telegraph(WorldGodEntity boss, int attackId) {
        if (!boss.omen) {
            // The thread cue varies only in pitch: 1.12 for attack 5, 0.94 otherwise.
            shout(boss, "thread_windup", 0.68F, attackId == 5 ? 1.12F : 0.94F, 0);
            return;
        }
        // Omen cues stack up to three sounds at lags 0, 3 and 6 ticks, the last only from attack
        // 5.
        shout(boss, "god_telegraph", 0.8F, roll(boss, 0.92F, 1.04F), 0);
        shout(boss, "choir_pressure", 0.5F, 0.92F, 3);
        if (attackId >= 5) {
            shout(boss, "rift_epic_charge", 0.55F, 0.86F, 6);
        }
    }

    public static void expose(WorldGodEntity boss) {
        if (!boss.omen) {
            shout(boss, "thread_counter", 0.92F, 1F, 0);
            return;
        }
        shout(boss, "god_exposed", 0.9F, 1F, 0);
        shout(boss, "rift_epic_shatter", 0.7F, 1.08F, 3);
        shout(boss, "voice_bell", 0.55F, 0.94F, 8);
    }

    public static void nodeBroken(WorldGodEntity boss, int slot) {
        if (!boss.omen) {
            // Pitch rises 0.06 per slot, e.g. slot 2 gives 1.04; in omen form the tendon follows 2
            // + slot ticks after the shatter.
            shout(boss, "thread_snap", 0.9F, 0.92F + slot * 0.06F, 0);
            return;
        }
        shout(boss, "rift_epic_shatter", 0.8F, roll(boss, 0.9F, 1.15F), 0);
        shout(boss, "rift_epic_tendon", 0.6F, roll(boss, 0.9F, 1.05F), 2 + slot);
    }

    public static void phaseSting(WorldGodEntity boss, int next) {
        if (!boss.omen) {
            // Without omen, any value of next plays a sting, victory for 4, and phases 2 and 3 add
            // a roar 9 ticks later.
            shout(boss, next == 4 ? "thread_victory" : "thread_phase", 0.9F, 1F, 0);
            if (next == 2 || next == 3) {
                shout(boss, "thread_roar", 0.8F, next == 3 ? 0.92F : 1F, 9);
            }
            return;
        }
        // With omen, only phases 1 to 4 sound; any other value plays nothing.
        switch (next) {
        case 1 -> {
            shout(boss, "rift_epic_reveal", 1F, 0.88F, 0);
            shout(boss, "choir_arrival", 0.7F, 0.9F, 6);
        }
        case 2 -> {
            shout(boss, "rift_epic_roar", 1F, 0.82F, 0);
            shout(boss, "god_exposed", 0.7F, 0.7F, 8);
        }
        case 3 -> {
            shout(boss, "choir_arrival", 1F, 0.78F, 0);
            shout(boss, "rift_epic_release", 0.8F, 0.9F, 10);
        }
        case 4 -> {
            shout(boss, "god_defeat", 1F, 1F, 0);
            shout(boss, "funeral_choir", 0.85F, 0.86F, 12);
            shout(boss, "buried_bell", 0.8F, 0.8F, 40);
        }
        default -> {
        }
        }
    }

    // --- The emergence ---------------------------------------------------------

    /** The crack of the ground opening. */
    public static void thunder(WorldGodEntity boss) {
        shout(boss, "rift_emerge_crack", 1F, roll(boss, 0.7F, 0.86F), 0);
        shout(boss, "god_impact", 0.6F, 0.62F, 3);
        shout(boss, "rift_epic_rupture", 0.7F, 0.66F, 6);
    }

    /** One step of the emergence: a landing before tick 200, a settling rumble after. */
    public static void emergenceStep(WorldGodEntity boss, int t) {
        shout(boss, t < 200 ? "rift_epic_land" : "rift_emerge_settle", 0.75F, roll(boss, 0.66F, 0.8F), 0);
    }

    /** The rise and roar at the height of the emergence, closed by a bell. */
    public static void climaxRoar(WorldGodEntity boss) {
        shout(boss, "rift_emerge_rise", 1F, 0.9F, 0);
        shout(boss, "rift_epic_roar", 1F, 0.74F, 8);
        shout(boss, "buried_bell", 0.9F, 0.72F, 26);
    }
}
