/*
 * Runs sleep-paralysis sessions for server players, keeping at most one Session per player UUID in
 * an in-memory map. Each server tick, `tick` either rolls for a new session through `maybe` or
 * advances the open one, zeroing a reflected Player field through `hold` and ending the session on
 * leaving the bed, a dimension change or reaching the limit. `begin` records the session, saves
 * the day in the player's saved scene data and sends P_START to the client, whose reply arrives
 * through `answer`. Every ending goes through `end(ServerPlayer, End)`, and Forge event handlers
 * end sessions on logout or death and clear the map when the server stops.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Sleep paralysis. A sleeping player is held in bed for a limited time; the client reports whether
 * they escaped or were caught, and running out of time ends it as morning.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class SleepParalysis {
    /**
     * NIGHT holds the day number plus one for the night whose roll is already spent; LAST holds
     * the day the last session began. Both live in the player's scenes tag.
     */
    public static final String NIGHT = "patch_paralysis_night";
    public static final String LAST = "patch_paralysis_day";
    public static final int TARGET = 120;
    public static final int LIMIT = 1_500;
    public static final int FEAR_MAX = 90;

    public static final int P_START = 30;  // Packet id: paralysis begins.
    public static final int P_STOP  = 31;  // Packet id: paralysis ends; the value is an End ordinal.

    /** Answer codes reported by the client. */
    public static final int A_ESCAPED = 1;
    public static final int A_CAUGHT  = 2;

    /** How a session ended. */
    public enum End { ESCAPED, CAUGHT, MORNING, QUIET }

    /**
     * Persistent-data key that `login` reads once and then removes.
     */
    private static final String OLD_SPEED = "uprising_paralysis_speed";
    /**
     * Keyed by player UUID, so a player can have only one session; emptied when the server stops.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    /**
     * Looked up once when the class loads; it stays null if the lookup throws, and then `hold`
     * does nothing.
     */
    private static final Field SLEEP_TIMER = timerField();

    private SleepParalysis() {}

    private static Field timerField() {
        try { return ObfuscationReflectionHelper.findField(Player.class, "f_36110_"); }
        catch (RuntimeException e) { return null; }
    }

    public static boolean active(ServerPlayer p) { return ACTIVE.containsKey(p.m_20148_()); }

    /** Session progress in percent. */
    public static int progress(ServerPlayer p) {
        Session s = ACTIVE.get(p.m_20148_());
        // The session's tick count as a percentage of its limit, capped at 100. For example, 750
        // of 1500 ticks gives 50. The Math.max guard avoids dividing by zero.
        return s == null ? 0 : Math.min(100, s.ticks * 100 / Math.max(1, s.limit));
    }

    public static int fear(ServerPlayer p) { return 0; }
    public static void noteSleep(ServerPlayer p, BlockPos bed) {}
    public static void wake(ServerPlayer p) {}

    public static void cover(ServerPlayer p, boolean covered) {}

    /** A player that is already in an event cannot receive another one. */
    public static boolean can(ServerPlayer p) {
        // Every condition must hold. The player must be alive and outside the FleshPit dimension,
        // the difficulty must not be peaceful, no other director may be running for them, and no
        // RitualBossEntity may be within the 160-block search area around them.
        return p.m_6084_() && !p.m_5833_() && !p.m_7500_() && !p.m_20159_()
                && p.m_9236_().m_46472_() != FleshPit.KEY
                && p.m_284548_().m_46791_() != Difficulty.PEACEFUL
                && !HorrorDirector.protectedAt(p)
                && !BackupDirector.inside(p)
                && !BlackVisitorDirector.hunted(p)
                && !SewnDirector.active(p)
                && !FleshPit.active(p)
                && p.m_284548_().m_45976_(
                        RitualBossEntity.class,
                        p.m_20191_().m_82400_(160)).isEmpty();
    }

    /** Called every server tick for the player; ends the session once they leave the bed or time runs out. */
    public static void tick(ServerPlayer p) {
        Session s = ACTIVE.get(p.m_20148_());
        // Without a session, the tick is used only to try rolling one.
        if (s == null) { maybe(p); return; }
        // A session is bound to the dimension it began in; death, removal or a dimension change
        // all end it without effects.
        if (!p.m_6084_() || p.m_213877_() || p.m_9236_().m_46472_() != s.dimension) {
            end(p, End.QUIET);
            return;
        }
        if (!p.m_5803_()) {
            end(p, End.QUIET);
            return;
        }
        // The count goes up before the limit check, so a limit of 1500 ends the session on the
        // 1500th tick. The hint appears once, on tick 55.
        s.ticks++;
        hold(p);
        if (s.ticks == 55) {
            p.m_5661_(Component.m_237115_("patch.paralysis.hint")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        if (s.ticks >= s.limit) end(p, End.MORNING);
    }

    // ================================================================== TRIGGER
    // Rolled at most once per night, while the player has slept 60 to 99 ticks.
    private static void maybe(ServerPlayer p) {
        // The roll can happen only while the sleep timer is between 60 and 99, a 40-tick window.
        int timer = p.m_36318_();
        if (!p.m_5803_() || timer < 60 || timer >= 100 || !HellConfig.on(HellConfig.PARALYSIS) || !can(p)) return;
        CompoundTag n = scenes(p); long day = day(p);
        if (n.m_128454_(NIGHT) == day + 1) return;
        // The night is marked as used before the cooldown and chance checks, so a failed roll
        // still spends the whole night.
        n.m_128356_(NIGHT, day + 1); dirty(p);
        // Tag type 4 is a long. With PARALYSIS_DAYS at 2 and the last session on day 10, day 11
        // gives 1 < 2 and is skipped, while day 12 goes on to the roll.
        if (n.m_128425_(LAST, 4) && day - n.m_128454_(LAST) < HellConfig.get(HellConfig.PARALYSIS_DAYS, 2)) return;
        // The roll succeeds when a number from 0 to 99 is below the chance. A base of 20 at mind
        // stage 3 gives 35, so the chance is 35%.
        if (p.m_217043_().m_188503_(100) >= chance(HellConfig.get(HellConfig.PARALYSIS_CHANCE, 20), Mind.stage(p))) return;
        p.m_21257_().ifPresent(bed -> begin(p, bed));
    }

    public static boolean begin(ServerPlayer p, BlockPos bed) { return begin(p, bed, 0); }

    /** @param forcedLimit session length in ticks; 0 uses the config */
    public static boolean begin(ServerPlayer p, BlockPos bed, int forcedLimit) {
        // Refuses a second session for the same player, a dead or spectating player, and a null
        // bed.
        if (active(p) || !p.m_6084_() || p.m_5833_() || bed == null) return false;
        if (!p.m_5803_()) {
            // Not asleep yet: put the player into the head of the bed.
            BlockState st = p.m_9236_().m_8055_(bed);
            if (!(st.m_60734_() instanceof BedBlock)) return false;
            // If the given block is the foot of the bed, it steps one block in the bed's facing
            // direction to reach the head.
            if (st.m_61143_(BedBlock.f_49440_) != BedPart.HEAD) bed = bed.m_121945_(st.m_61143_(BedBlock.f_54117_));
            if (p.m_20159_()) p.m_8127_();
            p.m_5802_(bed);
            p.m_284548_().m_8878_();
        }
        Session s = new Session();
        // The recorded sleeping position is preferred over the argument. The config length is
        // converted from seconds to ticks with a floor of 400: 75 s gives 1500, and 10 s gives
        // 200, which is raised to 400.
        s.bed = p.m_21257_().orElse(bed).m_7949_(); s.dimension = p.m_9236_().m_46472_(); s.limit = forcedLimit > 0 ? forcedLimit : Math.max(400, HellConfig.get(HellConfig.PARALYSIS_SECONDS, 75) * 20);
        ACTIVE.put(p.m_20148_(), s);
        // The field is zeroed at the start, before the first tick runs.
        hold(p);
        // The day is saved so the interval between sessions survives relogs.
        scenes(p).m_128356_(LAST, day(p)); dirty(p);
        HorrorDirector.clearPersonal(p);
        // The client receives the limit and the packed bed position.
        HellNetwork.send(p, new HellPacket(P_START, s.limit, s.bed.m_121878_(), ""));
        p.m_5661_(Component.m_237115_("patch.paralysis.begin").m_130940_(ChatFormatting.GRAY), true);
        if (HellConfig.on(HellConfig.PARALYSIS_PULL)) FleshPit.pull(p);
        return true;
    }

    /** The client's answer; ignored if it arrives too early in the session. */
    public static void answer(ServerPlayer p, int code) {
        Session s = ACTIVE.get(p.m_20148_());
        if (s == null) return;
        // Escape counts only from tick 100 and caught only from tick 40. Earlier answers and
        // unknown codes are dropped, and the session goes on.
        if (code == A_ESCAPED && s.ticks >= 100) {
            end(p, End.ESCAPED);
        } else if (code == A_CAUGHT && s.ticks >= 40) {
            end(p, End.CAUGHT);
        }
    }

    /**
     * The boolean form maps false to QUIET, not CAUGHT, so it never applies the caught penalties.
     */
    public static void end(ServerPlayer p, boolean escaped) {
        end(p, escaped ? End.ESCAPED : End.QUIET);
    }

    public static void end(ServerPlayer p, End how) {
        // The session is removed first, so later calls (such as death followed by logout) return
        // here without sending a second stop packet.
        Session s = ACTIVE.remove(p.m_20148_());
        if (s == null) return;
        // The stop packet, the FleshPit release and Pace.hold happen even for a dead player; only
        // the outcome effects below need the player alive.
        HellNetwork.send(p, new HellPacket(P_STOP, how.ordinal()));
        FleshPit.releaseBy(p);
        Pace.hold(p, 90);
        if (!p.m_6084_()) return;
        switch (how) {
            case ESCAPED -> {
                p.m_5661_(Component.m_237115_("patch.paralysis.done").m_130940_(ChatFormatting.GRAY), true);
                PatchAdvancements.award(p, "paralysis");
            }
            case CAUGHT -> {
                wakeUp(p);
                Mind.shock(p, 12);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 0, false, false));   // 30s
                p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, false));
                p.m_36399_(6.0f);
                p.m_5661_(Component.m_237115_("patch.paralysis.caught").m_130940_(ChatFormatting.DARK_RED), true);
            }
            case MORNING -> {
                // Alone in singleplayer, the night is skipped to the next morning.
                if (p.f_8924_.m_129792_() && p.f_8924_.m_7416_() <= 1) {
                    ServerLevel w = p.f_8924_.m_129783_();
                    long t = w.m_46468_();
                    // This only runs at or past the midpoint of a 24000-tick day, and it moves
                    // time to the next whole day. At t = 40000 the remainder is 16000, so time
                    // becomes 48000. At t = 30000 the remainder is 6000, and nothing changes.
                    if (t % 24000L >= 12000L) w.m_8615_(t + 24000L - t % 24000L);
                }
                wakeUp(p);
                Mind.shock(p, 8);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 0, false, false));   // 20s
                p.m_5661_(Component.m_237115_("patch.paralysis.fail").m_130940_(ChatFormatting.GRAY), true);
            }
            default -> {} // no effect
        }
    }

    /**
     * Wakes the player only if they are still sleeping, so ending a session after they have left
     * the bed does not call it again.
     */
    private static void wakeUp(ServerPlayer p) { if (p.m_5803_()) p.m_6145_(true, true); }

    public static void hold(ServerPlayer p) {
        // With no field, holding is skipped. Access errors are swallowed, so the session keeps
        // counting.
        if (SLEEP_TIMER == null) return;
        try { SLEEP_TIMER.setInt(p, 0); } catch (IllegalAccessException | RuntimeException ignored) {}
    }

    /**
     * The whole-day number, taken from the level time divided by 24000.
     */
    private static long day(ServerPlayer p) { return p.m_9236_().m_46468_() / 24_000L; }
    /**
     * Each call fetches the per-player entry from the server's saved data; `dirty` must follow any
     * write so the change is saved.
     */
    private static CompoundTag scenes(ServerPlayer p) { return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes; }
    private static void dirty(ServerPlayer p) { UprisingSavedData.get(p.f_8924_).m_77762_(); }

    // ================================================================== events

    /** A player in a session may stay in bed at any time of day. */
    @SubscribeEvent
    public static void sleepingTime(SleepingTimeCheckEvent e) {
        // Lets a player in a session stay in bed whatever the time of day; other players are left
        // to the default check.
        if (e.getEntity() instanceof ServerPlayer p && active(p)) e.setResult(Event.Result.ALLOW);
    }

    // Restores a base movement speed saved under the old key, then drops the key.
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Skipped while a session is active.
        if (!(e.getEntity() instanceof ServerPlayer p) || active(p)) return;
        CompoundTag data = Keepsakes.persistent(p);
        // Tag type 6 is a double. A saved value that is not finite or not positive is replaced
        // with 0.1.
        if (data.m_128425_(OLD_SPEED, 6)) {
            AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
            double saved = data.m_128459_(OLD_SPEED);
            if (speed != null) speed.m_22100_(Double.isFinite(saved) && saved > 0 ? saved : 0.1);
            data.m_128473_(OLD_SPEED);
            // The pose is reset only when the player is not sleeping.
            if (!p.m_5803_()) p.m_20124_(Pose.STANDING);
        }
    }

    // Logging out or dying ends the session quietly.
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) end(p, End.QUIET);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) end(p, End.QUIET);
    }

    /**
     * Clearing sends no stop packets and applies no end effects.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); }

    /** Roll chance in percent: the base plus 5 per mind stage, clamped to 0..100. */
    public static int chance(int base, int mindStage) { return Mth.m_14045_(base + 5 * Math.max(0, mindStage), 0, 100); }

    private static final class Session {
        /**
         * Placeholder defaults that `begin` always overwrites.
         */
        BlockPos bed = BlockPos.f_121853_;
        ResourceKey<Level> dimension = Level.f_46428_;
        int ticks;
        /**
         * LIMIT is only the default; `begin` replaces it with a forced or configured length.
         */
        int limit = LIMIT;
    }
}
