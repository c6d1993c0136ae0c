/*
 * Schedules and plays ten audio tapes per player, keeping all state in the player's saved scene
 * tag and timing it by the player's `seconds` counter. `tick` is the driver and is expected to run
 * once per second of that counter. It first fires any pending answer, then waits out a playing
 * tape. It then checks the start delay, safety and the `tape_next` time before `pick` chooses a
 * tape. `play` sends it to the client, and the answer time, next tape time and seen-mask are
 * recorded. `force` and `next` play a tape immediately. They share the same seen-mask and answer
 * keys but leave `tape_next` and `nextEvent` untouched.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.TapePacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Plays one of ten eighteen-second tapes to the player, followed some seconds later by an answering sound in the world.
 * <p>
 * A tape never starts while another event, encounter or boss is active around the player; it waits and pushes the next
 * event back only a little.
 */
public final class TapeDirector {
    public static final int COUNT = 10;
    private static final int FRAMES = 3;
    /**
     * Also sent to the client, and divided by 20 to give the 18 seconds stored in `tape_until`.
     */
    private static final int TICKS = 360; // 18 seconds at 20Hz
    /**
     * No tape is considered before the player's counter reaches 110; the first real slot is then
     * rolled between 150 and 229.
     */
    private static final long FIRST = 110L;
    private static final long GAP = 540L;

    private TapeDirector() {}

    public static boolean playing(ServerPlayer player) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        // A tape counts as playing while its end time lies strictly in the future, so it ends on
        // the exact second `tape_until` is reached.
        return data.scenes.m_128454_("tape_until") > data.seconds;
    }

    private static boolean safe(ServerPlayer player) {
        // The player must be alive and not spectating, and the field `f_20916_` must be 4 or less.
        if (!player.m_6084_() || player.m_5833_() || player.f_20916_ > 4) return false;
        if (StoryDirector.active(player) || PresenceIndex.active(player) || PaintEncounters.active(player)) return false;
        if (EncounterDirector.active(player) || HunterEntity.isHunting(player)) return false;
        // Any ritual boss within 160 blocks, or a world god within 200, also blocks a tape.
        if (!player.m_284548_().m_45976_(RitualBossEntity.class,
                player.m_20191_().m_82400_(160.0)).isEmpty()) return false;
        return player.m_284548_().m_45976_(WorldGodEntity.class,
                player.m_20191_().m_82400_(200.0)).isEmpty();
    }

    /**
     * Chooses uniformly among tapes not yet in `mask`, never repeating `last` unless nothing else
     * is left. Example: mask 0x3FD leaves only tape 1 unseen. With last = 1 that set empties, so
     * it falls back to all ten and any tape, tape 1 included, can be rolled.
     */
    private static int pick(ServerPlayer player, int mask, int last) {
        int available = (~mask) & 0x3FF;
        if (available == 0) available = 0x3FF;
        if (last >= 0 && last < COUNT) available &= ~(1 << last);
        if (available == 0) available = 0x3FF;
        int count = Integer.bitCount(available);
        // The roll counts down through the set bits in ascending order, so roll 0 picks the lowest
        // available tape.
        int roll = player.m_217043_().m_188503_(count);
        for (int i = 0; i < COUNT; i++) {
            if ((available & (1 << i)) == 0) continue;
            if (roll-- == 0) return i;
        }
        // Not reached in practice, since `available` is never zero and `roll` is below its bit
        // count.
        return 0;
    }

    // The sound that answers each tape, by tape id.
    private static final String[] ANSWER = {
            "knock_wall",
            "underfloor",
            "shadow_rustle",
            "home_latch",
            "whisper",
            "single_step",
            "glass_stress",
            "whisper",
            "breath_close",
            "static_burst"
    };

    private static void play(ServerPlayer player, int id) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TapePacket(id, FRAMES, TICKS, "tape_sting_" + id));
    }

    // Tapes 0, 3 and 6 answer from the player's home when it is known and in this dimension; the rest from five blocks
    // behind the player.
    private static void aftermath(ServerPlayer player, int id) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        Vec3 at = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        boolean toHome = id == 0 || id == 3 || id == 6;
        if (toHome && data.homeKnown && data.homeDimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) {
            at = Vec3.m_82512_(BlockPos.m_122022_(data.homePos)).m_82520_(0.0, 1.0, 0.0);
        } else {
            // The look direction is flattened to the horizontal. When it is nearly vertical, its
            // squared length falls to 0.01 or below and the sound stays one block above the
            // player.
            Vec3 back = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
            if (back.m_82556_() > 0.01) at = at.m_82546_(back.m_82541_().m_82490_(5.0));
        }
        MultiplayerDread.cue(player, ANSWER[id], at, 0.30F, 0.82F);
    }

    /**
     * Plays tape {@code id} now, regardless of the schedule. A tape already playing is replaced, and so is any pending
     * answer.
     */
    public static boolean force(ServerPlayer player, int id) {
        if (id < 0 || id >= COUNT) return false;
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        play(player, id);
        // The answer is set ten seconds after the tape ends, at seconds + 28, replacing any answer
        // already pending.
        data.scenes.m_128356_("tape_until", data.seconds + TICKS / 20L);
        data.scenes.m_128405_("tape_after", id);
        data.scenes.m_128356_("tape_after_at", data.seconds + TICKS / 20L + 10L);
        data.scenes.m_128405_("tape_last", id);
        // Seen tapes accumulate as bits 0 to 9 of `tape_mask`.
        data.scenes.m_128405_("tape_mask", data.scenes.m_128451_("tape_mask") | (1 << id));
        return true;
    }

    /** Plays the lowest unseen tape, or a random one once all have been seen. */
    public static int next(ServerPlayer player) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        int mask = data.scenes.m_128451_("tape_mask");
        int unseen = (~mask) & 0x3FF;
        // Example: mask 0b111 leaves tapes 3 to 9 unseen, and the trailing zero count picks tape
        // 3.
        int id = unseen == 0 ? player.m_217043_().m_188503_(COUNT) : Integer.numberOfTrailingZeros(unseen);
        return force(player, id) ? id : -1;
    }

    public static void tick(ServerPlayer player) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        // The pending answer is handled before the playing and safety checks, so it fires even
        // when a new tape could not start.
        if (data.scenes.m_128441_("tape_after") && data.seconds >= data.scenes.m_128454_("tape_after_at")) {
            int after = data.scenes.m_128451_("tape_after");
            // Both keys are removed before the sound is cued, so each answer plays only once.
            data.scenes.m_128473_("tape_after");
            data.scenes.m_128473_("tape_after_at");
            if (after >= 0 && after < COUNT) aftermath(player, after);
        }
        if (playing(player)) return;
        if (data.seconds < FIRST || !safe(player)) return;

        if (!data.scenes.m_128441_("tape_next")) {
            // The first eligible call only rolls the starting time, 150 to 229, and plays nothing.
            data.scenes.m_128356_("tape_next", FIRST + 40L + player.m_217043_().m_188503_(80));
            return;
        }
        if (data.seconds < data.scenes.m_128454_("tape_next")) return;

        int mask = data.scenes.m_128451_("tape_mask");
        // Once all ten bits are set the mask is cleared, so `pick` starts a fresh round. The
        // stored mask then holds only the new tape.
        if ((mask & 0x3FF) == 0x3FF) mask &= ~0x3FF; // a finished set begins again
        int id = pick(player, mask, data.scenes.m_128441_("tape_last") ? data.scenes.m_128451_("tape_last") : -1);

        play(player, id);
        data.scenes.m_128405_("tape_mask", mask | (1 << id));
        data.scenes.m_128405_("tape_last", id);
        data.scenes.m_128356_("tape_until", data.seconds + TICKS / 20L);
        data.scenes.m_128405_("tape_after", id);
        // The answer lands 28 to 41 seconds from now, which is 10 to 23 seconds after the tape
        // ends.
        data.scenes.m_128356_("tape_after_at", data.seconds + TICKS / 20L + 10L + player.m_217043_().m_188503_(14));
        // Sets the next tape 540 to 899 seconds from now.
        data.scenes.m_128356_("tape_next", data.seconds + GAP + player.m_217043_().m_188503_(360));
        // This only ever raises `nextEvent`, so other events are delayed to at least 40 seconds
        // from now and never brought forward.
        data.nextEvent = Math.max(data.nextEvent, data.seconds + 40L);
    }
}
