package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A per-player tally kept in the saved scene data. Killing an ink sheep raises it; it falls by one after a configured
 * number of days, when the player breeds cows (twice a day at most), and silently when the black visitor kills the player.
 * The level feeds the countdown, chase and speed tunings below, and while it is above zero a buried bell tolls at dusk.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class Tally {
    /** The highest tally level. */
    public static final int MAX = 10;

    private static final String LEVEL = "hell_tally";
    private static final String MARKED_DAY = "hell_tally_day";
    /** Whether this player has already been shown the first-time message. */
    private static final String SEEN = "hell_tally_seen";
    private static final String REDEEM_DAY = "hell_redeem_day";
    private static final String REDEEMED = "hell_redeemed";
    private static final String BELL_DAY = "hell_bell_day";

    /** Pending bells per server: tolls left, the tick of the next toll, and the bearing in degrees. Never persisted. */
    private static final Map<MinecraftServer, Map<UUID, int[]>> TOLLS = new IdentityHashMap<>();

    private Tally() {}

    private static CompoundTag scenes(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    private static long day(ServerPlayer player) {
        // Days are counted on the overworld clock, whatever dimension the player is in.
        return player.f_8924_.m_129783_().m_46468_() / 24000L;
    }

    /** The current tally for {@code player}, clamped to [0, {@link #MAX}]; always 0 while the tally is disabled. */
    public static int level(ServerPlayer player) {
        if (!HellConfig.on(HellConfig.TALLY)) return 0;
        // A stored value outside the range is read as the nearest bound.
        return Math.max(0, Math.min(MAX, scenes(player).m_128451_(LEVEL)));
    }

    /**
     * Tunings derived from a level, which is clamped to [0, {@link #MAX}] first. Pure functions.
     */
    public static int countdownTicks(int level) {
        // Level 0 gives 420 ticks and level 5 gives 330. Level 10 reaches the 240 floor exactly.
        return Math.max(240, 420 - 18 * clamp(level));
    }

    public static int chaseTicks(int level) {
        // 600 ticks at level 0, 1000 at MAX.
        return 600 + 40 * clamp(level);
    }

    public static double speedBonus(int level) {
        // Up to 0.035 at MAX.
        return 0.0035 * clamp(level);
    }

    /** True from level five. */
    public static boolean breaker(int level) {
        return clamp(level) >= 5;
    }

    /** True from level eight. */
    public static boolean twins(int level) {
        return clamp(level) >= 8;
    }

    private static int clamp(int level) {
        return Math.max(0, Math.min(MAX, level));
    }

    /**
     * Raises the tally and restarts the decay clock. Ignored while the tally is off and for creative or spectator players.
     * The first message (see {@link #SEEN}) is sent only once.
     */
    public static void add(ServerPlayer player, int amount) {
        if (amount <= 0 || !HellConfig.on(HellConfig.TALLY)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        CompoundTag tag = scenes(player);
        int before = level(player);
        int after = Math.min(MAX, before + amount);
        tag.m_128405_(LEVEL, after);
        tag.m_128356_(MARKED_DAY, day(player));
        UprisingSavedData.get(player.f_8924_).m_77762_();
        // At the cap the decay clock has already been restarted and saved, so another kill at MAX
        // delays decay without any message.
        if (after == before) return;
        // The shock grows with the gain, 3.0 per point: a sheep kill (+2) from zero gives 6.0.
        Mind.shock(player, 3.0 * (after - before));
        if (!tag.m_128471_(SEEN)) {
            tag.m_128379_(SEEN, true);
            player.m_213846_(Component.m_237115_("patch.hell.tally.first")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
        player.m_213846_(Component.m_237110_("patch.hell.tally.up", after)
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    /**
     * Lowers the tally, with a chat message unless {@code quiet}. Ignored while the tally is off.
     */
    public static void lower(ServerPlayer player, int amount, boolean quiet) {
        if (amount <= 0 || !HellConfig.on(HellConfig.TALLY)) return;
        CompoundTag tag = scenes(player);
        int before = level(player);
        int after = Math.max(0, before - amount);
        // Nothing is written or sent when already at zero. Unlike add, this leaves the decay clock
        // alone and does not exempt creative players.
        if (after == before) return;
        tag.m_128405_(LEVEL, after);
        UprisingSavedData.get(player.f_8924_).m_77762_();
        if (!quiet) {
            player.m_213846_(Component.m_237110_("patch.hell.tally.down", after)
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Sets the tally outright and restarts the decay clock. */
    public static void set(ServerPlayer player, int value) {
        // Unlike add and lower, this writes even while the tally is off.
        scenes(player).m_128405_(LEVEL, clamp(value));
        scenes(player).m_128356_(MARKED_DAY, day(player));
        UprisingSavedData.get(player.f_8924_).m_77762_();
    }

    /**
     * Schedules a bell for the player one second from now, bypassing the once-per-evening {@link #BELL_DAY} guard.
     * Returns false when the tally is zero.
     */
    public static boolean ringNow(ServerPlayer player) {
        int level = level(player);
        if (level <= 0) return false;
        // The entry is {tolls left, next tick, bearing 0-359}. Adding 20 ticks puts the first toll
        // one second out, and any pending bell for this player is replaced.
        TOLLS.computeIfAbsent(player.f_8924_, server -> new HashMap<>())
                .put(player.m_20148_(), new int[]{level, player.f_8924_.m_129921_() + 20,
                        player.m_217043_().m_188503_(360)});
        return true;
    }

    /**
     * Days left until the tally next decays by one, or -1 when there is no tally.
     */
    public static long daysToDecay(ServerPlayer player) {
        if (level(player) <= 0) return -1L;
        // With 2 decay days, a clock set on day 5 gives 1 on day 6. The floor of 0 covers an
        // overdue decay that the next throttled pass has not yet applied.
        return Math.max(0L, HellConfig.get(HellConfig.TALLY_DECAY_DAYS, 2)
                - (day(player) - scenes(player).m_128454_(MARKED_DAY)));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Without the phase check this would run twice a tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();
        Map<UUID, int[]> tolls = TOLLS.get(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Bells advance every tick for every player, ahead of the once-a-second throttle.
            if (tolls != null) toll(player, tolls, now);
            // Each player runs the checks below once a second, staggered by UUID hash. floorMod
            // keeps the remainder non-negative when the sum is negative.
            if (Math.floorMod(now + player.m_20148_().hashCode(), 20) != 0) continue;
            if (!HellConfig.on(HellConfig.TALLY)) continue;
            CompoundTag tag = scenes(player);
            int level = level(player);
            long day = day(player);
            // One point decays once the configured number of days has passed since the clock was last set.
            if (level > 0 && day - tag.m_128454_(MARKED_DAY) >= HellConfig.get(HellConfig.TALLY_DECAY_DAYS, 2)) {
                // The clock restarts here because lower never touches MARKED_DAY.
                tag.m_128356_(MARKED_DAY, day);
                lower(player, 1, false);
            }
            // The bell: at most once per evening, at dusk in the overworld, while the tally is above zero.
            long time = player.f_8924_.m_129783_().m_46468_() % 24000L;
            // level is the value read before this pass's decay, so a tally that just fell from 1
            // to 0 still rings once this evening.
            if (level <= 0 || !HellConfig.on(HellConfig.BELL)) continue;
            // BELL_DAY stores day + 1 because a missing tag reads as 0, and a plain day would make
            // day 0 look already rung. The dusk window is ticks 12000 to 12999.
            if (time < 12000L || time >= 13000L || tag.m_128454_(BELL_DAY) == day + 1L) continue;
            if (player.m_9236_().m_46472_() != Level.f_46428_) continue;
            if (!VeilDirector.eligible(player) || SleepParalysis.active(player)) continue;
            // The evening is marked only after every check passes, so a skipped check lets a later
            // pass in the same dusk hour try again.
            tag.m_128356_(BELL_DAY, day + 1L);
            // The first toll comes two seconds later. This replaces any pending bell, including
            // one from ringNow.
            TOLLS.computeIfAbsent(server, ignored -> new HashMap<>())
                    .put(player.m_20148_(), new int[]{level, now + 40, player.m_217043_().m_188503_(360)});
        }
    }

    /** Plays one toll when it is due and schedules the next; drops the bell once it is spent or the player is dead. */
    private static void toll(ServerPlayer player, Map<UUID, int[]> tolls, int now) {
        int[] state = tolls.get(player.m_20148_());
        if (state == null || now < state[1]) return;
        // A spent bell is removed on its next due tick, not right after the last toll.
        if (state[0] <= 0 || !player.m_6084_()) {
            tolls.remove(player.m_20148_());
            return;
        }
        // Ten blocks out along the rolled bearing and eight below.
        double angle = Math.toRadians(state[2]);
        // Bearing 0 places the sound along +x, and bearing 90 along +z.
        Vec3 where = player.m_20182_().m_82520_(Math.cos(angle) * 10.0, -8.0, Math.sin(angle) * 10.0);
        HorrorDirector.spatial(player, "buried_bell", where, 0.95F, 0.62F);
        state[0]--;
        // Tolls are 56 ticks apart: level 3 tolls at t, t+56 and t+112, and the entry is dropped
        // at t+168.
        state[1] = now + 56;
    }

    /**
     * Breeding cows lowers the tally by one, at most twice per day (counted in {@link #REDEEMED}).
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void calf(BabyEntitySpawnEvent event) {
        // Lowest priority lets other handlers cancel the birth first. Only parent A is checked for
        // being a cow.
        if (event.isCanceled() || !(event.getParentA() instanceof Cow)) return;
        // A player at zero returns before the daily count is touched, so breeding then uses up
        // neither redemption.
        if (!(event.getCausedByPlayer() instanceof ServerPlayer player) || level(player) <= 0) return;
        CompoundTag tag = scenes(player);
        long day = day(player);
        // Same day + 1 rule as BELL_DAY. A new day resets the count.
        if (tag.m_128454_(REDEEM_DAY) != day + 1L) {
            tag.m_128356_(REDEEM_DAY, day + 1L);
            tag.m_128405_(REDEEMED, 0);
        }
        if (tag.m_128451_(REDEEMED) >= 2) return;
        tag.m_128405_(REDEEMED, tag.m_128451_(REDEEMED) + 1);
        lower(player, 1, false);
    }

    /**
     * Killing an {@link InkSheepEntity} raises the tally by two; being killed by a {@link BlackVisitorEntity} lowers it by
     * two without a message.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (event.getEntity() instanceof InkSheepEntity) {
            if (event.getSource().m_7639_() instanceof ServerPlayer player) add(player, 2);
        } else if (event.getEntity() instanceof ServerPlayer player
                && event.getSource().m_7639_() instanceof BlackVisitorEntity) {
            lower(player, 2, true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A pending bell does not survive a relog.
        Map<UUID, int[]> tolls = TOLLS.get(event.getEntity().m_20194_());
        if (tolls != null) tolls.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Dropping the entry keeps the stopped server from being held by the map.
        TOLLS.remove(event.getServer());
    }
}
