/*
 * Tracks a per-player mind value from 0 to 100, stored in the saved per-player scene tag, and
 * turns it into a stage from 0 to 5 that gates hallucination trips on both client and server. A
 * server tick handler runs due follow-ups and the fake alarm every tick. Once a second per player
 * it then raises or lowers the value, syncs the stage to the client, and, when the pacing timer
 * runs out, picks an eligible Trip and fires it through trip(). Short-lived pacing state lives in
 * a Run held in RUNS, keyed by server and UUID. Chat, sleep, respawn, login, logout and dimension
 * events adjust the value, the remembered words or that state.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-player mind value (0..100) that grows in the dark and alone and calms near company,
 * music and fire. Each stage unlocks more hallucination trips: fake sounds, chat lines,
 * blocks, phantoms and UI lies.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class Mind {

    /**
     * NBT key in the player's scene tag that holds the mind value as a double, clamped to 0..100
     * by set() and by the growth step.
     */
    public static final String KEY = "hell_mind";
    /**
     * NBT string list of other players' names, at most twelve. remember() fills it and absent()
     * reads it for the join lie.
     */
    public static final String KNOWN = "hell_known";       // saw these names (lure set)
    /**
     * Holds the overworld day index plus one on which this player's broadcast last fired. The plus
     * one means day 0 is stored as 1, so it never equals the 0 that getLong returns for a missing
     * key.
     */
    public static final String BROADCAST_DAY = "hell_mind_told";

    /** Stage gates on mind value 0..100. */
    public static final int[] THRESHOLDS = {20, 40, 60, 80, 95};

    /** S2C trip kinds. */
    public static final int P_STAGE = 1;      // value = stage
    /**
     * trip() sends value 900 and a target of the home position, or 0,64,0 when there is no home.
     */
    public static final int P_DEBUG = 3;      // target = shown position
    public static final int P_ADVANCEMENT = 4; // value = index into patch.mind.adv.*
    public static final int P_BLOCKS = 5;     // value = torches / door / wall
    public static final int P_PHANTOM = 6;    // value = kind, target = pos, text = figure
    public static final int P_FRIEND = 7;     // target = puppet pos, text = uuid
    public static final int P_PHOTO = 8;      // target = spot behind, text = figure
    /**
     * Peek packets carry PEEK_MODE plus a side index from Direction.get2DDataValue (0..3), so
     * values 10 to 13 stay apart from phantom kinds 0 and 1.
     */
    public static final int PEEK_MODE = 10;   // value - PEEK_MODE = side of the tree-peek

    // --- words ---
    public static final String WORDS = "hell_words";
    /**
     * Cap on remembered chat lines per player; rememberWords drops the oldest line once the list
     * passes eight.
     */
    public static final int WORDS_KEPT = 8;
    /**
     * These counts bound random suffixes of translation keys: nextInt(N) gives 0..N-1. For
     * example, ADVANCEMENTS = 8 asks for patch.mind.adv.0 through patch.mind.adv.7.
     */
    public static final int LURE_LINES = 4;    // reply to a "friend"
    public static final int SELF_LINES = 8;    // "your thoughts"
    public static final int FRIEND_LINES = 6;
    public static final int ADVANCEMENTS = 8;

    // --- word swap ---
    public static final int SWAP_WORDS = 8;
    public static final int SWAP_LINES = 6;

    /** Fire list in order, each with the stage that unlocks it. */
    public enum Trip {
        /**
         * pick() walks the trips in declaration order, and stage is the lowest mind stage at which
         * a trip joins the pool. At stage 2, for example, the ten stage 1 and stage 2 trips are
         * candidates.
         */
        CREEPER(1), HOUSE(1), TORCHES(1), HURT(2), SELF_CHAT(2), FRIEND_CHAT(2),
        JOIN(2), ADVANCEMENT(2), ALARM(2), PEEK(2), DOOR(3), WALL(3), STARE(3), DEBUG(3),
        SWAP(3), PHOTO(3), CREEP(4), FRIEND(4), SEWN_ECHO(4), BROADCAST(5);

        public final int stage;

        Trip(int stage) {
            this.stage = stage;
        }
    }

    private Mind() {}

    /**
     * Unsaved pacing and scene state for one player. run() creates it lazily, and it is dropped on
     * logout or server stop, so none of it survives a restart while the mind value does.
     */
    private static final class Run {
        /**
         * Last stage pushed to the client. -1 means none known, which makes the next sync() send
         * whatever the stage is now.
         */
        int sent = -1;
        /**
         * Ticks left on the fake alarm; nonzero also makes busy() true. alarmLength is its
         * starting count and alarmFrom the distance shown at the start.
         */
        int alarm;
        int alarmLength;
        int alarmFrom;
        /**
         * Whether the alarm ends with a whispered joke line when it runs out.
         */
        boolean alarmJoke;
        /**
         * Set once a flank phantom has been shown during the current real chase, so at most one
         * appears per chase.
         */
        boolean chasePhantom;
        // pacing
        long next;
        /**
         * calm() rewrites these about every five seconds, so rate() keeps using the last scan's
         * result in between.
         */
        boolean music;                    // saver flags, refreshed with the scan
        boolean fire;
        /**
         * The coin flip lie() made for the current fake UI round.
         */
        boolean lieThis;
        /**
         * Tick until which the next chat message gets swapped; 0 or a past tick means no swap is
         * armed.
         */
        long swapUntil;
        /**
         * Starting at Long.MAX_VALUE makes the very first lie() call roll a coin.
         */
        long lastElapsed = Long.MAX_VALUE;  // a smaller elapsed marks a new round
        /**
         * Tick at which the friend puppet expires; forgetFriend() only acts on puppets still
         * before this tick.
         */
        long friendUntil;
        /**
         * Tick of the next follow-up peek. peekLeft counts the peeks still to come, and peekReal
         * says whether the last one hands off to a real stalk.
         */
        long peekNext;
        UUID friend;
        int peekLeft;
        boolean peekReal;
        /**
         * Busy state at the previous second, compared in second() to catch the moment a scene
         * ends.
         */
        boolean wasBusy;
        boolean quiet;  // next trip comes after a silence window
        /**
         * The last RECENT_KEPT trips fired by pacing, oldest first. pick() avoids them, and
         * recentLies() prints them.
         */
        final ArrayDeque<Trip> recent = new ArrayDeque<>();
        /**
         * Follow-up actions, each with the absolute server tick at which tick() runs it.
         */
        final List<Later> later = new ArrayList<>();
    }

    /**
     * at is an absolute server tick count, not a delay.
     */
    private record Later(long at, Consumer<ServerPlayer> action) {}

    /**
     * Keyed by server identity, so runs of one server instance never mix with another's; stopped()
     * removes a server's entry.
     */
    private static final Map<MinecraftServer, Map<UUID, Run>> RUNS = new IdentityHashMap<>();
    /**
     * Silence after a scene, in seconds: 90 plus 0..60 of jitter, so 90 to 150 seconds.
     */
    private static final int QUIET_AFTER_SCENE = 90;
    private static final int QUIET_JITTER = 60;
    private static final int RECENT_KEPT = 3;

    /**
     * The persistent per-player tag that holds the mind value, known names, remembered words and
     * broadcast day.
     */
    private static CompoundTag scenes(ServerPlayer p) {
        return UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
    }

    /**
     * Creates the server map and the Run on first use, so any code path may call it for any online
     * player.
     */
    private static Run run(ServerPlayer p) {
        return RUNS.computeIfAbsent(p.server, s -> new HashMap<>())
                .computeIfAbsent(p.getUUID(), u -> new Run());
    }

    private static void send(ServerPlayer p, int kind, int value, BlockPos target, String text) {
        // Every trip packet goes out here as kind, value, a packed block position (0L for no
        // target) and text.
        HellNetwork.send(p, new HellPacket(kind, value, target == null ? 0L : target.asLong(), text));
    }

    // --- state ---

    public static double value(ServerPlayer p) {
        // getDouble yields 0 for a missing key, so a player with no record starts at value 0 and
        // stage 0.
        return scenes(p).getDouble(KEY);
    }

    public static int stage(double value) {
        // Counts the thresholds reached. For example, 45 passes 20 and 40 for stage 2, 95 passes
        // all five for stage 5, and 19.9 gives stage 0.
        int stage = 0;

        for (int t : THRESHOLDS) {
            if (value >= t) {
                stage++;
            }
        }
        return stage;
    }

    public static int stage(ServerPlayer p) {
        // With the mind feature switched off, callers always see stage 0, which turns off trips
        // and lie().
        return HellConfig.on(HellConfig.MIND) ? stage(value(p)) : 0;
    }

    public static void set(ServerPlayer p, double value) {
        // Clamps before storing: 90 plus 20 stores 100, and 10 minus 35 stores 0. The save is then
        // marked dirty and the stage change pushed to the client.
        scenes(p).putDouble(KEY, Math.max(0.0D, Math.min(100.0D, value)));
        UprisingSavedData.get(p.server).setDirty();
        sync(p);
    }

    /** Cancels pending follow-ups, the alarm, the word swap, peeks and the friend puppet. */
    public static void stopLies(ServerPlayer p) {
        // Only the short-lived Run is cleared; the stored mind value and the stage stay as they
        // are.
        Run run = run(p);
        run.later.clear();
        run.alarm = 0;
        run.swapUntil = 0L;
        run.peekLeft = 0;
        run.peekReal = false;

        if (run.friend != null) {
            // Value -1 with the friend UUID tells the client to drop that puppet; forgetFriend()
            // sends the same signal.
            send(p, P_FRIEND, -1, null, run.friend.toString());
        }

        run.friend = null;
        run.friendUntil = 0L;
    }

    /**
     * Disaster events shock you. Respects the growth knob, ignores creative and
     * spectator players.
     */
    public static void shock(ServerPlayer p, double amount) {
        // The amount is scaled by the growth percentage: a shock of 2 adds 3 at growth 150 and
        // nothing at growth 0.
        if (!HellConfig.on(HellConfig.MIND) || p.isCreative() || p.isSpectator()) {
            return;
        }

        set(p, value(p) + amount * HellConfig.get(HellConfig.MIND_GROWTH, 100) / 100.0D);
    }

    private static void sync(ServerPlayer p) {
        Run run = run(p);
        int stage = stage(p);

        // Sends only on a change, so calling it every second costs a packet only when a threshold
        // is crossed or sent was reset to -1.
        if (stage != run.sent) {
            run.sent = stage;
            send(p, P_STAGE, stage, null, "");
        }
    }

    // --- rate (static = testable) ---

    /** Per-second value delta. Positive = the dark is winning, negative = calming down. */
    public static double rate(boolean night, boolean dark, boolean underground, boolean alone,
                              boolean hungry, int tallyLevel, boolean company, boolean calmMusic,
                              boolean calmCampfire, double growth) {
        // Aggravation starts at 1, adds 1 each for night and dark, and 0.5 each for underground
        // and alone, so it ranges from 1 to 4.
        double aggravation = 1.0D + (night ? 1.0D : 0.0D) + (dark ? 1.0D : 0.0D)
                + (underground ? 0.5D : 0.0D) + (alone ? 0.5D : 0.0D);
        // Worked example: night, dark and alone, fed, at tally 0 and growth 1 gives 3.5/90, about
        // 0.039 per second or 2.3 per minute. Going from 0 to the first threshold of 20 then takes
        // about 8.6 minutes. Each tally level adds 0.0015 and hunger adds 0.005 before scaling.
        double drift = aggravation / 90.0D + Math.max(0, tallyLevel) * 0.0015D
                + (hungry ? 0.005D : 0.0D);
        // Calm is subtracted after the growth scaling, so the growth knob does not weaken it.
        // Music alone (0.08) outweighs the largest drift without tally at growth 1 (4/90 plus
        // 0.005, about 0.049).
        double calm = (company ? 0.04D : 0.0D) + (calmMusic ? 0.08D : 0.0D)
                + (calmCampfire ? 0.03D : 0.0D);
        return drift * growth - calm;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so each server tick is handled once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        int now = server.getTickCount();

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Run run = run(p);

            // Scheduled follow-ups whose time has come.
            if (!run.later.isEmpty()) {
                // Due entries are collected and run after removeIf finishes. An action that
                // schedules a new follow-up through later() therefore never changes the list while
                // removeIf walks it.
                List<Later> due = new ArrayList<>();
                run.later.removeIf(later -> {
                    if (now >= later.at) {
                        due.add(later);
                        return true;
                    }
                    return false;
                });
                for (Later later : due) {
                    later.action.accept(p);
                }
            }

            // The fake alarm counts down every tick.
            if (run.alarm > 0) {
                // Runs every tick so the action bar can change every fourth tick.
                alarmTick(p, run);
            }

            // Once per second, staggered per player.
            if (Math.floorMod(now + p.getUUID().hashCode(), 20) == 0) {
                second(p, run, now);
            }
        }
    }

    /** Once per second per player: growth, stage sync, trips and their follow-through. */
    private static void second(ServerPlayer p, Run run, int now) {
        // With the feature off, a client still showing a stage is reset to 0 once; setting sent to
        // 0 stops repeat packets.
        if (!HellConfig.on(HellConfig.MIND)) {
            if (run.sent > 0) {
                run.sent = 0;
                send(p, P_STAGE, 0, null, "");
            }
            return;
        }

        // Creative, spectator and dead players neither grow nor trip, and their stage is not
        // synced on this second.
        if (p.isCreative() || p.isSpectator() || !p.isAlive()) {
            return;
        }

        // Without eligibility the value does not move and no trip fires, but the saver scan, the
        // name list and stage sync still run.
        boolean contract = VeilDirector.eligible(p);

        ServerLevel level = p.serverLevel();
        BlockPos feet = p.blockPosition();

        // Between two calls for the same player now/20 rises by one. The saver scan therefore runs
        // every fifth call, about every five seconds, and remember() every sixtieth, about once a
        // minute.
        if ((now / 20) % 5 == 0) {
            calm(p, run);
        }
        if ((now / 20) % 60 == 0) {
            remember(p);
        }

        // --- growth ---
        if (contract) {
            boolean night = level.isNight();
            boolean sky = level.canSeeSky(feet.above());
            boolean alone = true;
            boolean friendNear = false;

            for (ServerPlayer other : level.players()) {
                if (other == p || other.isSpectator()) {
                    continue;
                }
                double distance = other.distanceToSqr(p);

                if (distance < 48.0D * 48.0D) {
                    alone = false;
                }
                if (distance < 16.0D * 16.0D && level.isDay()) {
                    friendNear = true;
                }
            }

            // Night counts only under open sky. Dark means local brightness of 4 or less,
            // underground means no sky and feet below Y 50, and hungry means food at 6 or less.
            // Any non-spectator player within 48 blocks ends "alone", but only one within 16
            // blocks in daytime counts as company.
            double value = value(p) + rate(night && sky, level.getMaxLocalRawBrightness(feet) <= 4,
                    !sky && feet.getY() < 50, alone, p.getFoodData().getFoodLevel() <= 6,
                    Tally.level(p), friendNear, run.music, run.fire, HellConfig.get(HellConfig.MIND_GROWTH, 100) / 100.0D);

            double before = value(p);
            double next = Math.max(0.0D, Math.min(100.0D, value));

            // Writing only on a change keeps the save from being marked dirty every second while
            // the value sits at 0 or 100.
            if (next != before) {
                scenes(p).putDouble(KEY, next);
                UprisingSavedData.get(p.server).setDirty();
            }
        }

        sync(p);

        int stage = stage(p);

        // Growth and sync above still run at stage 0; only trips and peeks need stage 1 or more.
        if (!contract || stage == 0) {
            return;
        }

        // Below stage 5 the flag is cleared, so a later stage 5 chase can show its flank phantom
        // again.
        if (stage >= 5) {
            chasePhantom(p, run);
        } else {
            run.chasePhantom = false;
        }

        // A running peek is dropped while something else holds the player.
        if (run.peekLeft > 0 && now >= run.peekNext) {
            if (blocked(p)) {
                run.peekLeft = 0;
                run.peekReal = false;
            } else {
                peekAgain(p, run, now);
            }
        }

        // --- pacing ---
        boolean busy = blocked(p);
        // Example: a scene that ends at tick 10000 with a jitter of 30 defers the roll to 10000 +
        // 20·120 = 12400. The deferral only ever moves next later, never earlier.
        if (run.wasBusy && !busy) {
            // After a scene ends, keep quiet for a while before the next trip.
            long deferred = now + 20L * (QUIET_AFTER_SCENE
                    + p.getRandom().nextInt(QUIET_JITTER + 1));
            if (deferred > run.next) {
                run.next = deferred;
                run.quiet = true;
            }
        }
        run.wasBusy = busy;

        // The first pass after a Run is created only schedules a roll; no trip fires on it.
        if (run.next == 0L) {
            run.next = now + interval(stage, p.getRandom());
            run.quiet = false;
            return;
        }
        if (now < run.next) {
            return;
        }
        // The next roll is scheduled before the busy check, so a busy player loses this slot
        // instead of getting the trip once free.
        run.next = now + interval(stage, p.getRandom());
        run.quiet = false;

        if (busy) {
            return;
        }

        Trip trip = pick(p, run, stage);
        if (trip == null) {
            return;
        }

        // Only paced trips enter recent; calls of trip() from elsewhere do not.
        run.recent.addLast(trip);
        while (run.recent.size() > RECENT_KEPT) {
            run.recent.removeFirst();
        }

        // Not forced, so trip() skips allowed(); pick() has already filtered the candidates.
        trip(p, trip, false);
    }

    /**
     * Trip cadence in seconds: stage 1 = 180-360; 2 = 130-260; 3 = 95-190;
     * 4 = 70-140; 5 = 50-110.
     */
    private static int interval(int stage, RandomSource random) {
        // Stage is clamped to 1..5, so the zero row is never read. For stage 3, 20·(95 +
        // nextInt(96)) gives 1900 to 3800 ticks.
        int[][] rangesByStage = {{0, 0}, {180, 360}, {130, 260}, {95, 190}, {70, 140}, {50, 110}};
        int[] range = rangesByStage[Math.max(1, Math.min(5, stage))];
        return 20 * (range[0] + random.nextInt(range[1] - range[0] + 1));
    }

    /** Seconds until the next random trip (-1 = not scheduled yet). */
    public static long secondsToNextLie(ServerPlayer p) {
        Run run = run(p);
        if (run.next == 0L) {
            return -1L;
        }
        // Example: next at 5000 and now at 4650 gives 17 (350/20, truncated); a roll already due
        // shows 0.
        return Math.max(0L, (run.next - p.server.getTickCount()) / 20L);
    }

    /** True while the next trip waits out a silence window. */
    public static boolean inSilence(ServerPlayer p) {
        return run(p).quiet;
    }

    public static boolean blocked(ServerPlayer p) {
        return busy(p, run(p));
    }

    public static String recentLies(ServerPlayer p) {
        Run run = run(p);
        if (run.recent.isEmpty()) {
            return "-";
        }

        StringJoiner joiner = new StringJoiner(", ");
        for (Trip trip : run.recent) {
            joiner.add(trip.name().toLowerCase(Locale.ROOT));
        }
        return joiner.toString();
    }

    /** Schedules the next trip roll one second from now. */
    public static void skipWait(ServerPlayer p) {
        Run run = run(p);
        // The roll happens on the player's first once-a-second pass at or after that tick,
        // provided they are eligible and not busy.
        run.next = p.server.getTickCount() + 20L;
        run.quiet = false;
    }

    /** Something else is already happening to the player. */
    private static boolean busy(ServerPlayer p, Run run) {
        // The fake alarm, sleep or an ongoing scene from any of these checks counts. While it
        // holds, second() fires no trip, and when it ends a silence window starts.
        return run.alarm > 0 || p.isSleeping() || BlackVisitorDirector.hunted(p)
                || SewnDirector.active(p) || SleepParalysis.active(p)
                || FleshPit.active(p) || TwinDeal.pending(p) || EncounterDirector.active(p);
    }

    // --- saver objects: music discs, fires (refreshed ~5s with the scan) ---

    private static void calm(ServerPlayer p, Run run) {
        ServerLevel level = p.serverLevel();
        BlockPos center = p.blockPosition();

        // Both flags are reset before each scan, so a removed disc or a doused fire stops calming
        // at the next scan.
        run.music = false;
        run.fire = false;

        // Scans 17×9×17 = 2601 blocks around the feet. A jukebox with a record counts anywhere in
        // the box, a lit campfire only within 5 blocks (distSqr ≤ 25).
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -4, -8), center.offset(8, 4, 8))) {
            BlockState state = level.getBlockState(pos);

            if (state.getBlock() instanceof JukeboxBlock && state.getValue(JukeboxBlock.HAS_RECORD)) {
                run.music = true;
            } else if (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT)
                    && pos.distSqr(center) <= 25.0D) {
                run.fire = true;
            }

            if (run.music && run.fire) {
                return; // both counted, nothing left to look for
            }
        }
    }

    /** Keeps the names of other online players, last twelve. */
    private static void remember(ServerPlayer p) {
        // The list is written back with put() only when a name was added.
        ListTag known = scenes(p).getList(KNOWN, Tag.TAG_STRING);
        boolean changed = false;

        for (ServerPlayer other : p.server.getPlayerList().getPlayers()) {
            if (other == p) {
                continue;
            }

            String name = other.getGameProfile().getName();
            boolean has = false;

            // Linear search is enough, since the list holds at most twelve names.
            for (int i = 0; i < known.size(); i++) {
                if (known.getString(i).equals(name)) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                known.add(StringTag.valueOf(name));

                // Oldest names drop first: a thirteenth name pushes out index 0.
                while (known.size() > 12) {
                    known.remove(0);
                }
                changed = true;
            }
        }

        if (changed) {
            scenes(p).put(KNOWN, known);
            UprisingSavedData.get(p.server).setDirty();
        }
    }

    // --- trip eligibility ---

    private static boolean allowed(ServerPlayer p, Run run, Trip trip) {
        ServerLevel level = p.serverLevel();
        UprisingSavedData.PlayerData data = UprisingSavedData.get(p.server).get(p.getUUID());
        boolean fakeBlocks = HellConfig.on(HellConfig.MIND_FAKE_BLOCKS);
        boolean phantoms = HellConfig.on(HellConfig.MIND_PHANTOMS);
        boolean chatTrips = HellConfig.on(HellConfig.MIND_FAKE_CHAT);
        boolean packetTrips = HellConfig.on(HellConfig.MIND_FAKE_UI);

        return switch (trip) {
            // Allowed only while no real creeper is within 16 blocks of the player's bounding box.
            case CREEPER -> level.getEntitiesOfClass(Creeper.class, p.getBoundingBox().inflate(16.0D)).isEmpty();
            case HURT, ALARM -> true;
            case SELF_CHAT -> chatTrips;
            case FRIEND_CHAT -> chatTrips && roster(p, false) != null;
            // In singleplayer the join lie is allowed with no absent name; trip() then falls back
            // to a generated name.
            case JOIN -> chatTrips && (absent(p) != null || p.server.isSingleplayer());
            case ADVANCEMENT, DEBUG -> packetTrips;
            case HOUSE -> {
                BlockPos home = home(p);
                // Home must lie more than 10 and less than 48 blocks away (squared distances 100
                // and 2304).
                yield home != null && home.distSqr(p.blockPosition()) > 100.0D
                        && home.distSqr(p.blockPosition()) < 48.0D * 48.0D;
            }
            // Needs a torch or lantern 6 to 12 blocks out; the door check needs a closed lower
            // door half 6 to 14 blocks out. Both scan ±5 in height.
            case TORCHES -> fakeBlocks && near(p, 12, 6, state -> state.is(Blocks.TORCH)
                    || state.is(Blocks.WALL_TORCH) || state.is(Blocks.LANTERN));
            case DOOR -> fakeBlocks && near(p, 14, 6, state -> state.getBlock() instanceof DoorBlock
                    && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && !state.getValue(DoorBlock.OPEN));
            // Only under a roof and below Y 60.
            case WALL -> fakeBlocks && !level.canSeeSky(p.blockPosition().above()) && p.getY() < 60.0D;
            case STARE, CREEP -> phantoms;
            case SEWN_ECHO -> phantoms && level.getMaxLocalRawBrightness(p.blockPosition()) <= 7;
            // Not offered while a peek series is running, and only with a tree trunk found 30 to
            // 44 blocks out in view.
            case PEEK -> phantoms && HellConfig.on(HellConfig.MIND_PEEK) && run.peekLeft == 0
                    && tree(p, 30, 44) != null;
            case PHOTO -> packetTrips && HellConfig.on(HellConfig.MIND_PHOTO) && behind(p) != null;
            case SWAP -> HellConfig.on(HellConfig.MIND_WORD_SWAP) && run.swapUntil <= p.server.getTickCount();
            case FRIEND -> HellConfig.on(HellConfig.MIND_FAKE_FRIENDS) && roster(p, true) != null;
            // Example: day time 50000 gives day 2, stored as 3, and the trip stays off until day
            // time reaches 72000. Another player must be online too.
            case BROADCAST -> HellConfig.on(HellConfig.MIND_BROADCAST)
                    && p.server.getPlayerCount() > 1
                    && data.scenes.getLong(BROADCAST_DAY) != p.server.overworld().getDayTime() / 24000L + 1L;
        };
    }

    private static Trip pick(ServerPlayer p, Run run, int stage) {
        List<Trip> pool = new ArrayList<>();

        // Current-stage trips go in twice. At stage 2 with all ten eligible, the pool holds 17
        // entries: each stage 2 trip has a 2/17 chance, each stage 1 trip 1/17.
        for (Trip trip : Trip.values()) {
            if (trip.stage > stage || !allowed(p, run, trip)) {
                continue;
            }
            pool.add(trip);
            if (trip.stage == stage) {
                pool.add(trip);   // current stage doubled
            }
        }
        if (pool.isEmpty()) {
            return null;
        }

        // Anti-repeat: the last three trips are off the table while alternatives exist.
        List<Trip> fresh = new ArrayList<>(pool);
        // If every candidate is among the last three, the full pool is used instead.
        fresh.removeIf(run.recent::contains);
        List<Trip> choice = fresh.isEmpty() ? pool : fresh;
        return choice.get(p.getRandom().nextInt(choice.size()));
    }

    // --- targets ---

    private static BlockPos home(ServerPlayer p) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(p.server).get(p.getUUID());
        // Compares the stored dimension id with the current one; in another dimension there is no
        // home, which turns off HOUSE and makes DEBUG show 0,64,0.
        return data.homeKnown && data.homeDimension.equals(p.level().dimension().location().toString())
                ? BlockPos.of(data.homePos) : null;
    }

    private static boolean near(ServerPlayer p, int radius, int minDistance, Predicate<BlockState> predicate) {
        ServerLevel level = p.serverLevel();
        BlockPos center = p.blockPosition();

        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -5, -radius),
                center.offset(radius, 5, radius))) {
            // Returns on the first match more than minDistance away. For radius 12 this walks up
            // to 25×11×25 = 6875 positions.
            if (pos.distSqr(center) > minDistance * minDistance && predicate.test(level.getBlockState(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A random other player: one far away or in another dimension, or with
     * {@code otherDimension} only one in another dimension.
     */
    private static ServerPlayer roster(ServerPlayer p, boolean otherDimension) {
        List<ServerPlayer> pool = new ArrayList<>();

        for (ServerPlayer other : p.server.getPlayerList().getPlayers()) {
            if (other == p || other.isSpectator()) {
                continue;
            }

            boolean sameDim = other.level() == p.level();
            // Without otherDimension, anyone in another dimension or more than 32 blocks away
            // qualifies; with it, only players in another dimension.
            if (otherDimension ? !sameDim : !sameDim || other.distanceToSqr(p) > 32.0D * 32.0D) {
                pool.add(other);
            }
        }

        return pool.isEmpty() ? null : pool.get(p.getRandom().nextInt(pool.size()));
    }

    /** A name on your recent list who is not here - for the join/leave lie. */
    private static String absent(ServerPlayer p) {
        ListTag known = scenes(p).getList(KNOWN, Tag.TAG_STRING);
        List<String> pool = new ArrayList<>();

        for (int i = 0; i < known.size(); i++) {
            // Names currently online are skipped, so the fake join names someone who is offline.
            if (p.server.getPlayerList().getPlayerByName(known.getString(i)) == null) {
                pool.add(known.getString(i));
            }
        }
        return pool.isEmpty() ? null : pool.get(p.getRandom().nextInt(pool.size()));
    }

    // --- trips ---

    /**
     * Fire a named trip. Returns whether anything actually happened. Forced trips
     * are checked against the same eligibility first.
     */
    public static boolean trip(ServerPlayer p, Trip trip, boolean forced) {
        Run run = run(p);

        if (forced && !allowed(p, run, trip)) {
            return false;
        }

        RandomSource random = p.getRandom();
        // Horizontal look direction, defaulting to +Z when the player looks straight up or down,
        // so behind and in front stay defined.
        Vec3 look = p.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

        if (look.lengthSqr() < 1.0E-4D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();

        int now = p.server.getTickCount();

        switch (trip) {
            case CREEPER -> {
                // Fuse sound 1.6 blocks behind the player at pitch 0.5, sent only to them.
                Vec3 ear = p.position().subtract(look.scale(1.6D));
                vanilla(p, SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, ear, 1.0F, 0.5F);
            }
            case HOUSE -> {
                // Someone at home opens a chest or door, and closes it a little later.
                BlockPos home = home(p);
                if (home == null) {
                    return false;  // no lie without a home
                }

                // The sound spot is offset up to ±2 blocks on x and z from the home center.
                // Because chest is captured, the close sound matches the open sound and plays at
                // the same spot 30 to 59 ticks later.
                Vec3 at = Vec3.atCenterOf(home).add(random.nextInt(5) - 2, 0.0D, random.nextInt(5) - 2);
                boolean chest = random.nextBoolean();

                vanilla(p, chest ? SoundEvents.CHEST_OPEN : SoundEvents.WOODEN_DOOR_OPEN,
                        SoundSource.BLOCKS, at, 0.9F, 0.85F);
                later(p, 30 + random.nextInt(30), target -> vanilla(target, chest
                        ? SoundEvents.CHEST_CLOSE : SoundEvents.WOODEN_DOOR_CLOSE,
                        SoundSource.BLOCKS, at, 0.9F, 0.85F));
            }
            case TORCHES -> send(p, P_BLOCKS, 0, null, "");
            case HURT -> {
                // The smack: wobble the camera, hurt sound, no damage.
                p.connection.send(new ClientboundHurtAnimationPacket(p.getId(), random.nextFloat() * 360.0F));
                vanilla(p, SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, p.position(), 1.0F,
                        0.9F + random.nextFloat() * 0.2F);
            }
            case ALARM -> {
                // A fake approach warning that counts down on the action bar.
                run.alarm = run.alarmLength = 100 + random.nextInt(50);
                run.alarmFrom = 220 + random.nextInt(140);
                run.alarmJoke = random.nextBoolean();
                p.playNotifySound(sound("arg_approach"), SoundSource.AMBIENT, 1.0F, 1.0F);
            }
            case SELF_CHAT -> {
                // Your own remembered words, or a stock line, in your own name.
                Component line = recalled(p, p, random);
                if (line == null) {
                    line = Component.translatable("patch.mind.self." + random.nextInt(SELF_LINES));
                }
                p.sendSystemMessage(Component.translatable("chat.type.text", p.getDisplayName(), line));
            }
            case FRIEND_CHAT -> {
                // A fresh random pick, so it may differ from the player roster() found in
                // allowed(); none left means no trip.
                ServerPlayer friend = roster(p, false);
                if (friend == null) {
                    return false;
                }

                Component line = recalled(p, friend, random);
                if (line == null) {
                    line = Component.translatable("patch.mind.friend." + random.nextInt(FRIEND_LINES));
                }
                p.sendSystemMessage(Component.translatable("chat.type.text", friend.getDisplayName(), line));
            }
            case JOIN -> {
                String name = absent(p);
                if (name == null) {
                    // Fallback when nobody on the known list is offline, such as in singleplayer.
                    name = GlitchDirector.twin(p.getGameProfile().getName(), p.getUUID());
                }
                Component who = Component.literal(name);

                p.sendSystemMessage(Component.translatable("multiplayer.player.joined", who)
                        .withStyle(ChatFormatting.YELLOW));

                // ...and leaves again a little later.
                later(p, 80 + random.nextInt(140), target -> {
                    target.sendSystemMessage(Component.translatable("multiplayer.player.left", who)
                            .withStyle(ChatFormatting.YELLOW));
                });
            }
            case ADVANCEMENT -> {
                // The same index drives the client toast and the chat title key.
                int index = random.nextInt(ADVANCEMENTS);
                send(p, P_ADVANCEMENT, index, null, "");

                Component title = ComponentUtils.wrapInSquareBrackets(
                        Component.translatable("patch.mind.adv." + index + ".title"))
                        .withStyle(ChatFormatting.GREEN);
                p.sendSystemMessage(Component.translatable("chat.type.advancement.task", p.getDisplayName(), title));
            }
            case DEBUG -> {
                // Shows the home position, or the world origin without a home.
                BlockPos home = home(p);
                send(p, P_DEBUG, 900, home != null ? home : new BlockPos(0, 64, 0), "");
            }
            case DOOR -> send(p, P_BLOCKS, 1, null, "");
            case WALL -> send(p, P_BLOCKS, 2, null, "");
            case STARE, CREEP, SEWN_ECHO -> {
                // Prefer a dark spot behind the player; creep stands closer than stare.
                boolean sewn = trip == Trip.SEWN_ECHO;
                // Tries a dark spot behind first: CREEP 18 to 26 blocks within a 120° cone, the
                // others 24 to 38 within 150°. The fallback is any-light spot in front, 20 to 34
                // blocks within 180°.
                BlockPos spot = trip == Trip.CREEP
                        ? spot(p, look.scale(-1.0D), 18, 26, 120, true)
                        : spot(p, look.scale(-1.0D), 24, 38, 150, true);

                if (spot == null) {
                    spot = spot(p, look, 20, 34, 180, false);
                }
                if (spot == null) {
                    return false;  // better silence than a floater
                }

                send(p, P_PHANTOM, trip == Trip.CREEP ? 1 : 0, spot, sewn ? "sewn" : "visitor");

                // A sewn shape clicks three times where it stands.
                if (sewn) {
                    // Three clicks 20, 55 and 90 ticks later, 1.8 blocks above the spot's floor.
                    for (int i = 0; i < 3; i++) {
                        Vec3 at = Vec3.atBottomCenterOf(spot).add(0.0D, 1.8D, 0.0D);
                        later(p, 20 + i * 35, target -> HorrorDirector.spatial(target,
                                "sewn_click", at, 0.9F, 0.85F + target.getRandom().nextFloat() * 0.2F));
                    }
                }
            }
            case PEEK -> {
                Peek peek = tree(p, 30, 44);
                if (peek == null) {
                    return false;
                }

                send(p, P_PHANTOM, PEEK_MODE + peek.side, peek.pos, "visitor");
                // Two more peeks follow through peekAgain(), the first 14 to 23 seconds later.
                run.peekLeft = 2;
                run.peekNext = now + 20L * (14 + random.nextInt(10));
                // A real stalk is possible only for unforced peeks at tally 5 or more and stage 3
                // or more, on a 35% roll.
                run.peekReal = !forced && Tally.level(p) >= 5 && stage(p) >= 3 && random.nextInt(100) < 35;
            }
            case PHOTO -> {
                BlockPos spot = behind(p);
                if (spot == null) {
                    return false;
                }

                // One time in three the figure is "sewn", otherwise "visitor".
                send(p, P_PHOTO, 0, spot, random.nextInt(3) == 0 ? "sewn" : "visitor");
            }
            // Arms the swap for 6000 ticks, five minutes; chat() spends it on the first eligible
            // message.
            case SWAP -> run.swapUntil = now + 6000L;
            case FRIEND -> {
                ServerPlayer friend = roster(p, true);
                if (friend == null) {
                    return false;
                }

                BlockPos spot = spot(p, look, 28, 44, 100, false);
                if (spot == null) {
                    return false;
                }

                run.friend = friend.getUUID();
                // The puppet lives 700 ticks, 35 seconds; friendUntil lets forgetFriend() skip
                // expired puppets.
                run.friendUntil = now + 700;
                send(p, P_FRIEND, 700, spot, friend.getUUID().toString());

                // A little later the real player seems to call out in chat.
                if (HellConfig.on(HellConfig.MIND_FAKE_CHAT)) {
                    UUID id = friend.getUUID();
                    later(p, 70 + random.nextInt(30), target -> {
                        Run r = run(target);
                        ServerPlayer other = target.server.getPlayerList().getPlayer(id);

                        // Speaks only if the friend is still online and still the puppet shown, so
                        // a puppet cleared by stopLies() or forgetFriend() sends no line.
                        if (other != null && id.equals(r.friend)) {
                            Component line = target.getRandom().nextBoolean()
                                    ? recalled(target, other, target.getRandom()) : null;
                            if (line == null) {
                                line = Component.translatable("patch.mind.lure."
                                        + target.getRandom().nextInt(LURE_LINES));
                            }

                            target.sendSystemMessage(Component.translatable("chat.type.text",
                                    other.getDisplayName(), line));
                        }
                    });
                }
            }
            case BROADCAST -> {
                // Once a world day, everyone else is told about this player.
                scenes(p).putLong(BROADCAST_DAY, p.server.overworld().getDayTime() / 24000L + 1L);
                UprisingSavedData.get(p.server).setDirty();

                Component line = Component.translatable("patch.mind.broadcast", p.getDisplayName())
                        .withStyle(ChatFormatting.YELLOW);
                for (ServerPlayer other : p.server.getPlayerList().getPlayers()) {
                    if (other != p) {
                        other.sendSystemMessage(line);
                    }
                }
            }
        }
        return true;
    }

    /** Runs an action for this player after the given number of ticks. */
    private static void later(ServerPlayer p, int ticks, Consumer<ServerPlayer> action) {
        // The list belongs to the Run, so a logout or stopLies() drops anything still pending.
        run(p).later.add(new Later(p.server.getTickCount() + ticks, action));
    }

    /** Plays a vanilla sound for this player only, at the given position. */
    private static void vanilla(ServerPlayer p, net.minecraft.sounds.SoundEvent sound, SoundSource category,
                                Vec3 at, float volume, float pitch) {
        // The packet goes to this player only, so nobody else hears it; the player's random
        // supplies the sound seed.
        p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                category, at.x, at.y, at.z, volume, pitch, p.getRandom().nextLong()));
    }

    private static net.minecraft.sounds.SoundEvent sound(String path) {
        return Uprising.SOUNDS.get(path).get();
    }

    /** Counts the fake distance down on the action bar until the alarm runs out. */
    private static void alarmTick(ServerPlayer p, Run run) {
        // A real hunt replaces the fake one.
        if (BlackVisitorDirector.hunted(p)) {
            run.alarm = 0;
            return;
        }

        run.alarm--;

        if (run.alarm <= 0) {
            // Stops the looping alarm sound and clears the action bar.
            p.connection.send(new ClientboundStopSoundPacket(Uprising.id("arg_approach"), SoundSource.AMBIENT));
            p.displayClientMessage(Component.empty(), true);

            if (run.alarmJoke && GlitchConfig.on(GlitchConfig.TWIN)) {
                TwinDeal.whisper(p, Component.translatable("patch.mind.alarm.joke"));
            }

            return;
        }

        // The action bar text changes every fourth tick.
        if (run.alarm % 4 != 0) {
            return;
        }

        // Distance shrinks faster towards the end and never drops below 31.
        double x = 1.0D - (double) run.alarm / run.alarmLength;
        int shown = Math.max(31, (int) (run.alarmFrom * (1.0D - 0.85D * x * x)));
        p.displayClientMessage(Component.translatable("patch.black_visitor.distance", shown)
                .withStyle(x > 0.7D ? ChatFormatting.DARK_RED : ChatFormatting.WHITE), true);
    }

    /** During a real chase, one phantom may appear on the player's flank. */
    private static void chasePhantom(ServerPlayer p, Run run) {
        if (!BlackVisitorDirector.chasing(p)) {
            run.chasePhantom = false;
            return;
        }
        // Once chasing, there is a one in four chance each second until a phantom shows.
        if (run.chasePhantom || !HellConfig.on(HellConfig.MIND_PHANTOMS) || p.getRandom().nextInt(4) != 0) {
            return;
        }

        // On the flank, ~10 blocks out.
        Vec3 look = p.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        if (look.lengthSqr() < 1.0E-4D) {
            return;
        }

        // Perpendicular to the horizontal look, with the side picked at random.
        Vec3 side = new Vec3(-look.z, 0.0D, look.x).normalize();
        side = side.scale(p.getRandom().nextBoolean() ? 1.0D : -1.0D);

        // Looks 9 to 13 blocks out within ±25° of that side.
        BlockPos spot = spot(p, side, 9, 13, 50, false);
        if (spot == null) {
            return;
        }

        run.chasePhantom = true;
        send(p, P_PHANTOM, 1, spot, "visitor");
    }

    // --- fake UI and placement helpers ---

    /** Whether the fake UI lies at this elapsed time; rolled once per round. */
    public static boolean lie(ServerPlayer p, long elapsed) {
        // Before stage 4 or with fake UI off this is false and no coin is rolled.
        if (stage(p) < 4 || !HellConfig.on(HellConfig.MIND_FAKE_UI)) {
            return false;
        }

        Run run = run(p);

        // Re-roll when elapsed goes back, i.e. a new round started.
        if (elapsed < run.lastElapsed) {
            run.lieThis = p.getRandom().nextInt(2) == 0;
        }
        run.lastElapsed = elapsed;

        return run.lieThis && elapsed >= 80L && elapsed < 160L;
    }

    /** A free spot in a cone around the given direction - clear air above solid ground. */
    private static BlockPos spot(ServerPlayer p, Vec3 forward, int min, int max, int spreadDegrees, boolean dark) {
        ServerLevel level = p.serverLevel();
        RandomSource random = p.getRandom();
        BlockPos half = null;

        // Tries up to 28 random columns. Each turns forward by an angle within ±spread/2 about the
        // vertical axis and goes between min and max blocks out.
        for (int i = 0; i < 28; i++) {
            double angle = Math.toRadians((random.nextDouble() - 0.5D) * spreadDegrees);
            double x = forward.x * Math.cos(angle) - forward.z * Math.sin(angle);
            double z = forward.x * Math.sin(angle) + forward.z * Math.cos(angle);
            double distance = min + random.nextDouble() * (max - min);

            BlockPos column = BlockPos.containing(p.getX() + x * distance, p.getY(), p.getZ() + z * distance);
            if (!level.hasChunkAt(column)) {
                continue;
            }

            // Scan from the top down; the highest fitting spot in the column wins.
            for (int dy = 6; dy >= -6; dy--) {
                BlockPos pos = column.offset(0, dy, 0);

                if (level.isOutsideBuildHeight(pos)
                        || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                        || !level.getFluidState(pos).isEmpty()) {
                    continue;
                }

                AABB box = new AABB(pos.getX() + 0.2D, pos.getY() + 0.01D, pos.getZ() + 0.2D,
                        pos.getX() + 0.8D, pos.getY() + 1.95D, pos.getZ() + 0.8D);
                if (level.noCollision(box)) {
                    // When darkness is required, a lit position ends this column's scan and the
                    // next try picks a new column.
                    if (dark && level.getMaxLocalRawBrightness(pos) > 7) {
                        half = half != null ? half : pos.immutable(); // lit: keep as fallback
                        break;
                    }
                    return pos.immutable();
                }
            }
        }
        return dark ? null : half;
    }

    // --- chat ---

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void chat(ServerChatEvent event) {
        // LOW priority runs after normal handlers, and canceled messages are neither remembered
        // nor swapped.
        if (event.isCanceled()) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        // Words are remembered before the swap checks, so lines said with no Run or no swap armed
        // still count.
        rememberWords(player, event.getRawText());
        Map<UUID, Run> runs = RUNS.get(player.server);
        Run run = runs == null ? null : runs.get(player.getUUID());
        if (run == null || run.swapUntil <= player.server.getTickCount()
                || !HellConfig.on(HellConfig.MIND) || !HellConfig.on(HellConfig.MIND_WORD_SWAP)) {
            return;
        }

        String text = event.getRawText();
        if (text == null || text.isBlank() || text.startsWith("/")) {
            return;
        }

        // Cleared first so that only a single message is swapped.
        run.swapUntil = 0L;  // one message per swap

        Component original = Component.translatable("chat.type.text", player.getDisplayName(), event.getMessage());
        Component mine = Component.translatable("chat.type.text", player.getDisplayName(),
                swapped(text, player.getRandom()));

        // Canceling stops the normal broadcast; the loop below resends the line as system
        // messages.
        event.setCanceled(true);

        // The speaker sees the changed line, everyone else the real one.
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            other.sendSystemMessage(other == player ? mine : original);
        }
        // The server console gets the real line too.
        player.server.sendSystemMessage(original);
    }

    /** The speaker's own line, changed: last word swapped, a whole stock line, or a tail added. */
    public static net.minecraft.network.chat.Component swapped(String text, RandomSource random) {
        String input = text.trim();
        String[] words = input.split("\\s+");
        int kind = random.nextInt(3);

        // A one-word message that rolls kind 0 falls through to the tail form. Example: "see you
        // there" becomes "see you " plus a swap word.
        if (kind == 0 && words.length >= 2) {
            // The last word swapped.
            String head = input.substring(0, input.lastIndexOf(words[words.length - 1])).trim();
            return Component.literal(head + " ").append(Component.translatable("patch.mind.swap.word."
                    + random.nextInt(SWAP_WORDS)));
        }
        if (kind == 1) {
            return Component.translatable("patch.mind.swap.line." + random.nextInt(SWAP_LINES));
        }
        // The tail: your sentence, and a ghost finishes it.
        return Component.literal(input + " ").append(Component.translatable("patch.mind.swap.tail"));
    }

    /** Keeps the player's last chat lines, last eight, for the mind to repeat. */
    public static void rememberWords(ServerPlayer player, String raw) {
        if (!HellConfig.on(HellConfig.MIND) || !HellConfig.on(HellConfig.MIND_MEMORY)) {
            return;
        }

        String text = cleanWords(raw);
        if (text == null) {
            return;
        }

        ListTag words = scenes(player).getList(WORDS, Tag.TAG_STRING);

        // The same line twice in a row is spam, not vocabulary.
        if (!words.isEmpty() && words.getString(words.size() - 1).equals(text)) {
            return;
        }

        words.add(StringTag.valueOf(text));
        while (words.size() > WORDS_KEPT) {
            words.remove(0);
        }

        scenes(player).put(WORDS, words);
        UprisingSavedData.get(player.server).setDirty();
    }

    /** The filter: no commands, nothing shorter than two characters, capped at 64 characters. */
    public static String cleanWords(String raw) {
        if (raw == null) {
            return null;
        }

        // Example: "  hi    there  " becomes "hi there". "a" and "/home" are rejected, and
        // anything longer is cut to its first 64 characters.
        String text = raw.trim().replaceAll("\\s+", " ");
        if (text.length() < 2 || text.startsWith("/")) {
            return null;
        }

        return text.length() > 64 ? text.substring(0, 64) : text;
    }

    /** Half the time, one of the speaker's remembered lines; null otherwise. */
    private static Component recalled(ServerPlayer player, ServerPlayer speaker, RandomSource random) {
        // With memory off or on half the coin flips this gives null, and the caller uses a stock
        // line.
        if (!HellConfig.on(HellConfig.MIND_MEMORY) || random.nextBoolean()) {
            return null;
        }

        ListTag words = scenes(speaker).getList(WORDS, Tag.TAG_STRING);
        if (words.size() < 3) {
            return null;   // not enough said yet - the generic line carries it
        }

        // nextInt(size − 1) draws indices 0..size−2, so the newest line is never repeated; with 5
        // lines, for example, indices 0 to 3.
        return Component.literal(words.getString(random.nextInt(words.size() - 1)));
    }

    // --- tree peeks ---

    /** A spot beside a tree trunk and the side the figure leans out of. */
    private record Peek(BlockPos pos, int side) {}

    private static void peekAgain(ServerPlayer p, Run run, long now) {
        boolean last = run.peekLeft == 1;
        // After the first peek at 30 to 44 blocks, the second looks 17 to 28 out and the last 9 to
        // 16, so the figure draws nearer.
        Peek peek = last ? tree(p, 9, 16) : tree(p, 17, 28);

        if (peek == null) {
            run.peekLeft = 0;
            run.peekReal = false;
            return;
        }

        send(p, P_PHANTOM, PEEK_MODE + peek.side, peek.pos, "visitor");
        // Each follow-up peek shocks by 2 scaled by growth; shock() ignores creative and spectator
        // players.
        shock(p, 2.0D);
        run.peekLeft--;
        // The next peek comes 12 to 19 seconds later.
        run.peekNext = now + 20L * (12 + p.getRandom().nextInt(8));

        // The last peek may turn into a real stalk.
        if (last && run.peekReal) {
            run.peekReal = false;
            // stalked runs 100 to 159 ticks later, unless stopLies() or a logout clears the
            // pending list first.
            later(p, 100 + p.getRandom().nextInt(60), BlackVisitorDirector::stalked);
        }
    }

    /** A tree trunk in the view wedge with room to stand behind it and lean out to one side. */
    private static Peek tree(ServerPlayer p, int min, int max) {
        ServerLevel level = p.serverLevel();
        RandomSource random = p.getRandom();
        Vec3 look = p.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

        if (look.lengthSqr() < 1.0E-4D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();

        // Tries up to 40 columns within ±70° of the look direction, between min and max blocks
        // out.
        for (int i = 0; i < 40; i++) {
            double angle = Math.toRadians((random.nextDouble() - 0.5D) * 140.0D);
            double x = look.x * Math.cos(angle) - look.z * Math.sin(angle);
            double z = look.x * Math.sin(angle) + look.z * Math.cos(angle);
            double distance = min + random.nextDouble() * (max - min);

            BlockPos column = BlockPos.containing(p.getX() + x * distance, p.getY(), p.getZ() + z * distance);
            if (!level.hasChunkAt(column)) {
                continue;
            }

            // Scans from 8 above to 8 below, so the first log found is high in the trunk and the
            // loop keeps going down.
            for (int dy = 8; dy >= -8; dy--) {
                BlockPos pos = column.offset(0, dy, 0);
                if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).is(BlockTags.LOGS)) {
                    continue;
                }

                // Look for the lowest log of the trunk, standing on solid ground.
                BlockState under = level.getBlockState(pos.below());
                // A log below means this is not the bottom yet; a non-log without a sturdy top
                // rules this position out.
                if (under.is(BlockTags.LOGS) || !under.isFaceSturdy(level, pos.below(), Direction.UP)) {
                    continue;
                }
                // The trunk must be at least three logs tall, otherwise the whole column is given
                // up.
                if (!level.getBlockState(pos.above()).is(BlockTags.LOGS)
                        || !level.getBlockState(pos.above(2)).is(BlockTags.LOGS)) {
                    break;
                }

                double faceX = pos.getX() + 0.5D - p.getX();
                double faceZ = pos.getZ() + 0.5D - p.getZ();
                // Uses the dominant horizontal axis from player to trunk. A trunk 10 blocks east
                // and 3 south gives EAST, so the figure stands on the far side.
                Direction away = Math.abs(faceX) > Math.abs(faceZ)
                        ? (faceX > 0 ? Direction.EAST : Direction.WEST)
                        : (faceZ > 0 ? Direction.SOUTH : Direction.NORTH);

                // Standing spot on the far side of the trunk.
                BlockPos stand = pos.relative(away);
                if (!standable(level, stand)) {
                    break;
                }

                // Random side, the other one if it is blocked.
                Direction side = random.nextBoolean() ? away.getClockWise() : away.getCounterClockWise();
                // Both the side block and the one above it must have no collision. Otherwise the
                // opposite side is tried, and if that fails too the column is given up.
                if (!clear(level, stand.relative(side)) || !clear(level, stand.relative(side).above())) {
                    side = side.getOpposite();
                }
                if (!clear(level, stand.relative(side)) || !clear(level, stand.relative(side).above())) {
                    break;
                }

                // The side goes out as its 2D data value (0..3), which trip() and peekAgain() add
                // to PEEK_MODE.
                return new Peek(stand.immutable(), side.get2DDataValue());
            }
        }
        return null;
    }

    /** A standable spot 2.2-3.2 blocks behind the player, or null when there is none. */
    private static BlockPos behind(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        Vec3 look = p.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

        if (look.lengthSqr() < 1.0E-4D) {
            return null;
        }

        look = look.normalize().scale(-1.0D);

        // Checks 2.2, 2.7 and 3.2 blocks back, each at the same level, one up and one down.
        for (double distance = 2.2D; distance <= 3.2D; distance += 0.5D) {
            BlockPos column = BlockPos.containing(p.getX() + look.x * distance, p.getY() + 0.1D,
                    p.getZ() + look.z * distance);

            for (int dy : new int[] {0, 1, -1}) {   // same level, one up, one down
                BlockPos pos = column.offset(0, dy, 0);
                // standable() covers feet and head, and pos.above(2) adds a third free block of
                // headroom.
                if (standable(level, pos) && clear(level, pos.above(2))) {
                    return pos.immutable();
                }
            }
        }

        return null;
    }

    private static boolean clear(ServerLevel level, BlockPos pos) {
        // Blocks with an empty collision shape, such as air, count as clear.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Air at body level, air above, dry land under. */
    private static boolean standable(ServerLevel level, BlockPos pos) {
        return clear(level, pos) && clear(level, pos.above())
                && level.getFluidState(pos).isEmpty()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    // --- death and respawn rules ---

    /** A full sleep lowers the mind; at high stages the sleep may go bad and help less. */
    @SubscribeEvent
    public static void woke(PlayerWakeUpEvent event) {
        // A sleep timer below 100 means the player woke early, and that gives no relief.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getSleepTimer() < 100
                || !HellConfig.on(HellConfig.MIND)) {
            return;
        }

        // Relief is 35, or 12 at tally 7 or more; at stage 4 or more a 35% bad sleep sets it to 8
        // either way.
        double relief = Tally.level(player) >= 7 ? 12.0D : 35.0D;
        if (stage(player) >= 4 && player.getRandom().nextInt(100) < 35) {
            relief = 8.0D;
            player.displayClientMessage(Component.translatable("patch.mind.sleep.bad")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }

        set(player, value(player) - relief);
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End through its exit portal also fires this event and is skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) {
            return;
        }

        // A reset to -1 makes the sync inside set() resend the stage even when it did not change.
        run(player).sent = -1;
        set(player, value(player) - 25.0D);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            run(player).sent = -1;   // make sure the client mirrors persisted state
            sync(player);
            // Records whoever is online right away instead of waiting for the once-a-minute pass.
            remember(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Map<UUID, Run> runs = RUNS.get(player.server);
            if (runs != null) {
                // Dropping the Run discards pending follow-ups, the alarm, peeks and any puppet
                // this player was shown.
                runs.remove(player.getUUID());
            }
            // Also removes this player's own puppet from everyone currently shown one.
            forgetFriend(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            run(player).sent = -1;
            sync(player);
            // Puppets of this player shown to others are taken down when the player changes
            // dimension.
            forgetFriend(player);
        }
    }

    /** Removes the puppet of this player from everyone who is currently shown one. */
    private static void forgetFriend(ServerPlayer friend) {
        Map<UUID, Run> runs = RUNS.get(friend.server);
        if (runs == null) {
            return;
        }

        int now = friend.server.getTickCount();

        for (Map.Entry<UUID, Run> entry : runs.entrySet()) {
            Run run = entry.getValue();
            // Only a puppet still within its 700-tick life is removed and announced to its viewer.
            if (friend.getUUID().equals(run.friend) && run.friendUntil > now) {
                run.friend = null;
                ServerPlayer viewer = friend.server.getPlayerList().getPlayer(entry.getKey());
                if (viewer != null) {
                    send(viewer, P_FRIEND, -1, null, friend.getUUID().toString());
                }
            }
        }
    }

    /** Server stopping wipes this server's entry from the static map. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every Run for this server, including pending follow-ups.
        RUNS.remove(event.getServer());
    }
}
