/*
 * Drives the Black Visitor horror sequence for every player on the server: a locked-house scene, a
 * countdown, and then a timed chase. All progress lives in a per-server State keyed by player
 * UUID. Triggers start countdowns for a player and for nearby players: three cow kills, a joke, a
 * stalk call or an admin command. The server tick advances each player through the house, pending
 * retries, the countdown, the chase and periodic rolls, in that order. Event handlers keep house
 * doors locked, block placing during a hunt, and tear state down on logout, dimension change and
 * server stop.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.encounter.EncounterSites;
import dev.zenlalor.uprising.network.ChaseFxPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "uprising")
public final class BlackVisitorDirector {
    /**
     * One State per running server, compared by identity; created lazily by state() and dropped
     * when the server stops.
     */
    private static final Map<MinecraftServer, State> SERVERS = new IdentityHashMap<>();
    /**
     * Lifetime of a house scene in ticks (60 seconds); once reached, the house ends instead of
     * being handed off.
     */
    private static final int HOUSE_TICKS = 20 * 60;
    private static final int COUNTDOWN_TICKS = 21 * 20;
    private static final int CHASE_TICKS = 30 * 20;
    /**
     * Three cow kills must all fall within this many ticks (60 seconds) of the first kill to
     * trigger a countdown.
     */
    private static final int COW_WINDOW = 60 * 20;
    /**
     * Flood-fill bounds for the house room: a neighbour 12 or more blocks away horizontally, or 6
     * or more vertically, from the start makes the room invalid.
     */
    private static final int ROOM_RADIUS = 12;
    private static final int ROOM_VERTICAL = 6;
    /**
     * Cap on flood-filled cells; the fill fails once the room grows past this size.
     */
    private static final int ROOM_LIMIT = 12000;

    /**
     * All per-player progress, keyed by UUID. A player is normally in at most one of houses,
     * countdowns or hunters at a time, and most entry points check all three before starting
     * anything. houses maps the player who currently owns a scene. pendingCows holds a deadline
     * tick, and nextHouse, nextCows and cowCooldown hold the earliest tick for the next roll or
     * trigger.
     */
    private static final class State {
        final Map<UUID, House> houses = new HashMap<>();
        final Map<UUID, BlackVisitorEntity> hunters = new HashMap<>();
        final Map<UUID, Long> chaseStarted = new HashMap<>();
        final Map<UUID, Countdown> countdowns = new HashMap<>();
        final Map<UUID, CowKills> cowKills = new HashMap<>();
        final Map<UUID, Long> pendingCows = new HashMap<>();
        final Set<UUID> pendingJokes = new HashSet<>();
        final Map<UUID, Long> nextHouse = new HashMap<>();
        final Map<UUID, Long> nextCows = new HashMap<>();
        final Map<UUID, Long> cowCooldown = new HashMap<>();
        final Map<UUID, Chase> chases = new HashMap<>();
    }

    /**
     * Per-chase data. length and tally are fixed when the hunter arrives. samples, cover and water
     * count the once-per-second checks of where the player was standing, and remember() later
     * reads them.
     */
    private static final class Chase {
        final int length;
        final int tally;
        /**
         * Set once the twin-deal roll has happened, so it is rolled at most once per chase even
         * though the roll window spans 40 ticks.
         */
        boolean dealRolled;
        boolean offered;
        /**
         * Optional second hunter; endChase() discards it along with the main one.
         */
        BlackVisitorEntity second;
        int samples, cover, water;

        Chase(int length, int tally) {
            this.length = length;
            this.tally = tally;
        }
    }

    /**
     * Rolling cow-kill window: first is the tick of the first counted kill, and count is how many
     * kills have landed since then.
     */
    private static final class CowKills {
        long first;
        int count;
    }

    /**
     * Countdown timing. started is the start tick, length is the duration in ticks, and fogStarted
     * is the tick the fog effect was sent.
     */
    private static final class Countdown {
        final int length;

        long started;
        /**
         * Starts far in the past, so the first arrival attempt after the fog passes the 10-tick
         * spacing check at once.
         */
        long lastAttempt = -1_000_000L;
        long fogStarted;
        boolean audioStopped;
        boolean fogSent;

        Countdown(long t, int l) {
            started = t;
            length = l;
        }
    }

    /**
     * A running house scene. interior is the flood-filled room, doors holds both halves of each
     * door on its edge, and torches is a shuffled list darkened one per step.
     */
    private static final class House {
        final ServerLevel world;
        final Set<BlockPos> interior;
        final Set<BlockPos> doors;
        final List<BlockPos> torches;
        final long started;

        /**
         * Current figure at a window, replaced every 160 ticks by tickPlayer.
         */
        WindowWatcherEntity figure;
        /**
         * Index of the next torch to darken; it only moves forward.
         */
        int burned;

        House(ServerLevel w, Set<BlockPos> i, Set<BlockPos> d, List<BlockPos> t, long s) {
            world = w;
            interior = i;
            doors = d;
            torches = t;
            started = s;
        }
    }

    private static State state(MinecraftServer s) {
        return SERVERS.computeIfAbsent(s, k -> new State());
    }

    /**
     * All timing in this class reads one level's game clock, so ticks stay comparable across
     * dimensions.
     */
    private static long now(MinecraftServer s) {
        return s.m_129783_().m_46467_();
    }

    /**
     * Stops only the countdown's approach sound on the player's client.
     */
    private static void stopAudio(ServerPlayer p) {
        p.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                Uprising.id("arg_approach"), SoundSource.AMBIENT));
    }

    /**
     * Removes the house entry and discards its window figure if it is still in the world. A
     * missing entry is a no-op.
     */
    private static void endHouse(State s, UUID id) {
        House h = s.houses.remove(id);
        if (h != null && h.figure != null && !h.figure.m_213877_()) {
            h.figure.m_146870_();
        }
    }

    /**
     * Hands the scene to another player still inside the room rather than ending it. The other
     * player must be in the same level, eligible, standing on an interior block, and not already
     * in a house, countdown or hunt. The first match in the level's player order wins.
     */
    private static void handOffHouse(State s, UUID id) {
        House h = s.houses.get(id);
        if (h == null) return;
        for (ServerPlayer other : h.world.m_6907_()) {
            if (other.m_20148_().equals(id) || other.m_213877_()
                    || !VeilDirector.eligible(other)
                    || !h.interior.contains(other.m_20183_())
                    || s.houses.containsKey(other.m_20148_())
                    || s.countdowns.containsKey(other.m_20148_())
                    || s.hunters.containsKey(other.m_20148_())) {
                continue;
            }
            // Moves the same House object to the new owner, so its start tick, torches and figure
            // carry over.
            s.houses.remove(id);
            s.houses.put(other.m_20148_(), h);
            return;
        }
        // Reached only when no other player qualifies.
        endHouse(s, id);
    }

    /**
     * Sends the client chase effect value: -1 when the fog begins, 0 to clear effects, or the
     * remaining chase ticks.
     */
    private static void chaseFx(ServerPlayer p, int remaining) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new ChaseFxPacket(remaining));
    }

    private static void endChase(State s, ServerPlayer p) {
        endChase(s, p, true);
    }

    /**
     * Clears every chase entry for the player. The twin deal is cancelled only when dismissTwin is
     * set and a deal was actually offered. forgive() passes false so an accepted deal is not
     * undone.
     */
    private static void endChase(State s, ServerPlayer p, boolean dismissTwin) {
        UUID id = p.m_20148_();
        BlackVisitorEntity hunter = s.hunters.remove(id);

        if (hunter != null) {
            hunter.m_146870_();
        }

        // The second hunter is reached through the Chase record, so that record must be removed
        // after hunters, not before.
        Chase chase = s.chases.remove(id);

        if (chase != null && chase.second != null && !chase.second.m_213877_()) {
            chase.second.m_146870_();
        }

        // Client effects and the chase sound are reset only if a chase had really started. This
        // avoids sending stop packets after a countdown that never produced a hunter.
        boolean active = s.chaseStarted.remove(id) != null;

        if (active) {
            chaseFx(p, 0);
            p.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                    Uprising.id("arg_chase"), SoundSource.AMBIENT));
        }

        if (dismissTwin && chase != null && chase.offered) {
            TwinDeal.cancel(p);
        }
    }

    /**
     * Ends an active hunt without cancelling the twin deal and returns whether anything was ended.
     * It also blocks cow-kill triggers for 12000 ticks (10 minutes).
     */
    public static boolean forgive(ServerPlayer p) {
        State s = SERVERS.get(p.f_8924_);

        if (s == null || !s.hunters.containsKey(p.m_20148_())) {
            return false;
        }

        endChase(s, p, false);
        s.cowCooldown.put(p.m_20148_(), now(p.f_8924_) + 600 * 20L);
        HorrorDirector.visual(p, 3, 12);
        return true;
    }

    public static boolean chasing(ServerPlayer p) {
        State s = SERVERS.get(p.f_8924_);
        return s != null && s.hunters.containsKey(p.m_20148_());
    }

    /**
     * True while a countdown runs or a hunter is registered; pending retries do not count.
     */
    public static boolean hunted(ServerPlayer p) {
        State s = SERVERS.get(p.f_8924_);

        if (s == null) {
            return false;
        }

        UUID id = p.m_20148_();
        return s.countdowns.containsKey(id) || s.hunters.containsKey(id);
    }

    /**
     * Returns the player's stored escape style. It is "open" when learning is off or when the
     * stored value is blank.
     */
    private static String learned(ServerPlayer p) {
        if (!HellConfig.on(HellConfig.LEARNING)) {
            return "open";
        }

        String v = UprisingSavedData.get(p.f_8924_).get(p.m_20148_())
                .scenes.m_128461_("hell_escape");

        return v.isEmpty() ? "open" : v;
    }

    /**
     * Saves the player's dominant hiding style after a chase with at least 4 samples. Water is
     * tested first, so ties go to water. For example, 10 samples with 5 water gives "water", and
     * 10 samples with 3 water and 6 cover gives "cover".
     */
    private static void remember(ServerPlayer p, Chase c) {
        if (!HellConfig.on(HellConfig.LEARNING) || c.samples < 4) {
            return;
        }

        String v = c.water * 2 >= c.samples ? "water"
                : c.cover * 2 >= c.samples ? "cover" : "open";

        // The saved data is marked dirty after writing, or the value might not be persisted.
        UprisingSavedData.get(p.f_8924_).get(p.m_20148_())
                .scenes.m_128359_("hell_escape", v);
        UprisingSavedData.get(p.f_8924_).m_77762_();
    }

    private static void survived(State s, ServerPlayer p) {
        // The Chase is read before endChase() removes it, because its samples are still needed
        // afterwards.
        Chase c = s.chases.get(p.m_20148_());

        endChase(s, p);

        // A dead player gets no learning and no tally, even though the chase is ended either way.
        if (c == null || !p.m_6084_()) {
            return;
        }

        remember(p, c);
        Tally.add(p, 1);

        // Fake death needs tally level 3 or more, permission from HellFx, and a 3-in-10 roll. It
        // is scheduled 40 to 99 ticks later.
        if (Tally.level(p) >= 3 && HellFx.fakeDeathAllowed(p)
                && p.m_217043_().m_188503_(10) < 3) {
            HellFx.fakeDeathLater(p, 40 + p.m_217043_().m_188503_(60));
        }
    }

    /**
     * Full teardown for one player: the house is handed off or ended, the countdown is stopped
     * along with its effects, the chase is ended, and cow counters and pending cow retries are
     * cleared. Pending jokes survive; logout clears them separately.
     */
    private static void release(ServerPlayer p) {
        State s = SERVERS.get(p.f_8924_);

        if (s == null) {
            return;
        }

        // The house is handed off before the countdown is touched, so another occupant inside the
        // room keeps the scene.
        handOffHouse(s, p.m_20148_());

        Countdown c = s.countdowns.remove(p.m_20148_());

        if (c != null) {
            stopAudio(p);

            if (c.fogSent) {
                chaseFx(p, 0);
            }
        }

        endChase(s, p);
        s.cowKills.remove(p.m_20148_());
        s.pendingCows.remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }

        release(p);

        // After release() a State may not exist yet, so null is checked again before clearing the
        // pending joke.
        State s = SERVERS.get(p.f_8924_);
        if (s != null) {
            s.pendingJokes.remove(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            release(p);
        }
    }

    /**
     * Drops the whole State. Entities are not discarded here.
     */
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        SERVERS.remove(e.getServer());
    }

    /**
     * Counts cow kills made directly by an eligible player. Cancelled deaths are ignored. Kills
     * are not counted while the player is counting down, hunted, already waiting on a cow retry,
     * or under cooldown.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void cowKilled(LivingDeathEvent e) {
        if (e.isCanceled() || !(e.getEntity() instanceof Cow)
                || !(e.getSource().m_7639_() instanceof ServerPlayer p)
                || !VeilDirector.eligible(p)) {
            return;
        }

        State s = state(p.f_8924_);
        long time = now(p.f_8924_);
        UUID id = p.m_20148_();

        if (s.countdowns.containsKey(id) || s.hunters.containsKey(id)
                || s.pendingCows.containsKey(id) || time < s.cowCooldown.getOrDefault(id, 0L)) {
            return;
        }

        CowKills kills = s.cowKills.computeIfAbsent(id, k -> new CowKills());

        // Starts a new window on the first kill, or when the window has lapsed. Kills at ticks 0,
        // 500 and 1100 trigger a countdown. Kills at ticks 0, 500 and 1300 reset at 1300, leaving
        // the count at 1.
        if (kills.count == 0 || time - kills.first > COW_WINDOW) {
            kills.first = time;
            kills.count = 0;
        }

        // On the third kill the counter is dropped and a countdown starts for this player and
        // nearby players. The tally gains 2 even if every start is deferred.
        if (++kills.count >= 3) {
            s.cowKills.remove(id);
            startNearbyCountdown(p, s, time, false);
            Tally.add(p, 2);
        }
    }

    /**
     * A joke always raises the tally by 1. If a start cannot happen now, it is deferred with no
     * expiry through pendingJokes.
     */
    public static void joke(ServerPlayer p) {
        if (!VeilDirector.eligible(p)) {
            return;
        }

        startNearbyCountdown(p, state(p.f_8924_), now(p.f_8924_), true);
        Tally.add(p, 1);
    }

    /**
     * Returns false without doing anything if the player is ineligible or already hunted.
     * Otherwise it starts or defers countdowns and reports true.
     */
    public static boolean stalked(ServerPlayer p) {
        if (!VeilDirector.eligible(p) || hunted(p)) {
            return false;
        }

        startNearbyCountdown(p, state(p.f_8924_), now(p.f_8924_), false);
        return true;
    }

    public static boolean jokePending(ServerPlayer p) {
        return state(p.f_8924_).pendingJokes.contains(p.m_20148_());
    }

    public static boolean countdownActive(ServerPlayer p) {
        return state(p.f_8924_).countdowns.containsKey(p.m_20148_());
    }

    /**
     * Starts a countdown for the origin player and for every eligible player within 48 blocks in
     * the same level. The insertion-ordered map puts the origin first and prevents duplicates.
     * Players who cannot start now are deferred: jokes wait indefinitely, and other triggers retry
     * for 3 minutes.
     */
    private static void startNearbyCountdown(ServerPlayer origin,
            State s, long time, boolean joke) {
        LinkedHashMap<UUID, ServerPlayer> targets = new LinkedHashMap<>();
        targets.put(origin.m_20148_(), origin);

        for (ServerPlayer q : origin.m_284548_().m_6907_()) {
            if (q == origin || q.m_213877_() || !VeilDirector.eligible(q)) {
                continue;
            }

            // Compares squared distance: 48 * 48 = 2304.
            if (q.m_20280_(origin) > 48 * 48) {
                continue;
            }

            targets.put(q.m_20148_(), q);
        }

        for (ServerPlayer q : targets.values()) {
            UUID id = q.m_20148_();

            // A running countdown or hunt is left untouched rather than restarted.
            if (s.countdowns.containsKey(id) || s.hunters.containsKey(id)) {
                continue;
            }

            // A player inside a house scene, or one with no spot where a hunter could stand, is
            // deferred instead of started.
            if (s.houses.containsKey(id) || findHunterPosition(q) == null) {
                if (joke) {
                    s.pendingJokes.add(id);
                } else {
                    // The retry deadline uses the current clock, not the time argument. This
                    // differs when the chase command passes a back-dated time.
                    s.pendingCows.put(id, now(q.f_8924_) + 3 * 60 * 20L);
                }

                continue;
            }

            s.pendingJokes.remove(id);
            startCountdown(q, s, time);
        }
    }

    /**
     * Begins a countdown, first ending any house or chase and the effects of an old countdown. It
     * sets a 6000-tick (5 minute) cow cooldown. It also pushes the player's next scheduled event
     * and pace hold to at least 90 seconds away.
     */
    private static void startCountdown(ServerPlayer p, State s, long time) {
        endHouse(s, p.m_20148_());
        endChase(s, p);

        // The old countdown's audio and fog are cleared before it is overwritten, since the new
        // entry replaces it without the cleanup that removal paths perform.
        Countdown old = s.countdowns.get(p.m_20148_());

        if (old != null) {
            stopAudio(p);

            if (old.fogSent) {
                chaseFx(p, 0);
            }
        }

        s.pendingCows.remove(p.m_20148_());
        s.pendingJokes.remove(p.m_20148_());
        // The countdown length comes from the player's current tally level, not from a fixed
        // constant.
        s.countdowns.put(p.m_20148_(), new Countdown(time,
                Tally.countdownTicks(Tally.level(p))));
        s.cowCooldown.put(p.m_20148_(), time + 300 * 20L);

        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // Only ever moves nextEvent later, never earlier.
        d.nextEvent = Math.max(d.nextEvent, d.seconds + 90L);
        Pace.hold(p, 90);

        p.m_6330_(Uprising.SOUNDS.get("arg_approach").get(), SoundSource.AMBIENT, 1.0F, 1.0F);
    }

    /**
     * Creates a hunter and adds it to the player's level. It returns null if creation or adding
     * fails, so callers can retry elsewhere.
     */
    private static BlackVisitorEntity spawnFigure(ServerPlayer p,
            Vec3 where, int life) {
        BlackVisitorEntity e = Content.BLACK_VISITOR.get().m_20615_(p.m_284548_());

        if (e == null) {
            return null;
        }

        e.setup(p, where, life);
        return p.m_284548_().m_7967_(e) ? e : null;
    }

    /**
     * Tries to place the hunter and start a chase, and returns false if no position is found or
     * the spawn fails. The hunter lives 60 ticks longer than the chase so it is still present when
     * survived() runs at the chase end.
     */
    private static boolean arrival(ServerPlayer p, State s, long time) {
        Vec3 pos = findHunterPosition(p);

        if (pos == null) {
            return false;
        }

        int tally = Tally.level(p);
        int length = Tally.chaseTicks(tally);
        BlackVisitorEntity hunter = spawnFigure(p, pos, length + 3 * 20);
        if (hunter == null) {
            return false;
        }

        s.hunters.put(p.m_20148_(), hunter);
        s.chaseStarted.put(p.m_20148_(), time);
        s.chases.put(p.m_20148_(), new Chase(length, tally));

        // The hint flag is only set for the main hunter, so the learned-style whisper plays once
        // per chase.
        empower(p, hunter, tally, true);
        p.m_5661_(Component.m_237110_("patch.black_visitor.distance", 0)
                .m_130940_(ChatFormatting.DARK_RED), true);

        chaseFx(p, length);
        p.m_6330_(Uprising.SOUNDS.get("arg_chase").get(),
                SoundSource.AMBIENT, 1.0F, 1.0F);
        HorrorDirector.visual(p, 3, 24);

        return true;
    }

    /**
     * Applies the tally's speed bonus. A learned "cover" style or a breaker tally makes the hunter
     * a breaker, and a learned "water" style makes it a swimmer. The whisper is only sent when the
     * style is not "open" and a twin deal can be offered and is not already pending.
     */
    private static void empower(ServerPlayer p, BlackVisitorEntity hunter,
            int tally, boolean hint) {
        String style = learned(p);
        boolean breaker = Tally.breaker(tally) || style.equals("cover");
        boolean swimmer = style.equals("water");

        hunter.empower(Tally.speedBonus(tally), breaker, swimmer);

        if (hint && !style.equals("open")
                && TwinDeal.available(p) && !TwinDeal.pending(p)) {
            TwinDeal.whisper(p, Component.m_237115_("patch.hell.learn." + style));
        }
    }

    /**
     * Tries to spawn a second hunter behind the player. Radii are tried in the order 12, 10, 8, 14
     * blocks, and each radius is tried at angles of -36, -18, 0, 18 and 36 degrees from straight
     * behind. The first success is used, and its lifetime runs until 20 ticks after the chase
     * ends. If every spot fails, nothing is set, and tickPlayer calls again on the next tick while
     * the window is open.
     */
    private static void second(ServerPlayer p, Chase c, long elapsed) {
        // Flattens the look vector to the horizontal plane, normalises it and reverses it.
        Vec3 back = p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-1);

        // A player looking straight up or down has no horizontal direction, so a fixed
        // west-pointing fallback is used.
        if (back.m_82556_() < 0.01) {
            back = new Vec3(-1, 0, 0);
        }

        for (int radius : new int[]{12, 10, 8, 14}) {
            for (int i = -2; i <= 2; i++) {
                // Steps of pi/10 are 18 degrees, so i from -2 to 2 spans a 72-degree arc.
                double a = i * Math.PI / 10;
                double x = back.f_82479_ * Math.cos(a) - back.f_82481_ * Math.sin(a);
                double z = back.f_82479_ * Math.sin(a) + back.f_82481_ * Math.cos(a);
                Vec3 pos = hunterFloor(p.m_284548_(),
                        p.m_20182_().m_82520_(x * radius, 0, z * radius));

                if (pos == null) {
                    continue;
                }

                BlackVisitorEntity e = spawnFigure(p, pos, (int) (c.length - elapsed) + 20);
                if (e == null) {
                    continue;
                }

                c.second = e;
                empower(p, e, c.tally, false);
                p.m_5661_(Component.m_237115_("patch.hell.second")
                        .m_130940_(ChatFormatting.DARK_RED), true);
                HorrorDirector.spatial(p, "hunter_step", pos, 1.0F, 0.6F);
                return;
            }
        }
    }

    /**
     * Finds a standing spot for the hunter around the player, or null. Radii are tried in the
     * order 9, 8, 7, 12, 5, 3, 15. At each radius, 16 directions are tried 22.5 degrees apart,
     * starting from where the player faces. The first pass needs real ground found by
     * hunterFloor(). The second pass accepts free space at up to 3 blocks above or below the
     * player's height, with no floor required. In both passes the spot must not overlap the
     * player's box grown by 0.5.
     */
    private static Vec3 findHunterPosition(ServerPlayer p) {
        ServerLevel w = p.m_284548_();
        // Looking straight up or down leaves a near-zero vector, hence the east-pointing fallback
        // below.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();

        if (look.m_82556_() < 0.01) {
            look = new Vec3(1, 0, 0);
        }

        int[] radii = {9, 8, 7, 12, 5, 3, 15};

        for (int radius : radii) {
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI / 8;
                double x = look.f_82479_ * Math.cos(a)
                        - look.f_82481_ * Math.sin(a);
                double z = look.f_82479_ * Math.sin(a)
                        + look.f_82481_ * Math.cos(a);
                Vec3 pos = hunterFloor(w, p.m_20182_().m_82520_(x * radius, 0, z * radius));

                if (pos == null || p.m_20191_().m_82400_(.5).m_82381_(hunterBox(pos))) {
                    continue;
                }

                return pos;
            }
        }

        for (int radius : radii) {
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI / 8;
                double x = look.f_82479_ * Math.cos(a)
                        - look.f_82481_ * Math.sin(a);
                double z = look.f_82479_ * Math.sin(a)
                        + look.f_82481_ * Math.cos(a);
                BlockPos base = BlockPos.m_274446_(p.m_20182_()
                        .m_82520_(x * radius, 0, z * radius));

                // Heights are tried nearest first: 0, +1, -1, +2, -2, +3, -3.
                for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                    BlockPos b = base.m_7918_(0, dy, 0);
                    Vec3 pos = Vec3.m_82539_(b);

                    if (clearHunterSpace(w, b, pos)
                            && !p.m_20191_().m_82400_(.5).m_82381_(hunterBox(pos))) {
                        return pos;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Hunter collision box: 0.6 wide and 1.8 tall above the position. It is lifted by 0.01 so it
     * does not count the floor it stands on as a collision.
     */
    private static AABB hunterBox(Vec3 v) {
        return new AABB(v.f_82479_ - 0.3, v.f_82480_ + 0.01, v.f_82481_ - 0.3,
                v.f_82479_ + 0.3, v.f_82480_ + 1.8, v.f_82481_ + 0.3);
    }

    /**
     * A spot is usable when the foot block and the block two above are inside the build height and
     * loaded. The foot and head blocks must hold no fluid of the tested tag, and the hunter box
     * must be free of collisions.
     */
    private static boolean clearHunterSpace(ServerLevel w, BlockPos b, Vec3 v) {
        return !w.m_151570_(b) && !w.m_151570_(b.m_6630_(2))
                && w.m_46805_(b) && w.m_46805_(b.m_6630_(2))
                && !w.m_6425_(b).m_205070_(FluidTags.f_13132_)
                && !w.m_6425_(b.m_7494_()).m_205070_(FluidTags.f_13132_)
                && w.m_45772_(hunterBox(v));
    }

    /**
     * Finds the nearest floor to stand on above or below the sample point. The standing height is
     * the top of the block's collision shape, so a half-height block underneath gives a height
     * half a block up.
     */
    private static Vec3 hunterFloor(ServerLevel w, Vec3 near) {
        BlockPos base = BlockPos.m_274446_(near);

        // Search alternately up and down from the starting height.
        for (int step = 0; step <= 48; step++) {
            // Step values 0, 1, 2, 3, 4 become offsets 0, +1, -1, +2, -2. At step 47 the offset is
            // +24 and at step 48 it is -24, covering 24 blocks each way.
            int dy = step == 0 ? 0 : (step % 2 == 1 ? (step + 1) / 2 : -(step / 2));
            BlockPos b = base.m_7918_(0, dy, 0);
            BlockPos below = b.m_7495_();

            if (w.m_151570_(below) || !w.m_46805_(below)) {
                continue;
            }

            // A block with an empty collision shape cannot be stood on, so the search moves on.
            VoxelShape shape = w.m_8055_(below).m_60812_(w, below);

            if (shape.m_83281_()) {
                continue;
            }

            Vec3 v = new Vec3(b.m_123341_() + 0.5,
                    below.m_123342_() + shape.m_83297_(Direction.Axis.Y),
                    b.m_123343_() + 0.5);

            // The clearance check uses the block that contains the standing point, which is one
            // higher when the floor is a full block.
            if (clearHunterSpace(w, BlockPos.m_274446_(v), v)) {
                return v;
            }
        }

        return null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Runs once per tick, at the end phase only.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = e.getServer();
        State s = state(server);
        long time = now(server);

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            tickPlayer(s, p, time);
        }
    }

    /**
     * Advances one player per tick, in this order: deferred joke and cow retries, the house scene,
     * sprint suppression, the countdown, the chase, and finally the once-per-second rolls for new
     * houses and cow spawns.
     */
    private static void tickPlayer(State s, ServerPlayer p, long time) {
        UUID id = p.m_20148_();

        // A deferred joke is retried once per second. It waits with no deadline until every
        // blocking state is gone and a hunter spot exists.
        if (s.pendingJokes.contains(id) && time % 20 == 0 && VeilDirector.eligible(p)
                && !s.houses.containsKey(id) && !s.countdowns.containsKey(id)
                && !s.hunters.containsKey(id) && findHunterPosition(p) != null) {
            s.pendingJokes.remove(id);
            startCountdown(p, s, time);
        }

        Long pending = s.pendingCows.get(id);

        // Deferred cow triggers are checked once per second. An entry is dropped at its deadline
        // or when the player becomes ineligible. A successful retry starts a countdown, which
        // removes the entry itself.
        if (pending != null && time % 20 == 0) {
            if (time >= pending || !VeilDirector.eligible(p)) {
                s.pendingCows.remove(id);
            } else if (!s.houses.containsKey(id) && !s.countdowns.containsKey(id)
                    && !s.hunters.containsKey(id) && findHunterPosition(p) != null) {
                startCountdown(p, s, time);
            }
        }

        House h = s.houses.get(id);

        if (h != null) {
            // The scene stops when the owner is ineligible, in another level, outside the room, or
            // out of time. Only running out of time ends it outright; the other cases try to hand
            // it to another occupant first.
            if (!VeilDirector.eligible(p) || p.m_284548_() != h.world
                    || !h.interior.contains(p.m_20183_())
                    || time - h.started >= HOUSE_TICKS) {
                if (time - h.started >= HOUSE_TICKS) {
                    endHouse(s, id);
                } else {
                    handOffHouse(s, id);
                }
            } else {
                // Doors are shut again on every tick, so opening one through other means does not
                // last.
                for (BlockPos b : h.doors) {
                    closeDoor(h.world, b);
                }

                // Darkens one torch every 8 ticks until the list runs out.
                if (time % 8 == 0 && h.burned < h.torches.size()) {
                    EncounterGeometry.darken(p, h.torches.get(h.burned++));
                }

                // Once per second the figure is replaced if elapsed % 160 is under 20. Exactly one
                // such second falls in each 160-tick cycle, so a new figure appears every 8
                // seconds, starting when the scene begins.
                if (time % 20 == 0 && (time - h.started) % 160 < 20) {
                    if (h.figure != null && !h.figure.m_213877_()) {
                        h.figure.m_146870_();
                    }
                    h.figure = houseFigure(p);
                }

                if (time % 180 == 0) {
                    HorrorDirector.sound(p, "home_latch", .7f, .65f);
                }
            }
        }

        Countdown c = s.countdowns.get(id);

        // Sprinting is switched off on every tick during a countdown or a hunt.
        if ((c != null || s.hunters.containsKey(id)) && p.m_20142_()) {
            p.m_6858_(false);
        }

        if (c != null) {
            long elapsed = time - c.started;

            // Losing eligibility cancels the countdown silently, with no hunter and no retry.
            if (!VeilDirector.eligible(p)) {
                s.countdowns.remove(id);
                stopAudio(p);

                if (c.fogSent) {
                    chaseFx(p, 0);
                }
            } else {
                int length = c.length;
                // Rescales elapsed time to a 420-tick (21 second) scale, so the effect thresholds
                // below fire at the same fraction of any length. With length 840 and elapsed 600,
                // v = 600 * 420 / 840 = 300. Math.max keeps a zero length from dividing by zero.
                long v = elapsed * 21 * 20L / Math.max(1, length);

                // The fog starts 40 ticks before the countdown ends, and fogStarted anchors the
                // later steps.
                if (elapsed >= length - 40 && !c.fogSent) {
                    c.fogSent = true;
                    c.fogStarted = time;
                    chaseFx(p, -1);
                }

                // Arrival waits until the countdown is over and 40 ticks have passed since the fog
                // began. The approach audio is stopped once.
                if (elapsed >= length && time - c.fogStarted >= 40) {
                    if (!c.audioStopped) {
                        stopAudio(p);
                        c.audioStopped = true;
                    }

                    // If no hunter could be placed within 140 ticks of the fog start, the
                    // countdown is abandoned, effects are cleared, and a 3-minute cow retry is
                    // queued.
                    if (time - c.fogStarted >= 140) {
                        s.countdowns.remove(id);
                        chaseFx(p, 0);
                        s.pendingCows.put(id, time + 3 * 60 * 20L);
                    } else if (elapsed - c.lastAttempt >= 10) {
                        c.lastAttempt = elapsed;

                        if (arrival(p, s, time)) {
                            s.countdowns.remove(id);
                        }
                    }
                } else {
                    // Pre-arrival effects build up as v rises: visuals, a heartbeat above 100,
                    // footsteps 3 blocks behind the player above 260, and a short effect above
                    // 300. Each effect runs on its own period in elapsed ticks.
                    if (elapsed % 40 == 0) {
                        HorrorDirector.visual(p, v > 280 ? 3 : 0, 25);
                    }

                    if (v > 200 && elapsed % 55 == 0) {
                        HorrorDirector.visual(p, 2, 20);
                    }

                    if (v > 100 && elapsed % 80 == 0) {
                        HorrorDirector.sound(p, "heart_irregular",
                                .55f, v > 300 ? 1.1f : .85f);
                    }

                    if (v > 260 && elapsed % 65 == 0) {
                        HorrorDirector.spatial(p, "hunter_step",
                                p.m_20182_().m_82546_(p.m_20154_()
                                        .m_82542_(1, 0, 1).m_82541_().m_82490_(3)),
                                .8f, .75f);
                    }

                    if (v > 300 && elapsed % 65 == 0
                            && !p.m_21023_(MobEffects.f_216964_)) {
                        p.m_7292_(new MobEffectInstance(MobEffects.f_216964_,
                                35, 0, false, false, false));
                    }

                    // Every 4 ticks the action bar shows a shrinking distance of 500 * (1 - x^2),
                    // where x is the elapsed fraction clamped to 0..1. At x = 0.5 it shows 375,
                    // and near the end it clamps to 1. When Mind.lie says so, a "not real" line is
                    // shown instead.
                    if (time % 4 == 0) {
                        double x = Math.max(0, Math.min(1,
                                (double) elapsed / length));
                        int shown = Math.max(1, (int) (500 - 500 * x * x));

                        if (Mind.lie(p, elapsed)) {
                            p.m_5661_(Component.m_237115_("patch.mind.not_real")
                                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
                        } else {
                            p.m_5661_(Component.m_237110_(
                                            "patch.black_visitor.distance", shown)
                                    .m_130940_(v > 300 ? ChatFormatting.DARK_RED
                                            : ChatFormatting.WHITE), true);
                        }
                    }
                }
            }
        }

        // Chase phase. elapsed counts from when the hunter arrived, and an absent start tick reads
        // as 0. Without a Chase record the default 30-second length applies.
        BlackVisitorEntity hunter = s.hunters.get(id);

        if (hunter != null) {
            long elapsed = time - s.chaseStarted.getOrDefault(id, time);
            Chase chase = s.chases.get(id);
            int length = chase == null ? CHASE_TICKS : chase.length;

            // A discarded hunter, an ineligible player or a dead player ends the chase without the
            // survival reward.
            if (hunter.m_213877_() || !VeilDirector.eligible(p) || !p.m_6084_()) {
                endChase(s, p);
            } else if (elapsed >= length) {
                survived(s, p);
            } else {
                // Updates the client countdown once per second, using the remaining ticks.
                if (elapsed % 20 == 0 && elapsed > 0) {
                    chaseFx(p, (int) (length - elapsed));
                }

                if (chase != null) {
                    // Once per second records where the player is: in water, or under cover when
                    // the block above the player's head has no sky access. remember() later uses
                    // these counts to pick the learned style.
                    if (elapsed % 20 == 0) {
                        ++chase.samples;

                        if (p.m_20069_()) {
                            ++chase.water;
                        } else if (!p.m_284548_()
                                .m_45527_(p.m_20183_().m_7494_())) {
                            ++chase.cover;
                        }
                    }

                    // The twin deal is rolled once, between 8 and 10 seconds into the chase. The
                    // chance out of 100 is 35 + 5 * tally, so tally 3 gives 50.
                    if (!chase.dealRolled && elapsed >= 8 * 20
                            && elapsed < 10 * 20) {
                        chase.dealRolled = true;

                        if (TwinDeal.available(p)
                                && p.m_217043_().m_188503_(100)
                                < 35 + 5 * chase.tally) {
                            chase.offered = TwinDeal.offer(p);
                        }
                    }

                    // The second hunter may appear from the chase's halfway point until 100 ticks
                    // before the end. It needs the config switch and a tally that allows twins.
                    if (chase.second == null && elapsed >= length / 2
                            && elapsed < length - 100
                            && HellConfig.on(HellConfig.SECOND_VISITOR)
                            && Tally.twins(chase.tally)) {
                        second(p, chase, elapsed);
                    }
                }

                // From 40 ticks on, a footstep plays every 110 ticks, 4 blocks to one side of the
                // player. The side alternates left and right with each step.
                if (elapsed > 40 && elapsed % 110 == 0) {
                    Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
                    Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_)
                            .m_82490_(elapsed / 110 % 2 == 0 ? 4 : -4);
                    HorrorDirector.spatial(p, "hunter_step",
                            p.m_20182_().m_82549_(side), .8f, .72f);
                }
            }
        }

        // The scheduled rolls below run once per second, and only for eligible players.
        if (time % 20 != 0) {
            return;
        }

        if (!VeilDirector.eligible(p)) {
            return;
        }

        // A house roll is scheduled 45 to 89 seconds apart and succeeds 1 time in 4. The roll is
        // skipped while any scene is running, and its time is only rescheduled when a roll
        // happens.
        if (!s.houses.containsKey(id) && !s.countdowns.containsKey(id)
                && !s.hunters.containsKey(id)
                && time >= s.nextHouse.getOrDefault(id, 0L)) {
            s.nextHouse.put(id, time + 20L * (45 + p.m_217043_().m_188503_(45)));

            if (p.m_217043_().m_188503_(4) == 0) {
                startHouse(p, s, time);
            }
        }

        // Cow spawn rolls happen every 25 seconds with a 1-in-2 chance when the player's food
        // level is 12 or below. Otherwise they happen every 80 seconds with a 1-in-4 chance.
        if (time >= s.nextCows.getOrDefault(id, 0L)) {
            boolean hungry = p.m_36324_().m_38702_() <= 12;
            s.nextCows.put(id, time + 20L * (hungry ? 25 : 80));

            if (p.m_217043_().m_188503_(hungry ? 2 : 4) == 0) {
                spawnCow(p);
            }
        }
    }

    /**
     * Shuts an open door in a loaded chunk. The update flag 3 passes the change to neighbours and
     * clients.
     */
    private static void closeDoor(ServerLevel w, BlockPos b) {
        if (!w.m_46805_(b)) {
            return;
        }

        BlockState st = w.m_8055_(b);

        if (st.m_60734_() instanceof DoorBlock
                && st.m_61138_(DoorBlock.f_52727_)
                && st.m_61143_(DoorBlock.f_52727_)) {
            w.m_7731_(b, st.m_61124_(DoorBlock.f_52727_, false), 3);
        }
    }

    /**
     * True when the position is a door of any house in that same level.
     */
    private static boolean locked(ServerLevel w, BlockPos b) {
        State s = SERVERS.get(w.m_7654_());

        if (s == null) {
            return false;
        }

        for (House h : s.houses.values()) {
            if (h.world == w && h.doors.contains(b)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops a hunted or counting-down player from placing blocks. It runs at the highest priority
     * so it takes effect before other handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPlacement(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }

        State s = SERVERS.get(p.f_8924_);

        if (s == null) {
            return;
        }

        if (s.countdowns.containsKey(p.m_20148_())
                || s.hunters.containsKey(p.m_20148_())) {
            e.setCanceled(true);
        }
    }

    /**
     * Makes house doors unbreakable while their scene runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakDoor(BlockEvent.BreakEvent e) {
        if (e.getLevel() instanceof ServerLevel w && locked(w, e.getPos())) {
            e.setCanceled(true);
        }
    }

    /**
     * Removes house doors from the blocks an explosion would destroy, leaving the rest of the
     * blast intact.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void explosion(ExplosionEvent.Detonate e) {
        if (e.getLevel() instanceof ServerLevel w) {
            e.getAffectedBlocks().removeIf(pos -> locked(w, pos));
        }
    }

    /**
     * Cancels right-clicks on house doors, so players cannot open them by hand.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void openDoor(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer p
                && locked(p.m_284548_(), e.getPos())) {
            e.setCanceled(true);
        }
    }

    /**
     * Tries to start a house scene and reports success. The player must be eligible, paced, free
     * of other encounters and scenes, and within 12 blocks (144 squared) of a known home in the
     * current dimension. The room around them must be enclosed, small and bounded by at least one
     * door not shared with another active house.
     */
    private static boolean startHouse(ServerPlayer p, State s, long time) {
        if (!VeilDirector.eligible(p) || !Pace.ready(p) || !EncounterDirector.available(p)
                || PresenceIndex.active(p) || s.houses.containsKey(p.m_20148_())
                || s.countdowns.containsKey(p.m_20148_()) || s.hunters.containsKey(p.m_20148_())) {
            return false;
        }

        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        ServerLevel w = p.m_284548_();

        if (!d.homeKnown
                || !d.homeDimension.equals(w.m_46472_().m_135782_().toString())
                || p.m_20183_().m_123331_(BlockPos.m_122022_(d.homePos)) > 144.0) {
            return false;
        }

        // Flood-fill the enclosed room around the player; give up if it leaks out of bounds.
        BlockPos origin = p.m_20183_();
        // Cells are stored as immutable copies, so set membership stays stable.
        Set<BlockPos> room = new HashSet<>();
        Set<BlockPos> doors = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        room.add(origin.m_7949_());
        queue.add(origin.m_7949_());
        while (!queue.isEmpty()) {
            BlockPos at = queue.removeFirst();
            // The size cap is checked as each cell is dequeued, so the fill stops once the room
            // holds more than 12000 cells.
            if (room.size() > ROOM_LIMIT) {
                return false;
            }
            for (Direction dir : Direction.values()) {
                BlockPos b = at.m_121945_(dir);
                int dx = Math.abs(b.m_123341_() - origin.m_123341_());
                int dy = Math.abs(b.m_123342_() - origin.m_123342_());
                int dz = Math.abs(b.m_123343_() - origin.m_123343_());
                // Any neighbour at the limit fails the whole fill, even a solid one. In practice
                // open cells must stay within 10 blocks horizontally and 4 vertically of the
                // start.
                if (dx >= ROOM_RADIUS || dz >= ROOM_RADIUS || dy >= ROOM_VERTICAL) {
                    return false;
                }
                if (!w.m_46805_(b)) {
                    return false;
                }
                BlockState st = w.m_8055_(b);
                // Doors are edge blocks, not passage: both halves are recorded, starting from the
                // lower half, and the fill does not go through them.
                if (st.m_60734_() instanceof DoorBlock) {
                    BlockPos lower = st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                            ? b.m_7495_() : b;
                    doors.add(lower.m_7949_());
                    doors.add(lower.m_7494_().m_7949_());
                } else if (w.m_6425_(b).m_76178_() && st.m_60812_(w, b).m_83281_()
                        && room.add(b.m_7949_())) {
                    queue.addLast(b.m_7949_());
                }
            }
        }
        // A room with no door is not used.
        if (doors.isEmpty()) {
            return false;
        }
        // Rooms sharing a door with an active house in the same level are refused, so one door
        // never belongs to two scenes.
        for (House h : s.houses.values()) {
            if (h.world == w && !Collections.disjoint(h.doors, doors)) {
                return false;
            }
        }

        // Collects blocks of the two listed types inside the room. The list is shuffled with a
        // seed from the player's random, so each scene darkens them in a different order.
        List<BlockPos> torches = new ArrayList<>();
        for (BlockPos b : room) {
            BlockState st = w.m_8055_(b);
            if (st.m_60713_(Blocks.f_50081_) || st.m_60713_(Blocks.f_50082_)) {
                torches.add(b.m_7949_());
            }
        }
        Collections.shuffle(torches, new Random(p.m_217043_().m_188505_()));

        House h = new House(w, room, doors, torches, time);
        s.houses.put(p.m_20148_(), h);
        // Doors are shut right away instead of waiting for the next tick.
        for (BlockPos b : doors) {
            closeDoor(w, b);
        }
        HorrorDirector.sound(p, "home_latch", .7f, .65f);
        d.nextEvent = Math.max(d.nextEvent, d.seconds + 90L);
        Pace.hold(p, 90);
        return true;
    }

    /**
     * Places a window watcher just outside the glass block nearest the player within 12 blocks
     * horizontally and 5 vertically. The outward side is the dominant horizontal axis from the
     * player's eyes to the glass, and the block beyond it must have an empty collision shape and
     * no fluid. Returns null if there is no such window or spawning fails.
     */
    private static WindowWatcherEntity houseFigure(ServerPlayer p) {
        ServerLevel w = p.m_284548_();
        BlockPos root = p.m_20183_();
        BlockPos best = null;
        Direction outside = null;
        double bestDistance = Double.MAX_VALUE;

        // The loop position is copied before being stored, since the iterated position object is
        // reused.
        for (BlockPos b : BlockPos.m_121940_(root.m_7918_(-12, -5, -12),
                root.m_7918_(12, 5, 12))) {
            if (w.m_151570_(b) || !w.m_46805_(b)
                    || !EncounterSites.glass(w.m_8055_(b))) {
                continue;
            }

            Vec3 fromPlayer = Vec3.m_82512_(b).m_82546_(p.m_146892_());
            // The larger of the x and z offsets picks the side. Glass 3 east and 1 north of the
            // eyes faces east.
            Direction dir = Math.abs(fromPlayer.f_82479_) > Math.abs(fromPlayer.f_82481_)
                    ? (fromPlayer.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
                    : (fromPlayer.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH);
            BlockPos out = b.m_121945_(dir);

            if (!w.m_46805_(out)
                    || !w.m_8055_(out).m_60812_(w, out).m_83281_()
                    || !w.m_6425_(out).m_76178_()) {
                continue;
            }

            double distance = fromPlayer.m_82556_();

            // Strict comparison keeps the first glass found when two are equally near.
            if (distance < bestDistance) {
                best = b.m_7949_();
                outside = dir;
                bestDistance = distance;
            }
        }

        if (best == null) {
            return null;
        }

        // 0.58 from the glass centre puts the figure just past the block's half-width face, on the
        // outside.
        Vec3 pos = Vec3.m_82512_(best)
                .m_82520_(outside.m_122429_() * 0.58, 0, outside.m_122431_() * 0.58);
        WindowWatcherEntity figure = Content.WINDOW_WATCHER.get().m_20615_(w);

        if (figure == null) {
            return null;
        }

        figure.setup(p, pos, p.m_217043_().m_188499_());
        return w.m_7967_(figure) ? figure : null;
    }

    /**
     * Spawns at most one cow near the player, and none if 5 or more are already within 24 blocks.
     * It makes 18 attempts at offsets of 5 to 14 blocks on each axis with a random sign, scanning
     * heights from +3 down to -4 for the first spot. The spot needs a sturdy top face below, no
     * fluid at the feet or head, and a clear 0.9 by 1.5 space.
     */
    private static void spawnCow(ServerPlayer p) {
        ServerLevel w = p.m_284548_();

        if (w.m_45976_(Cow.class, p.m_20191_().m_82400_(24.0)).size() >= 5) {
            return;
        }

        for (int i = 0; i < 18; i++) {
            int dx = 5 + p.m_217043_().m_188503_(10);
            int dz = 5 + p.m_217043_().m_188503_(10);

            if (p.m_217043_().m_188499_()) {
                dx = -dx;
            }

            if (p.m_217043_().m_188499_()) {
                dz = -dz;
            }

            BlockPos base = p.m_20183_().m_7918_(dx, 0, dz);

            if (!w.m_46805_(base)) {
                continue;
            }

            for (int dy = 3; dy >= -4; dy--) {
                BlockPos b = base.m_7918_(0, dy, 0);

                if (!w.m_46805_(b) || !w.m_46805_(b.m_7495_())
                        || !w.m_6425_(b).m_76178_()
                        || !w.m_6425_(b.m_7494_()).m_76178_()
                        || !w.m_8055_(b.m_7495_()).m_60783_(w, b.m_7495_(), Direction.UP)
                        || !w.m_45772_(new AABB(b.m_123341_() + 0.05, b.m_123342_(),
                        b.m_123343_() + 0.05, b.m_123341_() + 0.95,
                        b.m_123342_() + 1.5, b.m_123343_() + 0.95))) {
                    continue;
                }

                Cow cow = EntityType.f_20557_.m_20615_(w);

                if (cow == null) {
                    return;
                }

                // Centred on the block with a random yaw. The cow is added to the world without
                // checking whether adding succeeded.
                cow.m_7678_(b.m_123341_() + 0.5, b.m_123342_(), b.m_123343_() + 0.5,
                        p.m_217043_().m_188501_() * 360.0F, 0.0F);
                w.m_7967_(cow);
                return;
            }
        }
    }

    /**
     * Registers the admin command "patch_black_visitor", which needs permission level 2. Its
     * subcommands force a house, a countdown, a near-immediate chase, or a full stop for the
     * calling player.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("patch_black_visitor")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("house").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    boolean ok = startHouse(p, state(p.f_8924_), now(p.f_8924_));

                    ctx.getSource().m_288197_(() -> Component.m_237115_(ok
                            ? "patch.black_visitor.house.started"
                            : "patch.black_visitor.house.failed"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("countdown").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();

                    if (!VeilDirector.eligible(p)) {
                        return 0;
                    }

                    startNearbyCountdown(p, state(p.f_8924_), now(p.f_8924_), false);
                    return 1;
                }))
                .then(Commands.m_82127_("chase").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();

                    if (!VeilDirector.eligible(p)) {
                        return 0;
                    }

                    release(p);

                    State s = state(p.f_8924_);
                    // Clears the player, then starts a countdown back-dated by 380 ticks, so most
                    // of it has already elapsed and the fog and arrival follow soon. The reply
                    // depends on whether this player's countdown was actually created or was
                    // deferred.
                    startNearbyCountdown(p, s, now(p.f_8924_) - 19 * 20L, false);
                    ctx.getSource().m_288197_(() -> Component.m_237115_(
                            s.countdowns.containsKey(p.m_20148_())
                                    ? "patch.black_visitor.fog_start"
                                    : "patch.black_visitor.spawn_wait"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("stop").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    release(p);
                    return 1;
                })));
    }
}
