/*
 * Decides when a Sewn appears for a player, and turns what players do into noise that living Sewn
 * can hear. The server tick handler gives each player a fixed slot out of 20 ticks. Once a second
 * it runs maybeStart, which first seeds a random first-appearance time in the player's saved
 * scenes tag. Later, when that time is due, the player is in the dark and the pace allows, it
 * rolls to call start. start finds a floor behind the player with spot, spawns and registers the
 * Sewn, and pushes the schedule and the shared event gate forward. The Forge handlers and the
 * movement sampling kept in STEPS pass noise or lure a radius for each kind of action.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pace, scheduling, and the events that let the player make noise (or draw the Sewn).
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class SewnDirector {
    // ─── noise radii the embodied thing can hear, by what the player does ───
    public static final double CHAT = 48.0;
    /**
     * These radii are passed unchanged to noise: the tick handler picks SPRINT, SWIM or WALK from
     * sampled movement, and each event handler below picks its own.
     */
    public static final double SPRINT = 16.0;
    public static final double BREAK = 14.0;
    public static final double DOOR = 14.0;
    public static final double PLACE = 12.0;
    public static final double CONTAINER = 12.0;
    public static final double HURT = 12.0;
    public static final double EAT = 10.0;
    public static final double ATTACK = 10.0;
    public static final double JUMP = 9.0;
    public static final double SWIM = 9.0;
    public static final double WALK = 7.0;

    /** Radius around where a player's projectile lands. */
    public static final double LURE = 22.0;

    /**
     * NEXT holds the value of the player's seconds counter at which the next automatic appearance
     * is due; MET counts Sewn that actually spawned, forced ones included.
     */
    private static final String NEXT = "hell_sewn_next";
    private static final String MET = "hell_sewn_met";

    /** Last sampled position per ticking player, for movement-noise detection. */
    private static final Map<UUID, Vec3> STEPS = new HashMap<>();

    private SewnDirector() {
    }

    public static boolean active(ServerPlayer player) {
        return SewnEntity.owned(player) != null;
    }

    /** Every Sewn in the player's level may hear the noise; returns whether the player's own Sewn did. */
    public static boolean noise(ServerPlayer player, Vec3 at, double radius) {
        // hear runs before the own test, so every Sewn in the level gets the noise; only an owned
        // Sewn that reports hearing it makes the result true.
        boolean ownHeard = false;
        for (SewnEntity sewn : SewnEntity.live()) {
            if (sewn.m_9236_() != player.m_9236_()) {
                continue;
            }
            boolean own = sewn.belongs(player.m_20148_());
            if (sewn.hear(at, radius, own) && own) {
                ownHeard = true;
            }
        }
        return ownHeard;
    }

    /** A noise that belongs to no Sewn's owner, heard by every Sewn in the level. */
    public static void lure(Level level, Vec3 at, double radius) {
        // Every Sewn gets own=false here, including one owned by whoever fired the shot.
        for (SewnEntity sewn : SewnEntity.live()) {
            if (sewn.m_9236_() == level) {
                sewn.hear(at, radius, false);
            }
        }
    }

    private static boolean dark(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();
        // Not dark if the chunk is not loaded or the light level at the feet is above 7.
        if (!level.m_46805_(pos) || level.m_46803_(pos) > 7) {
            return false;
        }
        // Under open sky it counts only at night; with no sky view it needs Y below 50. For
        // example, a cave at Y 40 with light 5 counts at noon, but one at Y 64 never does.
        boolean sky = level.m_45527_(pos.m_7494_());
        return sky ? level.m_46462_() : pos.m_123342_() < 50; // dark sky OR deep underground
    }

    /** Whether the Sewn may stalk this player at all. */
    public static boolean canStart(ServerPlayer player) {
        // Every check must pass: overworld only, no creative or spectator, not peaceful, no other
        // encounter system busy, and no Sewn already owned.
        return HellConfig.on(HellConfig.SEWN)
                && player.m_6084_()
                && !player.m_7500_()
                && !player.m_5833_()
                && player.m_284548_().m_46791_() != Difficulty.PEACEFUL
                && player.m_9236_().m_46472_() == Level.f_46428_
                && VeilDirector.eligible(player)
                && !HorrorDirector.protectedAt(player)
                && EncounterDirector.available(player)
                && !EncounterDirector.active(player)
                && !BlackVisitorDirector.hunted(player)
                && !SleepParalysis.active(player)
                && !FleshPit.active(player)
                && !active(player);
    }

    /** Schedules the first appearance, then starts one at random once it is due and the player is in the dark. */
    private static void maybeStart(ServerPlayer player) {
        if (!canStart(player) || !Pace.ready(player) || !dark(player)) {
            return;
        }
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        CompoundTag scenes = data.scenes;
        long now = data.seconds;
        int cooldown = HellConfig.get(HellConfig.SEWN_SECONDS, 1500);
        // The first eligible call only seeds the schedule: now + cooldown/2 + random below
        // cooldown/2. With the default 1500 that is 750 to 1499 seconds ahead. Math.max keeps the
        // random bound at least 1 if the cooldown is set to 0 or 1.
        if (!scenes.m_128441_(NEXT)) {
            scenes.m_128356_(NEXT, now + cooldown / 2 + player.m_217043_().m_188503_(Math.max(1, cooldown / 2)));
            UprisingSavedData.get(player.f_8924_).m_77762_();
            return;
        }
        // Also waits for the shared nextEvent gate that other events push forward.
        if (now < scenes.m_128454_(NEXT) || now < data.nextEvent) {
            return;
        }
        // maybeStart runs once every 20 ticks per player, so after the time is due a start comes
        // on average after about 45 such calls. If start fails, for example with no spot, NEXT
        // stays as it was and the next call tries again.
        if (player.m_217043_().m_188503_(45) != 0) {
            return; // checked about once a second
        }
        start(player, false);
    }

    /** Whether an automatic appearance is due here and now; while it is, the Veil leaves the shared event slot to it. */
    public static boolean due(ServerPlayer player) {
        // Same gates as maybeStart, without the random roll and without seeding, so it stays false
        // until NEXT exists.
        if (!canStart(player) || !Pace.ready(player) || !dark(player)) {
            return false;
        }
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        return data.scenes.m_128441_(NEXT) && data.seconds >= data.scenes.m_128454_(NEXT) && data.seconds >= data.nextEvent;
    }

    /** Summon a Sewn. {@code forced} skips the eligibility checks and leaves the schedule alone. */
    public static boolean start(ServerPlayer player, boolean forced) {
        if (!forced && !canStart(player)) {
            return false;
        }
        // A forced start skips canStart but still refuses a second Sewn for the same owner.
        if (forced && active(player)) {
            return false;
        }
        Vec3 spot = spot(player);
        if (spot == null) {
            return false;
        }
        // Creating the entity can return null, and then nothing is scheduled or counted.
        SewnEntity sewn = HellContent.SEWN.get().m_20615_(player.m_284548_());
        if (sewn == null) {
            return false;
        }
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        CompoundTag scenes = data.scenes;
        // The last argument is true only while fewer than two meetings have been counted.
        sewn.setup(player, spot, 2400, scenes.m_128451_(MET) < 2);
        if (!player.m_284548_().m_7967_(sewn)) {
            // The spawn was refused: nothing is counted or rescheduled.
            return false;
        }
        // Registered only after the level accepted the spawn.
        PresenceIndex.add(sewn, player.m_20148_());

        // MET is raised for forced starts too, so test summons also move past the
        // first-two-meetings flag.
        scenes.m_128405_(MET, scenes.m_128451_(MET) + 1);
        if (!forced) {
            int cooldown = HellConfig.get(HellConfig.SEWN_SECONDS, 1500);
            // Reschedule: now + cooldown + random below cooldown/2. With the default 1500 that is
            // 1500 to 2249 seconds ahead.
            scenes.m_128356_(NEXT, data.seconds + cooldown
                    + player.m_217043_().m_188503_(Math.max(1, cooldown / 2)));
            // Keep other events away for a while.
            data.nextEvent = Math.max(data.nextEvent, data.seconds + 120);
            Pace.hold(player, 120);
        }
        // Marks the saved data dirty so the MET and NEXT changes are written out.
        UprisingSavedData.get(player.f_8924_).m_77762_();
        player.m_5661_(
                Component.m_237115_("patch.hell.sewn.intro").m_130940_(ChatFormatting.DARK_GRAY), true);
        Mind.shock(player, 6.0);
        HorrorDirector.sound(player, "whisper", 0.45F, 0.7F);
        HorrorDirector.spatial(player, "sewn_click", spot.m_82520_(0, 1.8, 0), 1.0F, 0.85F);
        return true;
    }

    /**
     * Looks for a dry, dim floor with room to stand behind the player, from the farthest ring to the
     * nearest.
     */
    private static Vec3 spot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Only the horizontal facing counts; if the player looks straight up or down, +Z is used
        // instead.
        Vec3 fwd = player.m_20154_().m_82542_(1, 0, 1);
        if (fwd.m_82556_() < 0.01) {
            fwd = new Vec3(0, 0, 1);
        }
        fwd = fwd.m_82541_();
        // Rings are tried farthest first and the first valid block wins, so a 22-block spot beats
        // any 16-block one.
        for (int distance : new int[] {22, 19, 16}) {
            for (int i = 0; i < 10; i++) {
                // i from 0 to 9 sweeps the angle from about PI-0.99 to PI+0.99 radians, from one
                // edge of the fan across directly behind to the other edge.
                double angle = Math.PI + (i - 4.5) * 0.22; // behind first, fanned
                // (cos, sin) is fwd rotated by angle. For fwd (0,0,1) and angle PI it gives
                // (0,-1), directly behind.
                double cos = fwd.f_82479_ * Math.cos(angle) - fwd.f_82481_ * Math.sin(angle);
                double sin = fwd.f_82479_ * Math.sin(angle) + fwd.f_82481_ * Math.cos(angle);
                BlockPos base = BlockPos.m_274561_(player.m_20185_() + cos * distance, player.m_20186_(), player.m_20189_() + sin * distance);
                // From five blocks above the player's height down to six below.
                for (int dy = 5; dy >= -6; dy--) {
                    BlockPos feet = base.m_7918_(0, dy, 0);
                    // The feet must be inside build height, with the feet and floor chunks loaded,
                    // a floor whose top face is sturdy, and no fluid at feet or head.
                    if (!level.m_151570_(feet)
                            && level.m_46805_(feet)
                            && level.m_46805_(feet.m_7495_())
                            && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)
                            && level.m_6425_(feet).m_76178_()
                            && level.m_6425_(feet.m_7494_()).m_76178_()) {
                        Vec3 vec = Vec3.m_82539_(feet);
                        // A 0.6-wide, 2.1-tall box starting just above the floor must be free of
                        // collisions, and the feet block's light must be at most 8. The returned
                        // point is the bottom centre of the feet block.
                        AABB box = new AABB(vec.f_82479_ - 0.3, vec.f_82480_ + 0.01, vec.f_82481_ - 0.3, vec.f_82479_ + 0.3, vec.f_82480_ + 2.1, vec.f_82481_ + 0.3);
                        if (level.m_45772_(box) && level.m_46803_(feet) <= 8) {
                            return vec;
                        }
                    }
                }
            }
        }
        // Null only after all 3 rings × 10 angles × 12 heights, 360 candidates, have failed.
        return null;
    }

    /** Brings the next automatic appearance forward to at most this many seconds from now. */
    public static void soon(ServerPlayer player, int secondsFromNow) {
        // Only moves NEXT earlier, or seeds it; a negative request is clamped to now.
        CompoundTag scenes = UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
        long at = UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).seconds + Math.max(0, secondsFromNow);
        if (!scenes.m_128441_(NEXT) || scenes.m_128454_(NEXT) > at) {
            scenes.m_128356_(NEXT, at);
        }
        UprisingSavedData.get(player.f_8924_).m_77762_();
    }

    /**
     * -1 means no appearance has been scheduled yet; 0 means it is already due.
     */
    public static long secondsToNext(ServerPlayer player) {
        CompoundTag scenes = UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
        return scenes.m_128441_(NEXT)
                ? Math.max(0, scenes.m_128454_(NEXT) - UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).seconds)
                : -1;
    }

    public static int met(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes.m_128451_(MET);
    }

    /** Whether the player stands somewhere dark enough for the Sewn. */
    public static boolean darkHere(ServerPlayer player) {
        return dark(player);
    }

    /** Removes every Sewn owned by this player. */
    public static void stop(ServerPlayer player) {
        // Asks again after each removal, so several Sewn sharing the owner are all removed.
        SewnEntity sewn = SewnEntity.owned(player);
        while (sewn != null) {
            sewn.m_146870_();
            sewn = SewnEntity.owned(player);
        }
    }

    // ─── lifecycle ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the body runs once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        int tick = server.m_129921_();
        boolean any = !SewnEntity.none();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // floorMod keeps negative hash codes in 0..19, so each player is checked once a second
            // at a fixed offset that spreads players over ticks.
            int slot = Math.floorMod(player.m_20148_().hashCode(), 20);
            if (tick % 20 == slot) {
                maybeStart(player);
            }
            // Movement is sampled every 10 ticks, only while some Sewn exists. After a gap the
            // first sample just records the position.
            if (!any || tick % 10 != slot % 10) {
                continue;
            }
            Vec3 previous = STEPS.put(player.m_20148_(), player.m_20182_());
            // The position is still recorded for creative and spectator players, so leaving those
            // modes does not count as one big step.
            if (previous == null || player.m_7500_() || player.m_5833_()) {
                continue;
            }
            // Horizontal distance only, so falling or climbing makes no step noise. A moved value
            // of 0.5 over 10 ticks is about one block per second.
            double moved = Math.sqrt((player.m_20185_() - previous.f_82479_) * (player.m_20185_() - previous.f_82479_)
                    + (player.m_20189_() - previous.f_82481_) * (player.m_20189_() - previous.f_82481_));
            // Sprinting wins over swimming, and swimming over walking. Crouching walkers and
            // airborne players make no movement noise.
            if (player.m_20142_() && moved > 0.5) {
                noise(player, player.m_20182_(), SPRINT);
            } else if (player.m_20069_() && moved > 0.4) {
                noise(player, player.m_20182_(), SWIM);
            } else if (!player.m_6144_() && player.m_20096_() && moved > 0.45) {
                noise(player, player.m_20182_(), WALK);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void chat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Chat counts only while the config toggle is on; the warning goes to the speaker only
        // when their own Sewn heard it.
        if (SewnEntity.none() || !HellConfig.on(HellConfig.SEWN_HEARS_CHAT)) {
            return;
        }
        if (noise(player, player.m_20182_(), CHAT)) {
            player.m_5661_(
                    Component.m_237115_("patch.hell.sewn.chat").m_130940_(ChatFormatting.DARK_RED), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broken(BlockEvent.BreakEvent event) {
        // At lowest priority, a break that another handler cancelled makes no noise.
        if (event.isCanceled() || SewnEntity.none() || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        noise(player, Vec3.m_82512_(event.getPos()), BREAK);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || SewnEntity.none() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        noise(player, Vec3.m_82512_(event.getPos()), PLACE);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void used(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event counts, so one click makes one noise.
        if (event.isCanceled() || SewnEntity.none() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = player.m_9236_().m_8055_(event.getPos());
        // Doors, trapdoors and fence gates use DOOR, other blocks with a block entity use
        // CONTAINER, buttons and levers use 10, and anything else gives 0, which makes no noise.
        double radius = state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof TrapDoorBlock
                || state.m_60734_() instanceof FenceGateBlock ? DOOR
                : state.m_155947_() ? CONTAINER
                : state.m_60734_() instanceof ButtonBlock || state.m_60734_() instanceof LeverBlock ? 10.0 : 0.0;
        if (radius > 0) {
            noise(player, Vec3.m_82512_(event.getPos()), radius);
        }
    }

    @SubscribeEvent
    public static void ate(LivingEntityUseItemEvent.Finish event) {
        // Only edible items count; other finished item uses are silent.
        if (!SewnEntity.none() && event.getEntity() instanceof ServerPlayer player && event.getItem().m_41614_()) {
            noise(player, player.m_20182_(), EAT);
        }
    }

    @SubscribeEvent
    public static void jumped(LivingEvent.LivingJumpEvent event) {
        // A jump while crouching makes no noise.
        if (!SewnEntity.none() && event.getEntity() instanceof ServerPlayer player && !player.m_6144_()) {
            noise(player, player.m_20182_(), JUMP);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        // Zero or negative damage is ignored.
        if (event.isCanceled() || SewnEntity.none() || !(event.getEntity() instanceof ServerPlayer player)
                || event.getAmount() <= 0) {
            return;
        }
        // Damage dealt by a Sewn itself makes no noise.
        if (event.getSource().m_7639_() instanceof SewnEntity) {
            return;
        }
        noise(player, player.m_20182_(), HURT);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attacked(AttackEntityEvent event) {
        if (event.isCanceled() || SewnEntity.none() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        noise(player, player.m_20182_(), ATTACK);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void impact(ProjectileImpactEvent event) {
        // Skipped on the client, since a Sewn reacts on the server side.
        if (SewnEntity.none() || event.getProjectile().m_9236_().f_46443_) {
            return;
        }
        // Shots from mobs, dispensers or ownerless projectiles are ignored.
        if (!(event.getProjectile().m_19749_() instanceof Player)) {
            return; // only shots by players count
        }
        // The lure is centred on the impact point, not on the shooter.
        lure(event.getProjectile().m_9236_(), event.getRayTraceResult().m_82450_(), LURE);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropping the step sample means a returning player starts with a fresh position
            // instead of a stale one.
            stop(player);
            STEPS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The Sewn spawns only in the overworld, so it is removed when its owner leaves, and
            // the step sample is dropped with it.
            stop(player);
            STEPS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Clears the Sewn registry and all step samples so nothing carries over into the next
        // server start in the same process.
        SewnEntity.forgetAll();
        STEPS.clear();
    }
}
