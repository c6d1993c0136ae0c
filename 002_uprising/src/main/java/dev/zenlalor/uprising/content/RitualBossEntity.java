/*
 * Runs a staged boss encounter on the server and mirrors its progress to clients through five
 * synced integers. Stage 0 is an intro timeline that spawns four limbs. Stage 1 cycles telegraphed
 * attacks through unbroken limbs at players picked in rotation, until all four bits of mask are
 * set. Stage 2 plays a long ending with movement, captions, skip voting and a reward drop. Stage 3
 * shows credits and removes the entity once no participant is still waiting. Participant, credit
 * and victor sets are keyed by UUID, and most of them are persisted with the stage fields. Weather
 * is overridden after a deceptiveOpening delay and restored on ending, on abort, or on removal for
 * any reason other than a chunk unload.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.RitualCaptionPacket;
import dev.zenlalor.uprising.network.RitualCreditsPacket;
import dev.zenlalor.uprising.network.RitualSkipStatusPacket;
import dev.zenlalor.uprising.network.SpatialSoundPacket;
import dev.zenlalor.uprising.presentation.ColossusMotion;
import dev.zenlalor.uprising.presentation.RitualFinaleMath;
import dev.zenlalor.uprising.presentation.RitualSoundLayers;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server state lives in the plain fields. Clients read only the synced accessors and the client*
 * caches, which exist only to smooth the synced values between updates.
 */
public final class RitualBossEntity extends PathfinderMob {
    /**
     * Holds the stage number, from 0 to 3. It is written on each transition and again on each
     * active step of stages 0 to 2.
     */
    private static final EntityDataAccessor<Integer> STAGE =
        SynchedEntityData.m_135353_(RitualBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The server writes this every fifth step, at transitions and through every prelude step, so
     * clients see coarse values that clock() smooths out.
     */
    private static final EntityDataAccessor<Integer> CLOCK =
        SynchedEntityData.m_135353_(RitualBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Values set in this file are 0 to 4. Limb spawns use 2, attacks alternate between 1 and 2,
     * broken limbs and the finale use 3, and impacts use 4.
     */
    private static final EntityDataAccessor<Integer> GESTURE =
        SynchedEntityData.m_135353_(RitualBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Like CLOCK, this is refreshed only every fifth step and whenever gesture(kind) resets it to
     * 0.
     */
    private static final EntityDataAccessor<Integer> GESTURE_AGE =
        SynchedEntityData.m_135353_(RitualBossEntity.class, EntityDataSerializers.f_135028_);
    // Packed as slot | windup << 2, or -1 when no attack is running.
    private static final EntityDataAccessor<Integer> ATTACK =
        SynchedEntityData.m_135353_(RitualBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Players who count for targeting, credits and victory. bind, discover (stages 0 and 1 only)
     * and loading add to it. Nothing in this file removes an entry except the clear at load.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Players who have dismissed their credits through continueAfterCredits. It is persisted, so a
     * reload cannot show them credits again.
     */
    private final Set<UUID> completed = new HashSet<>();
    /**
     * Players currently shown credits and held by RitualCreditsGuard. It is not persisted and is
     * rebuilt from the credits resend after a load.
     */
    private final Set<UUID> pendingCredits = new HashSet<>();
    /**
     * Participants marked away. available() rejects them until participantReturned is called from
     * the same level. It is not persisted.
     */
    private final Set<UUID> departed = new HashSet<>();
    /**
     * Filled once by startEnding. It is written into the reward item so that item records who was
     * present at the victory.
     */
    private final Set<UUID> victors = new HashSet<>();
    /**
     * Cursor for the round-robin in nextCombatTarget. It may name a player who is no longer
     * eligible, and the ordered lookup still works in that case.
     */
    private UUID lastTarget;
    /**
     * Count of eligible players when stage 1 begins. Loading clamps it to at least 1.
     */
    private int cohortSize = 1;
    private final Set<UUID> skipVotes = new HashSet<>();
    /**
     * The client* fields are used only on the logical client. They remember the last synced value
     * and the game time it arrived, for extrapolation.
     */
    private long clientClockAt;
    private long clientGestureAt;
    private int clientClockValue = -1;
    private int clientGestureValue = -1;
    private int clientStageValue = -1;
    private int clientGestureKind = -1;

    /**
     * Can become null when the owner departs. leader() then promotes another participant.
     */
    private UUID owner;
    /**
     * UUIDs of the four limbs by slot. They are resolved lazily through limb(i), because the
     * entities may not be loaded.
     */
    private final UUID[] limbs = new UUID[4];
    /**
     * Bit i is set once slot i has broken. A value of 15 means all four are broken, which triggers
     * the ending.
     */
    private int mask;
    private int stage;
    /**
     * Counts steps within the current stage and goes back to 0 at each transition. It is negative
     * only during a deceptiveOpening prelude.
     */
    private int clock;
    /**
     * A value of -1 means no attack is running. Otherwise it is the slot of the limb that is
     * attacking.
     */
    private int attackSlot = -1;
    private int attackAge;
    /**
     * Steps to wait before the next attack may be chosen. broken() and loading set it to fixed
     * values, and attacks set it from RitualCombat.recovery.
     */
    private int cooldown = 40;
    private int turn;
    /**
     * Consecutive steps with no leader. At 201 the encounter aborts.
     */
    private int absent;
    /**
     * Consecutive steps in which an unbroken slot had no resolvable limb. At 101 the encounter
     * aborts.
     */
    private int limbMissing;
    private final Vec3[] homes = new Vec3[4];
    private Vec3 center = Vec3.f_82478_;
    /**
     * Target position captured once when an attack starts. The swing aims at where the player
     * stood then, not where they move afterwards.
     */
    private Vec3 lock = Vec3.f_82478_;
    /**
     * Leader position captured at the start of stage 2. The ending glide moves the body toward it.
     */
    private Vec3 approach = Vec3.f_82478_;
    private boolean reward;
    private boolean creditsSent;
    private int gestureAge;
    private float turnSpeed;
    /**
     * Steps left before the storm begins. While it is positive, the rest of the stepping logic is
     * skipped.
     */
    private int prelude;
    /**
     * True only between storm() and restoreStorm(). It guards the restore so the saved weather is
     * written back at most once per storm.
     */
    private boolean stormOwned;
    private boolean oldRain;
    private boolean oldThunder;
    private int oldClearTime;
    private int oldRainTime;
    private int oldThunderTime;
    /**
     * Windup length of the current attack. It is packed into ATTACK for clients and sets every
     * later phase boundary of the swing.
     */
    private int attackWind = 72;
    /**
     * The previous attack slot. It is avoided on the next pick when another unbroken slot exists.
     */
    private int lastSlot = -1;
    private final RitualDestruction destruction = new RitualDestruction();
    /**
     * Players already hit by the current attack. It is cleared when a new attack starts, so each
     * player is hit at most once per swing.
     */
    private final Set<UUID> hitThisAttack = new HashSet<>();

    public RitualBossEntity(EntityType<? extends RitualBossEntity> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 80.0).m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * ATTACK starts at -1, so attackLimb() reports no attack until the server packs a real value.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(STAGE, 0);
        f_19804_.m_135372_(CLOCK, 0);
        f_19804_.m_135372_(GESTURE, 0);
        f_19804_.m_135372_(GESTURE_AGE, 0);
        f_19804_.m_135372_(ATTACK, -1);
    }

    public int stage() { return f_19804_.m_135370_(STAGE); }
    /**
     * Raw synced value without the client-side extrapolation that clock() applies.
     */
    public int syncedClock() { return f_19804_.m_135370_(CLOCK); }

    // On the client, extrapolates the synced clock by up to 5 ticks between updates.
    public int clock() {
        if (!m_9236_().f_46443_) return clock;
        int value = f_19804_.m_135370_(CLOCK);
        // The anchor also resets on a stage change, because transitions set the clock to 0 and a
        // repeated synced value would otherwise keep the old anchor.
        if (value != clientClockValue || clientStageValue != stage()) {
            clientClockValue = value;
            clientStageValue = stage();
            clientClockAt = m_9236_().m_46467_();
        }
        // For example, if 40 arrived at game time 1000, the result is 43 at time 1003. At time
        // 1010 the lead is capped at 5, giving 45.
        return value + (int) Math.max(0L, Math.min(5L, m_9236_().m_46467_() - clientClockAt));
    }
    public int gesture() { return f_19804_.m_135370_(GESTURE); }

    public int attackLimb() {
        // Unpacks the slot from the low two bits. For example, slot 2 with windup 72 is packed as
        // 2 | 288 = 290, and 290 & 3 = 2.
        int v = f_19804_.m_135370_(ATTACK); return v < 0 ? -1 : (v & 3);
    }

    public int attackWindup() {
        // Unpacks the windup from the bits above the slot, so 290 >> 2 = 72. When no attack is
        // running it reports 64.
        int v = f_19804_.m_135370_(ATTACK); return v < 0 ? 64 : (v >> 2);
    }

    /**
     * Same extrapolation as clock(). The anchor resets when the synced age or the gesture kind
     * changes, so a new gesture restarting at age 0 is picked up.
     */
    public int gestureAge() {
        if (!m_9236_().f_46443_) return gestureAge;
        int v = f_19804_.m_135370_(GESTURE_AGE);
        if (v != clientGestureValue || clientGestureKind != gesture()) {
            clientGestureValue = v;
            clientGestureKind = gesture();
            clientGestureAt = m_9236_().m_46467_();
        }
        return v + (int) Math.max(0L, Math.min(5L, m_9236_().m_46467_() - clientGestureAt));
    }

    /**
     * Sets the kind and resets both the server age and the synced age, so clients restart the
     * animation from 0 at once.
     */
    private void gesture(int kind) {
        f_19804_.m_135381_(GESTURE, kind);
        gestureAge = 0;
        f_19804_.m_135381_(GESTURE_AGE, 0);
    }

    /**
     * Returns false when there is no owner, because a null id never matches.
     */
    public boolean belongs(UUID id) { return id != null && id.equals(owner); }
    public Vec3 center() { return center; }

    /**
     * Fixes the arena center at the boss's current position and precomputes the four limb homes
     * from it.
     */
    public void bind(ServerPlayer p) {
        owner = p.m_20148_();
        participants.add(owner);
        center = m_20182_();
        for (int i = 0; i < 4; i++) homes[i] = RitualTerrain.home(world(), center, i);
    }
    public boolean participant(UUID id) { return id != null && participants.contains(id); }
    public int participantCount() { return participants.size(); }
    public UUID controller() { return owner; }
    public UUID lastAttackTarget() { return lastTarget; }
    public int pendingCreditCount() { return pendingCredits.size(); }

    /**
     * The squared-distance limit 12,544 is 112 squared, measured from the arena center rather than
     * from the boss. Departed participants fail this check until they return.
     */
    private boolean available(ServerPlayer p) {
        return p != null && !p.m_213877_() && p.m_6084_() && !p.m_5833_()
            && p.m_9236_() == m_9236_() && !departed.contains(p.m_20148_())
            && p.m_20238_(center) <= 12_544.0;
    }
    public void participantReturned(ServerPlayer p) {
        if (p.m_9236_() == m_9236_()) departed.remove(p.m_20148_());
    }
    /**
     * Ignores non-participants. In stage 3, losing the last pending viewer removes the boss at
     * once.
     */
    public void participantDeparted(UUID id) {
        if (!participant(id)) return;
        departed.add(id);
        pendingCredits.remove(id);
        RitualCreditsGuard.release(id);
        if (id.equals(owner)) owner = null;
        if (stage == 3 && pendingCredits.isEmpty()) m_146870_();
    }
    /**
     * Runs only in stages 0 and 1. Players join only while they pass available() and m_7500_ is
     * false. clearPersonal runs only the first time a player is added, because add returns false
     * for a duplicate.
     */
    private void discover() {
        if (stage > 1) return;
        for (ServerPlayer p : world().m_6907_()) {
            if (available(p) && !p.m_7500_() && participants.add(p.m_20148_())) HorrorDirector.clearPersonal(p);
        }
    }
    /**
     * Prefers the stored owner while it passes available(). Otherwise the first qualifying
     * participant in the level's player list becomes the new owner, and null means nobody
     * qualifies.
     */
    private ServerPlayer leader() {
        Player raw = owner == null ? null : m_9236_().m_46003_(owner);
        if (raw instanceof ServerPlayer p && available(p)) return p;
        for (ServerPlayer p : world().m_6907_()) {
            if (available(p) && !p.m_7500_() && participant(p.m_20148_())) { owner = p.m_20148_(); return p; }
        }
        return null;
    }
    /**
     * The TreeMap orders eligible participants by UUID, which gives a stable rotation. For
     * example, with ids A < B < C and a last target of B, higherEntry gives C. With a last target
     * of C it gives null and wraps to A. With no eligible players it falls back to leader(), which
     * may return null.
     */
    public ServerPlayer nextCombatTarget() {
        discover();
        TreeMap<UUID, ServerPlayer> choices = new TreeMap<>();
        for (ServerPlayer p : world().m_6907_()) {
            if (available(p) && !p.m_7500_() && participant(p.m_20148_())) choices.put(p.m_20148_(), p);
        }
        if (choices.isEmpty()) return leader();
        Map.Entry<UUID, ServerPlayer> next = lastTarget == null ? choices.firstEntry()
            : choices.higherEntry(lastTarget);
        if (next == null) next = choices.firstEntry();
        lastTarget = next.getKey();
        return next.getValue();
    }
    /**
     * Each guard makes the call a no-op for repeat or ineligible players. This lets it be called
     * for every player more than once without sending duplicate credits.
     */
    private void showCredits(ServerPlayer p) {
        if (!participant(p.m_20148_()) || completed.contains(p.m_20148_())
            || pendingCredits.contains(p.m_20148_()) || !available(p) || p.m_7500_()) return;
        pendingCredits.add(p.m_20148_());
        RitualCreditsGuard.protect(p, this);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
            new RitualCreditsPacket(m_19879_()));
    }
    private void releaseCredits() {
        RitualCreditsGuard.releaseBoss(this);
        pendingCredits.clear();
    }
    /**
     * Players who stop being available drop out of pendingCredits and have their guard released.
     * The boss removes itself once nobody is left or clock passes 12,000. If nobody was eligible
     * at clock 1, that happens on the first call.
     */
    private void creditsTick() {
        clock++;
        if (clock == 1) for (ServerPlayer p : world().m_6907_()) showCredits(p);
        pendingCredits.removeIf(id -> {
            Player raw = world().m_46003_(id);
            if (raw instanceof ServerPlayer p && available(p)) return false;
            RitualCreditsGuard.release(id); return true;
        });
        if (pendingCredits.isEmpty() || clock > 12_000) { releaseCredits(); m_146870_(); }
    }
    /**
     * Stores this boss's UUID under ritual_seen in the player's saved scenes. Each player then
     * gets the objective caption once per boss, and a newer boss overwrites the stored id.
     */
    private void joinNotice() {
        if (stage != 1) return;
        for (ServerPlayer p : world().m_6907_()) {
            if (!available(p) || !participant(p.m_20148_())) continue;
            CompoundTag seen = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
            String key = "ritual_seen";
            if (seen.m_128403_(key) && m_20148_().equals(seen.m_128342_(key))) continue;
            seen.m_128362_(key, m_20148_());
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new RitualCaptionPacket("ritual.objective", 90));
        }
    }
    /**
     * The prelude counts clock from -60 up to 0. The storm starts on the step where prelude
     * reaches 0, and stage 0's clock == 1 cue fires on the step after.
     */
    public void deceptiveOpening() {
        prelude = 60;
        clock = -60;
        f_19804_.m_135381_(CLOCK, clock);
    }
    /**
     * Returns early unless the dimension type's flag allows it. The current weather is captured
     * before it is overwritten with an 18,000 duration, and a lightning bolt is spawned at the
     * center.
     */
    private void storm() {
        if (!world().m_6042_().f_223549_()) return;
        ServerLevelData levelData = (ServerLevelData) world().m_6106_();
        oldRain = levelData.m_6533_(); oldThunder = levelData.m_6534_();
        oldRainTime = levelData.m_6531_(); oldThunderTime = levelData.m_6558_();
        oldClearTime = levelData.m_6537_(); stormOwned = true;
        world().m_8606_(0, 18_000, true, true);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(world());
        if (bolt != null) { bolt.m_20219_(center); bolt.m_20874_(true); world().m_7967_(bolt); }
        effect("rift_battle_drop", center, 0.75F);
    }

    /**
     * Writes back the five values captured by storm(). Clearing stormOwned makes repeated calls,
     * such as one on every stage-2 step, harmless.
     */
    private void restoreStorm() {
        if (!stormOwned) return;
        ServerLevelData levelData = (ServerLevelData) world().m_6106_();
        levelData.m_5565_(oldRain); levelData.m_5557_(oldThunder);
        levelData.m_6399_(oldRainTime); levelData.m_6398_(oldThunderTime);
        levelData.m_6393_(oldClearTime); stormOwned = false;
    }
    /**
     * These overrides return fixed values and ignore their arguments.
     */
    @Override public boolean m_204031_(TagKey<Fluid> tag, double speed) { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6673_(DamageSource source) { return true; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_7327_(Entity entity) { return false; }
    private ServerLevel world() { return (ServerLevel) m_9236_(); }
    /**
     * Returns null when the slot was never filled, the entity is not loaded, or the UUID resolves
     * to some other kind of entity.
     */
    private RitualTentacleEntity limb(int i) {
        if (limbs[i] == null) return null;
        Entity e = world().m_8791_(limbs[i]);
        return e instanceof RitualTentacleEntity tentacle ? tentacle : null;
    }
    /**
     * Computed lazily, because loading leaves a home null when its saved keys are absent.
     */
    public Vec3 home(int i) { if (homes[i] == null) homes[i] = RitualTerrain.home(world(), center, i); return homes[i]; }
    /**
     * Selects players in this level whose squared distance to the center is under 25,600, which is
     * 160 squared.
     */
    private void audience(Consumer<ServerPlayer> action) {
        for (ServerPlayer p : world().m_6907_()) {
            if (p.m_20238_(center) < 160.0 * 160.0) action.accept(p);
        }
    }
    private void caption(String key, int duration) {
        audience(p -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
            new RitualCaptionPacket(key, duration)));
    }
    private void sound(SoundEvent event, float volume, float pitch) {
        world().m_5594_(null, m_20183_(), event, SoundSource.HOSTILE, volume, pitch);
    }
    private void custom(String name, float volume) {
        audience(p -> HorrorDirector.sound(p, name, volume, 1.0F));
    }

    /**
     * When RitualSoundLayers names a layer, a second packet plays it at 0.48 times the gain,
     * capped at 0.36. For example, gain 0.55 gives 0.264, and gain 0.80 gives 0.384, which is
     * capped to 0.36.
     */
    public void effect(String name, Vec3 at, float gain) {
        audience(p -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
            new SpatialSoundPacket(name, at.f_82479_, at.f_82480_, at.f_82481_, gain, 1.0F)));
        String layer = RitualSoundLayers.layer(name);
        if (layer != null) audience(p -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
            new SpatialSoundPacket(layer, at.f_82479_, at.f_82480_, at.f_82481_, Math.min(0.36F, gain * 0.48F), 1.0F)));
    }

    /**
     * Places 36 ring points at 10-degree steps, with two dust particles each, plus one central
     * burst whose spread is half the radius.
     */
    private void epicBurst(Vec3 at, double radius) {
        DustParticleOptions ember = new DustParticleOptions(new Vector3f(0.72F, 0.035F, 0.015F), 1.35F);
        for (int i = 0; i < 36; i++) {
            double angle = i * Math.PI * 2.0 / 36.0;
            world().m_8767_(ember, at.f_82479_ + Math.cos(angle) * radius, at.f_82480_ + 0.3,
                at.f_82481_ + Math.sin(angle) * radius, 2, 0.25, 0.3, 0.25, 0.0);
        }
        world().m_8767_(ParticleTypes.f_123783_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
            28, radius / 2.0, 1.5, radius / 2.0, 0.035);
    }
    /**
     * Sent per audience player with the force flag set, so nearby viewers get the burst
     * individually.
     */
    private void dust(Vec3 v) {
        audience(p -> {
            world().m_8624_(p, ParticleTypes.f_123796_, true, v.f_82479_, v.f_82480_ + 0.40, v.f_82481_,
                28, 5.00, 0.80, 5.00, 0.09);
            world().m_8624_(p, ParticleTypes.f_123783_, true, v.f_82479_, v.f_82480_ + 1.00, v.f_82481_,
                16, 4.00, 2.00, 4.00, 0.04);
        });
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is zeroed on both sides each call, so the boss moves only through the explicit
        // position sets in the ending.
        m_20256_(Vec3.f_82478_);
        if (m_9236_().f_46443_) return;
        // Stage 3 skips leader checks and combat entirely. Only the sanctuary clearing and the
        // credits bookkeeping run.
        if (stage == 3) {
            if (clock % 20 == 0) RitualSanctuary.clear(this);
            creditsTick();
            return;
        }
        discover();
        ServerPlayer p = leader();
        // Without a leader nothing advances, not even the clock. About 200 consecutive leaderless
        // steps abort the encounter.
        if (p == null) {
            if (++absent > 200) abort();
            return;
        }
        absent = 0;
        if (clock % 20 == 0) joinNotice();
        // During the prelude the clock is synced every step, and the body neither turns nor runs
        // destruction.
        if (prelude > 0) {
            prelude--;
            clock++;
            f_19804_.m_135381_(CLOCK, clock);
            if (prelude == 0) storm();
            return;
        }
        clock++;
        gestureAge++;
        // Syncing every fifth step keeps traffic low. Clients fill the gaps through the
        // extrapolation in clock() and gestureAge().
        if (clock % 5 == 0) {
            f_19804_.m_135381_(GESTURE_AGE, gestureAge);
            f_19804_.m_135381_(CLOCK, clock);
        }
        destruction.tick(p, this);
        f_19804_.m_135381_(STAGE, stage);
        // The target yaw is the angle toward the leader minus 90 degrees. turnSpeed eases by 12%
        // toward 6% of the wrapped difference, clamped to ±2.4. For example, a 90-degree
        // difference targets 5.4, which clamps to 2.4, so the first step turns 0.288 degrees.
        float want = (float) (Mth.m_14136_(p.m_20189_() - m_20189_(), p.m_20185_() - m_20185_()) * 180.0 / Math.PI) - 90.0F;
        float delta = Mth.m_14177_(want - m_146908_());
        turnSpeed += (Mth.m_14036_(delta * 0.06F, -2.4F, 2.4F) - turnSpeed) * 0.12F;
        // Snaps the turn to a stop once it is nearly aligned and nearly still, so the yaw does not
        // keep drifting by tiny amounts.
        if (Math.abs(delta) < 0.4F && Math.abs(turnSpeed) < 0.05F) turnSpeed = 0.0F;
        m_146922_(m_146908_() + turnSpeed);
        m_5616_(m_146908_());
        m_5618_(m_146908_());
        // Stage 0 is a fixed timeline: cues at clocks 1, 100, 140, 240, 300 and 470, limb spawns
        // at RitualTimeline.start(i), and the switch to combat at 1,080.
        if (stage == 0) {
            if (clock % 80 == 0) dust(center);
            if (clock == 1) effect("rift_ground_tension", center, 0.55F);
            if (clock == 100) destruction.crater(m_20183_().m_7495_(), 9, 8);
            if (clock == 240) effect("rift_epic_reveal", center.m_82520_(0.0, 15.0, 0.0), 0.40F);
            if (clock == 140 || clock == 300 || clock == 470) {
                effect("rift_body_pull", center.m_82520_(0.0, 8.0, 0.0), 0.55F);
                dust(center);
            }
            // The limbs[i] == null check keeps a slot from spawning twice, for example after a
            // reload lands on the same clock.
            for (int i = 0; i < 4; i++) if (clock == RitualTimeline.start(i) && limbs[i] == null) {
                spawn(i);
                gesture(2);
                effect("rift_emerge_crack", home(i), 0.72F);
                dust(home(i));
            }
            if (clock >= 1_080) {
                // The boss scales its limbs by the number of eligible players at this moment, and
                // only when the SCALE_BOSS setting is on. Later joiners do not change the scale.
                cohortSize = (int) world().m_6907_().stream().filter(q -> available(q) && !q.m_7500_()).count();
                for (int i = 0; i < 4; i++) {
                    RitualTentacleEntity tentacle = limb(i);
                    if (tentacle != null && MultiplayerConfig.SCALE_BOSS.get()) tentacle.scaleForPlayers(cohortSize);
                }
                stage = 1;
                clock = 0;
                f_19804_.m_135381_(STAGE, 1);
                f_19804_.m_135381_(CLOCK, 0);
                gesture(0);
                caption("ritual.objective", 90);
                effect("rift_battle_drop", center, 0.60F);
            }
            return;
        }
        // restoreStorm is a no-op after the first call, because startEnding already restores the
        // weather and clears stormOwned.
        if (stage == 2) {
            if (clock % 20 == 0) RitualSanctuary.clear(this);
            restoreStorm();
            ending(p);
            return;
        }
        if (mask == 15) { startEnding(p); return; }
        if (clock > 120 && clock % 240 == 0)
            effect("rift_epic_breath", m_20182_().m_82520_(0.0, 18.0, 0.0), 0.22F);
        // Every slot not yet broken must resolve to a limb. A slot whose limb is missing for more
        // than 100 consecutive steps aborts the fight, and no attack can start meanwhile.
        boolean ready = true;
        for (int i = 0; i < 4; i++) if ((mask & (1 << i)) == 0 && limb(i) == null) ready = false;
        if (!ready) { if (++limbMissing > 100) abort(); return; }
        limbMissing = 0;
        if (cooldown > 0) { cooldown--; idle(); return; }
        // The windup depends on the number of broken limbs and the turn count, and RitualRhythm
        // decides whether this clock value may start a swing of that length. Until it agrees, the
        // step ends here.
        if (attackSlot < 0) {
            int nextWind = RitualCombat.warning(Integer.bitCount(mask), turn);
            if (!RitualRhythm.canStart(clock, nextWind)) return;
            ArrayList<Integer> choices = new ArrayList<>();
            // Picks among unbroken slots other than the last one. For example, with mask 0b0101
            // and lastSlot 1 the only choice is slot 3. If only lastSlot remains unbroken, the
            // second loop lets it repeat.
            for (int s = 0; s < 4; s++) {
                if ((mask & (1 << s)) == 0 && s != lastSlot) choices.add(s);
            }
            if (choices.isEmpty()) for (int s = 0; s < 4; s++) if ((mask & (1 << s)) == 0) choices.add(s);
            if (choices.isEmpty()) return;
            attackSlot = choices.get(f_19796_.m_188503_(choices.size()));
            lastSlot = attackSlot;
            attackWind = nextWind;
            turn++;
            ServerPlayer target = nextCombatTarget();
            lock = (target == null ? p : target).m_20182_();
            attackAge = 0;
            // turn is already incremented, so successive attacks alternate gesture 2 and gesture
            // 1.
            gesture(turn % 2 + 1);
            f_19804_.m_135381_(ATTACK, attackSlot | (attackWind << 2));
            hitThisAttack.clear();
            // The slot-specific caption shows only during the first 700 steps of combat.
            if (clock < 700) caption("ritual.attack." + attackSlot, 40);
            effect("rift_command", m_20182_().m_82520_(0, 16, 0), 0.24F);
        }
        int wind = attackWind;
        RitualTentacleEntity tentacle = limb(attackSlot);
        // A vanished limb ends the attack at once, with no cooldown, so the ready check or a new
        // pick takes over on later steps.
        if (tentacle == null) { attackSlot = -1; f_19804_.m_135381_(ATTACK, -1); return; }
        attackAge++;
        Vec3 base = home(attackSlot);
        Vec3 aim = new Vec3(lock.f_82479_, lock.f_82480_, lock.f_82481_);
        // Phases of one attack: plan at age 1, telegraph through age wind, strike window from
        // wind+1 to wind+36, impact at wind+36, and reset at wind+48. With wind 72 the telegraph
        // runs over ages 1 to 72, strikes over 73 to 108, the impact lands at 108, and the reset
        // comes at 120.
        if (attackAge == 1) {
            tentacle.plan(aim, wind);
            effect("rift_wind_" + attackSlot, tentacle.worldPoint(0.60, 0.0F), 0.42F);
        }
        if (attackAge == wind + 1) effect("rift_swing_" + attackSlot,
            tentacle.worldPoint(0.80, 0.0F), 0.55F);
        if (attackAge <= wind) telegraph(attackSlot, base, aim);
        else if (attackAge <= wind + 36) {
            Vec3 tip = tentacle.worldPoint(1.00, 0.0F);
            Vec3 before = tentacle.worldPoint(1.00, -1.0F);
            // Slot 0 hits only once the tip is within 3 blocks above the locked height. Slot 1
            // hits only when the tip is near the ground under it, and it cratters every third age.
            // Other slots test hits on every step of the window.
            if (attackSlot == 0) { if (tip.f_82480_ <= lock.f_82480_ + 3.0) strike(0, before, tip, tentacle); }
            else if (attackSlot == 1) {
                if (tip.f_82480_ <= warningFloor(tip.f_82479_, tip.f_82481_, lock.f_82480_) + 1.2) {
                    strike(1, before, tip, tentacle);
                    if (attackAge % 3 == 0) destruction.crater(BlockPos.m_274446_(tip), 3, 4);
                }
            } else strike(attackSlot, before, tip, tentacle);
            if (attackAge == wind + 36) {
                destruction.crater(BlockPos.m_274446_(tip), attackSlot == 0 ? 8 : 5,
                    attackSlot == 0 ? 9 : 5);
                dust(tip);
                epicBurst(tip, attackSlot == 0 ? 8.0 : 5.0);
                effect("rift_impact_" + attackSlot, tip, 0.80F);
                gesture(4);
            }
        }
        if (attackAge >= wind + 36 + 12) {
            attackSlot = -1;
            f_19804_.m_135381_(ATTACK, -1);
            // gesture 4 from the impact is left running, and idle() clears it after 72 steps of
            // cooldown.
            cooldown = RitualCombat.recovery(Integer.bitCount(mask));
            if (gesture() != 4) gesture(0);
        }
    }

    private void idle() {
        // Returns the long gestures to 0 once they have played out: 100 steps for gesture 3 and 72
        // for gesture 4.
        if (gesture() == 3 && gestureAge >= 100) gesture(0);
        if (gesture() == 4 && gestureAge >= 72) gesture(0);
    }

    /**
     * The crater is dug before the limb exists. The UUID is recorded only when the level accepts
     * the entity, and either failure aborts the whole encounter.
     */
    private void spawn(int i) {
        destruction.crater(BlockPos.m_274446_(home(i)), 6, 5);
        RitualTentacleEntity tentacle = Content.RITUAL_TENTACLE.get().m_20615_(world());
        if (tentacle == null) { abort(); return; }
        tentacle.bind(this, i);
        if (world().m_7967_(tentacle)) limbs[i] = tentacle.m_20148_();
        else abort();
    }

    // Ground height in loaded chunks, otherwise the given fallback height.
    private double warningFloor(double x, double z, double fallback) {
        BlockPos at = BlockPos.m_274561_(x, fallback, z);
        // Only x and z select the heightmap column. The fallback's y is used only when that chunk
        // is not loaded.
        return world().m_46805_(at)
            ? world().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                at.m_123341_(), at.m_123343_()) : fallback;
    }

    /**
     * Particles are drawn on every fourth clock value. Slot 0 marks a ring of 24 points with
     * radius 3 around the aim. Other slots mark a line of 25 points through the aim.
     */
    private void telegraph(int slot, Vec3 base, Vec3 aim) {
        if (clock % 4 != 0) return;
        if (slot == 0) for (int i = 0; i < 24; i++) {
            double angle = i * Math.PI / 12.0;
            world().m_8767_(ParticleTypes.f_123797_,
                aim.f_82479_ + Math.cos(angle) * 3.0,
                warningFloor(aim.f_82479_ + Math.cos(angle) * 3.0, aim.f_82481_ + Math.sin(angle) * 3.0, lock.f_82480_) + 0.15,
                aim.f_82481_ + Math.sin(angle) * 3.0, 1, 0.0, 0.0, 0.0, 0.0);
        }
        else {
            // Slot s uses the angle s·90° + 45°, with the direction reversed. For example, slot 1
            // gives 135°, so dir is about (0.707, 0, -0.707). Slot 2 then rotates its direction by
            // 90°.
            double angle = slot * Math.PI / 2.0 + Math.PI / 4.0;
            Vec3 dir = new Vec3(-Math.cos(angle), 0.0, -Math.sin(angle));
            if (slot == 2) dir = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
            // Slot 3's line runs from 24 blocks behind the aim to 4 ahead, while slots 1 and 2 run
            // 22 each way.
            double begin = slot == 3 ? -24.0 : -22.0;
            double end = slot == 3 ? 4.0 : 22.0;
            for (int i = 0; i <= 24; i++) {
                Vec3 q = aim.m_82549_(dir.m_82490_(begin + (end - begin) * i / 24.0));
                world().m_8767_(slot == 1 ? ParticleTypes.f_123797_ : ParticleTypes.f_123810_,
                    q.f_82479_, (slot == 2 ? lock.f_82480_ : warningFloor(q.f_82479_, q.f_82481_, lock.f_82480_))
                        + (slot == 1 ? 0.12 : slot == 2 ? 1.85 : 0.30), q.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Builds the damage source from the ritual_contact damage type, with the limb and the boss as
     * its entities. The per-kind offset lowers the tip height passed to RitualCombat.hit, and
     * before and tip give the path the tip swept over this step.
     */
    private void strike(int kind, Vec3 before, Vec3 tip, RitualTentacleEntity limb) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, Uprising.id("ritual_contact"));
        DamageSource damage = new DamageSource(world().m_9598_().m_175515_(Registries.f_268580_)
            .m_246971_(key), limb, this);
        for (ServerPlayer p : world().m_6907_()) {
            // Candidates must be within 112 blocks of the center and not already in hitThisAttack.
            // A player hit earlier in the window is skipped for the rest of the swing.
            if (p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                && p.m_20238_(center) < 112.0 * 112.0 && !hitThisAttack.contains(p.m_20148_())
                && RitualCombat.hit(kind, p.m_20185_(), p.m_20189_(), p.m_20186_(),
                    tip.f_82480_ - (kind == 0 ? 0.25 : kind == 1 ? 0.20 : kind == 2 ? 1.85 : 1.15), p.m_6047_(),
                    before.f_82479_, before.f_82481_, tip.f_82479_, tip.f_82481_)) {
                hitThisAttack.add(p.m_20148_());
                p.m_6469_(damage, 1_000_000.0F);
            }
        }
    }

    /**
     * Only works in stage 1 for a player in this level within 160 blocks, with count from 1 to 4.
     * It kills up to count limbs in slot order, skipping broken, unresolved or already-dying ones,
     * and returns how many it hit. mask changes only through broken().
     */
    public int destroyTentacles(ServerPlayer p, int count) {
        if (stage != 1 || count < 1 || count > 4 || p.m_9236_() != m_9236_()
            || p.m_20238_(center) > 160.0 * 160.0) return 0;
        int destroyed = 0;
        for (int i = 0; i < 4 && destroyed < count; i++) {
            RitualTentacleEntity tentacle = limb(i);
            if ((mask & (1 << i)) != 0 || tentacle == null || tentacle.m_21224_()) continue;
            tentacle.m_21153_(0.0F);
            tentacle.m_6667_(world().m_269111_().m_269075_(p));
            destroyed++;
        }
        return destroyed;
    }

    public void emergingGround(int slot) {
        destruction.crater(BlockPos.m_274446_(home(slot)), 4, 3);
        dust(home(slot));
    }

    /**
     * Rejects reports outside stage 1, out-of-range slots, UUIDs that are not the recorded limb,
     * and slots already broken, so a duplicate report has no effect.
     */
    public void broken(int slot, UUID id) {
        if (stage != 1 || slot < 0 || slot > 3 || !id.equals(limbs[slot]) || (mask & (1 << slot)) != 0) return;
        mask |= 1 << slot;
        for (ServerPlayer q : world().m_6907_()) {
            if (available(q) && participant(q.m_20148_())) PatchAdvancements.award(q, "severed");
        }
        // A break interrupts the current attack and cancels pending plans on the surviving limbs.
        // The pause of 120 steps replaces any shorter cooldown.
        cooldown = 120;
        attackSlot = -1;
        f_19804_.m_135381_(ATTACK, -1);
        gesture(3);
        for (int i = 0; i < 4; i++) {
            RitualTentacleEntity tentacle = limb(i);
            if (tentacle != null && !tentacle.m_21224_()) tentacle.cancel();
        }
        dust(home(slot));
        epicBurst(home(slot).m_82520_(0.0, 5.0, 0.0), 7.0);
        effect("rift_tentacle_break", home(slot).m_82520_(0.0, 18.0, 0.0), 0.80F);
        destruction.crater(BlockPos.m_274446_(home(slot)), 9, 11);
    }

    /**
     * Acts on the block below the position. It is replaced only when it has no block entity and is
     * one of the four listed block types.
     */
    private void scar(Vec3 at) {
        BlockPos b = BlockPos.m_274446_(at).m_7495_();
        BlockState s = world().m_8055_(b);
        if (world().m_7702_(b) == null && (s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50440_)
            || s.m_60713_(Blocks.f_49992_) || s.m_60713_(Blocks.f_49994_)))
            world().m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Victors are the eligible participants at this moment, and participants who are away miss
     * out. approach records the leader's position to steer the ending glide.
     */
    private void startEnding(ServerPlayer p) {
        for (ServerPlayer q : world().m_6907_()) {
            if (available(q) && participant(q.m_20148_()) && !q.m_7500_()) {
                victors.add(q.m_20148_());
                PatchAdvancements.victory(q);
                HorrorDirector.clearPersonal(q);
            }
        }
        effect("rift_epic_finale", m_20182_().m_82520_(0.0, 15.0, 0.0), 0.35F);
        restoreStorm();
        stage = 2;
        clock = 0;
        attackSlot = -1;
        f_19804_.m_135381_(STAGE, 2);
        f_19804_.m_135381_(CLOCK, 0);
        approach = p.m_20182_();
        gesture(0);
        RitualSanctuary.clear(this);
    }

    /**
     * Participants who are present and eligible, within 160 blocks. Only their votes count, so a
     * voter who leaves stops counting.
     */
    private List<ServerPlayer> skipElectorate() {
        ArrayList<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer q : world().m_6907_()) {
            if (available(q) && participant(q.m_20148_()) && !q.m_7500_() && q.m_20238_(center) < 160.0 * 160.0)
                out.add(q);
        }
        return out;
    }

    /**
     * Returns true for a repeated vote too. Only a new vote triggers a recount, and ending() also
     * rechecks every 20 steps.
     */
    public boolean voteSkip(ServerPlayer p) {
        if (!RitualSkip.open(stage, clock) || !participant(p.m_20148_()) || p.m_9236_() != m_9236_()
            || p.m_20238_(center) > 160.0 * 160.0) return false;
        if (skipVotes.add(p.m_20148_())) skipCheck();
        return true;
    }

    public int skipVotes() { return skipVotes.size(); }

    /**
     * For example, with three present voters of whom two voted, the tally is 2 of 3 and goes to
     * RitualSkip.passes. With nobody present, the raw vote count is used against an electorate of
     * 0.
     */
    private void skipCheck() {
        if (skipVotes.isEmpty()) return;
        List<ServerPlayer> voters = skipElectorate();
        int votes = (int) voters.stream().filter(q -> skipVotes.contains(q.m_20148_())).count();
        if (voters.isEmpty()) votes = skipVotes.size();
        if (RitualSkip.passes(votes, voters.size())) { skipDialogue(); return; }
        int v = votes, n = voters.size();
        audience(q -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> q),
            new RitualSkipStatusPacket(m_19879_(), v, n)));
    }

    /**
     * If the glide is not finished (clock at most 500), the boss jumps straight to its end
     * position. Setting clock to 5,460 skips every remaining caption line, which stop at 5,399,
     * and leaves 40 steps before the finale at 5,500.
     */
    private void skipDialogue() {
        if (!RitualSkip.open(stage, clock)) return;
        if (clock <= 500) {
            Vec3 direction = approach.m_82546_(center);
            // The glide covers the horizontal distance beyond 18 blocks, capped at 12. For
            // example, an approach 25 blocks away gives 7, 40 blocks gives 12, and 10 blocks gives
            // 0, which is no move.
            double travel = Math.min(12.0, Math.max(0.0, direction.m_165924_() - 18.0));
            Vec3 dest = center.m_82549_(direction.m_82556_() > 0.0
                ? direction.m_82541_().m_82490_(travel) : Vec3.f_82478_);
            m_6034_(dest.f_82479_, center.f_82480_, dest.f_82481_);
        }
        clock = 5_460;
        f_19804_.m_135381_(CLOCK, clock);
        skipVotes.clear();
        audience(q -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> q),
            new RitualCaptionPacket("", 0)));
        audience(q -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> q),
            new RitualSkipStatusPacket(m_19879_(), -1, 0)));
        custom("wet_drag", 0.35F);
    }

    /**
     * Ending timeline: dust only until 100, a glide from 200 to 500, caption lines every 80 steps
     * from 600, the finale at 5,500, the reward at 5,600, and credits after 5,700.
     */
    private void ending(ServerPlayer p) {
        if (clock % 20 == 0) skipCheck();
        if (clock < 100) { if (clock % 40 == 0) dust(center); return; }
        if (clock >= 200 && clock <= 500) {
            Vec3 direction = approach.m_82546_(center);
            double travel = Math.min(12.0, Math.max(0.0, direction.m_165924_() - 18.0));
            Vec3 dest = center.m_82549_(direction.m_82556_() > 0.0
                ? direction.m_82541_().m_82490_(travel) : Vec3.f_82478_);
            // The eased fraction runs from 0 at clock 200 to 1 at clock 500. Height stays at
            // center's y while x and z interpolate.
            Vec3 at = center.m_165921_(dest, ColossusMotion.smooth((clock - 200) / 300.0));
            m_6034_(at.f_82479_, center.f_82480_, at.f_82481_);
            if (clock == 200 || clock == 300 || clock == 400) {
                custom("wet_drag", 0.55F);
                dust(m_20182_());
            }
        }
        int line = (clock - 600) / 80;
        if (clock >= 600 && clock < 5_400 && (clock - 600) % 80 == 0)
            caption("ritual.line." + line, 60);
        if (clock == 500) effect("rift_vein_flare", m_20182_().m_82520_(0.0, 17.0, 0.0), 0.30F);
        final int end = 5_500;
        if (clock == end) {
            effect("rift_vanish", m_20182_().m_82520_(0.0, 10.0, 0.0), 0.40F);
            effect("rift_epic_release", m_20182_().m_82520_(0.0, 12.0, 0.0), 0.35F);
            gesture(3);
        }
        if (clock >= end && clock < end + 100 && clock % 10 == 0) {
            // As progress rises, the cloud climbs from 8 to 18 blocks above the boss, and its
            // horizontal spread narrows from 4.5 to 0.5 for the first burst and from 9 to 1 for
            // the second.
            double progress = RitualFinaleMath.progress(clock, end);
            Vec3 at = m_20182_().m_82520_(0.0, 8.0 + 10.0 * progress, 0.0);
            audience(q1 -> {
                world().m_8624_(q1, ParticleTypes.f_123746_, true,
                    at.f_82479_, at.f_82480_, at.f_82481_, 20, 4.0 * (1.0 - progress) + 0.5, 3.0,
                    4.0 * (1.0 - progress) + 0.5, 0.035);
                world().m_8624_(q1, ParticleTypes.f_123783_, true,
                    at.f_82479_, at.f_82480_, at.f_82481_, 36, 8.0 * (1.0 - progress) + 1.0, 5.0,
                    8.0 * (1.0 - progress) + 1.0, 0.025);
            });
        }
        if (clock == end + 90) {
            effect("rift_epic_resolve", m_20182_().m_82520_(0.0, 16.0, 0.0), 0.30F);
            audience(q1 -> world().m_8624_(q1, ParticleTypes.f_123810_, true,
                m_20185_(), m_20186_() + 18.0, m_20189_(), 32, 1.0, 3.0, 1.0, 0.06));
        }
        // The persisted reward flag keeps a reload from dropping a second item. The tag links the
        // item to this boss and lists the victors by UUID.
        if (clock == end + 100 && !reward) {
            reward = true;
            effect("rift_reward", m_20182_(), 0.35F);
            ItemStack stack = new ItemStack(Content.BROKEN_COMPASS.get());
            CompoundTag tag = stack.m_41784_();
            tag.m_128362_("PatchRitual", m_20148_());
            CompoundTag allowed = new CompoundTag();
            for (UUID id : victors) allowed.m_128379_(id.toString(), true);
            tag.m_128365_("PatchVictors", allowed);
            ItemEntity item = new ItemEntity(world(), m_20185_(), center.f_82480_ + 0.2, m_20189_(), stack);
            item.m_149678_();
            world().m_7967_(item);
            scar(center.m_82520_(1.0, 0.0, 0.0));
            BlockPos grave = BlockPos.m_274446_(center.m_82520_(2.0, 0.0, 2.0));
            // The block is placed only when the spot passes the level's check and the block below
            // has no block entity and is the expected type.
            if (world().m_46859_(grave) && world().m_7702_(grave.m_7495_()) == null
                && world().m_8055_(grave.m_7495_()).m_60713_(Blocks.f_50440_))
                world().m_7731_(grave, Blocks.f_152551_.m_49966_(), 3);
        }
        // creditsSent stops a resend here. creditsTick's own pass at clock 1 adds no duplicates,
        // because showCredits skips anyone already pending.
        if (clock > end + 200) {
            stage = 3;
            clock = 0;
            f_19804_.m_135381_(STAGE, 3);
            f_19804_.m_135381_(CLOCK, 0);
            m_6842_(true);
            if (!creditsSent) {
                creditsSent = true;
                for (ServerPlayer q : world().m_6907_()) showCredits(q);
            }
        }
    }
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Logic runs only on the server. Credits guards are always released, but weather is kept
        // overridden on a chunk unload, since stormOwned and the saved weather are persisted for
        // the reload.
        if (!m_9236_().f_46443_) {
            releaseCredits();
            if (reason != Entity.RemovalReason.UNLOADED_TO_CHUNK) restoreStorm();
        }
        super.m_142687_(reason);
    }
    /**
     * Compares squared distance, so the limit of 102,400 corresponds to 320 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 320.0 * 320.0; }
    /**
     * Allows players waiting on credits, and the owner before any credits were sent. Completed
     * players are refused, so continuing twice has no effect.
     */
    public boolean mayContinue(ServerPlayer p) {
        return stage == 3 && p.m_9236_() == m_9236_() && participant(p.m_20148_())
            && !completed.contains(p.m_20148_())
            && (pendingCredits.contains(p.m_20148_()) || !creditsSent && belongs(p.m_20148_()));
    }
    /**
     * Each accepted player is marked complete and released. The boss is removed when the last
     * pending player continues.
     */
    public void continueAfterCredits(ServerPlayer p) {
        if (!mayContinue(p)) return;
        completed.add(p.m_20148_());
        pendingCredits.remove(p.m_20148_());
        RitualCreditsGuard.release(p.m_20148_());
        if (pendingCredits.isEmpty()) m_146870_();
    }
    /**
     * Restores weather, releases guards, undoes destruction via clear(), stops the finale sound
     * for the audience, removes resolvable limbs, blanks the caption, then removes the boss.
     */
    public void abort() {
        restoreStorm(); releaseCredits();
        destruction.clear();
        audience(p -> p.f_8906_.m_9829_(new ClientboundStopSoundPacket(
            Uprising.id("ritual_finale"), SoundSource.AMBIENT)));
        for (int i = 0; i < 4; i++) {
            RitualTentacleEntity tentacle = limb(i);
            if (tentacle != null) tentacle.m_146870_();
        }
        audience(p -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
            new RitualCaptionPacket("", 0)));
        m_146870_();
    }

    /**
     * departed, pendingCredits, skipVotes, cooldowns and the current attack are not saved. Loading
     * rebuilds or resets them.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128385_("Participants", uuidInts(participants));
        tag.m_128385_("Completed", uuidInts(completed));
        tag.m_128385_("Victors", uuidInts(victors));
        tag.m_128405_("CohortSize", cohortSize);
        if (lastTarget != null) tag.m_128362_("LastTarget", lastTarget);
        tag.m_128405_("Prelude", prelude);
        tag.m_128379_("StormOwned", stormOwned);
        tag.m_128379_("OldRain", oldRain); tag.m_128379_("OldThunder", oldThunder);
        tag.m_128405_("OldRainTime", oldRainTime); tag.m_128405_("OldThunderTime", oldThunderTime);
        tag.m_128405_("OldClearTime", oldClearTime);
        tag.m_128405_("Stage", stage);
        tag.m_128405_("Clock", clock);
        tag.m_128405_("Mask", mask);
        tag.m_128405_("Turn", turn);
        tag.m_128379_("Reward", reward);
        tag.m_128379_("CreditsSent", creditsSent);
        for (int i = 0; i < 4; i++) if (homes[i] != null) saveVec(tag, "Home" + i, homes[i]);
        saveVec(tag, "Center", center);
        saveVec(tag, "Approach", approach);
        for (int i = 0; i < 4; i++) if (limbs[i] != null) tag.m_128362_("Limb" + i, limbs[i]);
    }

    /**
     * Loading empties all sets first, so stale entries cannot merge with saved ones, and re-adds
     * the owner as a participant.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        participants.clear(); completed.clear(); departed.clear(); pendingCredits.clear();
        readIds(tag.m_128465_("Participants"), participants);
        readIds(tag.m_128465_("Completed"), completed);
        victors.clear(); readIds(tag.m_128465_("Victors"), victors);
        if (owner != null) participants.add(owner);
        cohortSize = Math.max(1, tag.m_128451_("CohortSize"));
        lastTarget = tag.m_128403_("LastTarget") ? tag.m_128342_("LastTarget") : null;
        prelude = tag.m_128451_("Prelude");
        stormOwned = tag.m_128471_("StormOwned");
        oldRain = tag.m_128471_("OldRain"); oldThunder = tag.m_128471_("OldThunder");
        oldRainTime = tag.m_128451_("OldRainTime"); oldThunderTime = tag.m_128451_("OldThunderTime");
        oldClearTime = tag.m_128451_("OldClearTime");
        stage = tag.m_128451_("Stage");
        clock = tag.m_128451_("Clock");
        mask = tag.m_128451_("Mask");
        turn = tag.m_128451_("Turn");
        reward = tag.m_128471_("Reward");
        creditsSent = tag.m_128471_("CreditsSent");
        center = loadVec(tag, "Center");
        // A home is restored only when its X key exists, and otherwise home(i) recomputes it. A
        // missing Center or Approach reads as the origin, because absent doubles read as 0.
        for (int i = 0; i < 4; i++) homes[i] = tag.m_128441_("Home" + i + "X")
            ? loadVec(tag, "Home" + i) : null;
        approach = loadVec(tag, "Approach");
        for (int i = 0; i < 4; i++) limbs[i] = tag.m_128403_("Limb" + i)
            ? tag.m_128342_("Limb" + i) : null;
        // Restarting stage 3 at clock 0 lets creditsTick's clock 1 pass show credits again, since
        // pendingCredits is empty after loading.
        if (stage == 3) clock = 0;
        f_19804_.m_135381_(STAGE, stage);
        f_19804_.m_135381_(CLOCK, clock);
        // Any attack in progress is dropped, and combat resumes after a 60-step cooldown.
        attackSlot = -1;
        cooldown = 60;
    }

    /**
     * Packs each UUID as four ints, one after another, so n ids give 4n ints.
     */
    private static int[] uuidInts(Set<UUID> ids) {
        int[] out = new int[ids.size() * 4];
        int i = 0;
        for (UUID id : ids) for (int v : UUIDUtil.m_235881_(id)) out[i++] = v;
        return out;
    }

    /**
     * Reads whole groups of four and ignores a partial tail. For example, 9 ints yield 2 ids.
     */
    private static void readIds(int[] values, Set<UUID> ids) {
        for (int i = 0; i + 3 < values.length; i += 4)
            ids.add(UUIDUtil.m_235885_(Arrays.copyOfRange(values, i, i + 4)));
    }

    /**
     * Stores each component as a separate double under the key plus X, Y or Z. loadVec reads the
     * same three keys.
     */
    private static void saveVec(CompoundTag tag, String key, Vec3 vec) {
        tag.m_128347_(key + "X", vec.f_82479_); tag.m_128347_(key + "Y", vec.f_82480_); tag.m_128347_(key + "Z", vec.f_82481_);
    }

    private static Vec3 loadVec(CompoundTag tag, String key) {
        return new Vec3(tag.m_128459_(key + "X"), tag.m_128459_(key + "Y"), tag.m_128459_(key + "Z"));
    }

}
