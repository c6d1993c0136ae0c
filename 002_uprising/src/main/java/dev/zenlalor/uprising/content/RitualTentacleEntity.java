/*
 * A tentacle limb of the ritual boss, driven from the server. It is bound to a boss and a slot,
 * and it keeps its root anchor, aim offset, timing and terrain lane in synced entity data, so the
 * same limb curve can be evaluated on either side through point. Each server tick it checks that
 * the boss still exists, plays one-shot entry cues by age, and lays a chain of 32
 * RitualSegmentEntity pieces along knots of that curve. plan starts a strike by setting action 1,
 * and cancel freezes the tip and sets action 2. Its segments are discarded along with it, except
 * when its chunk unloads.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.presentation.ColossusMotion;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RitualTentacleEntity extends PathfinderMob {
    /**
     * The action is 0 by default, 1 after plan and 2 after cancel. BIRTH and START are game times.
     */
    private static final EntityDataAccessor<Integer> SLOT = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> WIND = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> BIRTH = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> START = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_244073_);
    /**
     * After plan, X/Y/Z hold the aim as an offset from the root, and after cancel they hold the
     * frozen tip. OX/OY/OZ hold the tip as it was when plan was called.
     */
    private static final EntityDataAccessor<Float> X = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> Y = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> Z = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OX = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OY = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OZ = SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Holds doubles X, Y and Z. With no X key, the limb counts as unanchored and rootPosition
     * falls back to the entity's own position.
     */
    private static final EntityDataAccessor<CompoundTag> ROOT =
            SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Holds terrain deltas D0 to D8 plus Ready and End, only for slots 1 and 3. Any key that is
     * missing reads as 0, so other slots get no lane lift.
     */
    private static final EntityDataAccessor<CompoundTag> LANE =
            SynchedEntityData.m_135353_(RitualTentacleEntity.class, EntityDataSerializers.f_135042_);

    private UUID controller;
    /**
     * Bits 4 and 8 are the two ground cues, 1 is the rise cue and 2 is the settle cue.
     */
    private int entrySoundMask;
    private long nextHitSound;
    /**
     * Counts consecutive ticks in which the controlling boss could not be found.
     */
    private int missing;
    /**
     * Counts the updateSegments passes made after emergence passed 0.35.
     */
    private int segmentWarmup;
    private boolean notified;
    private boolean segmentsStarted;
    private final UUID[] segments = new UUID[32];

    /**
     * Gives the limb no gravity, no AI, no collision and no experience reward, and keeps it from
     * despawning.
     */
    public RitualTentacleEntity(EntityType<? extends RitualTentacleEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        m_21557_(true);
        m_21530_();
        f_19794_ = true;
        f_21364_ = 0;
    }

    /**
     * The 160 health is only a base value; scaleForPlayers replaces it with
     * MultiplayerDread.limbHealth.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 160.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ROOT, new CompoundTag());

        f_19804_.m_135372_(LANE, new CompoundTag());
        f_19804_.m_135372_(SLOT, 0);
        f_19804_.m_135372_(ACTION, 0);
        f_19804_.m_135372_(WIND, 72);
        f_19804_.m_135372_(START, 0L);
        // An unbound limb counts as already 160 ticks past birth, which is the same fallback that
        // loading uses when Birth is missing.
        f_19804_.m_135372_(BIRTH, -160L);
        f_19804_.m_135372_(X, 0f);
        f_19804_.m_135372_(Y, 0f);
        f_19804_.m_135372_(Z, 0f);
        f_19804_.m_135372_(OX, 0f);
        f_19804_.m_135372_(OY, 0f);
        f_19804_.m_135372_(OZ, 0f);
    }

    /**
     * Keeps the current health fraction. For example, 80 of 160 is 0.5, so a new max of 240 sets
     * health to 120. It runs on the server only.
     */
    public void scaleForPlayers(int players) {
        if (!m_9236_().f_46443_) {
            double before = m_21233_();
            double ratio = before > 0 ? m_21223_() / before : 1.0;
            AttributeInstance attr = m_21051_(Attributes.f_22276_);
            if (attr != null) {
                attr.m_22100_(MultiplayerDread.limbHealth(players));
                m_21153_((float) (m_21233_() * ratio));
            }
        }
    }

    /**
     * anchor moves the entity to the boss center and stores the slot's home as the root. Setting
     * BIRTH to now restarts the emergence rise.
     */
    public void bind(RitualBossEntity boss, int slot) {
        controller = boss.m_20148_();
        anchor(boss, boss.home(slot));
        f_19804_.m_135381_(SLOT, slot);
        f_19804_.m_135381_(BIRTH, m_9236_().m_46467_());
    }

    /**
     * The entity itself sits at the boss center, so every limb point is measured from ROOT and not
     * from the entity position.
     */
    public void anchor(RitualBossEntity boss, Vec3 root) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("X", root.f_82479_);
        tag.m_128347_("Y", root.f_82480_);
        tag.m_128347_("Z", root.f_82481_);
        f_19804_.m_135381_(ROOT, tag);
        m_146884_(boss.center());
    }

    public Vec3 rootPosition() {
        CompoundTag tag = f_19804_.m_135370_(ROOT);
        return tag.m_128441_("X") ? new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z")) : m_20182_();
    }

    /**
     * Spans the root and 13 points from u=0 to u=1 at the current tick, then pads 9 blocks on
     * every side.
     */
    public AABB visualBounds() {
        Vec3 root = rootPosition();
        AABB bounds = new AABB(root, root);
        for (int i = 0; i <= 12; i++) {
            Vec3 point = worldPoint(i / 12.0, 0f);
            bounds = bounds.m_82367_(new AABB(point, point));
        }
        return bounds.m_82400_(9.0);
    }

    public double emergence(float partial) {
        return RitualTimeline.emergence(m_9236_().m_46467_() + partial - f_19804_.m_135370_(BIRTH));
    }

    public int slot() {
        return f_19804_.m_135370_(SLOT);
    }

    public int motion() {
        return f_19804_.m_135370_(ACTION);
    }

    public int wind() {
        return f_19804_.m_135370_(WIND);
    }

    public long started() {
        return f_19804_.m_135370_(START);
    }

    /**
     * Ticks since START plus the partial tick. Because plan sets START one tick back, elapsed
     * begins at 1.
     */
    public double elapsed(float partial) {
        return m_9236_().m_46467_() - started() + partial;
    }

    /**
     * Order matters here: the current tip is read as the origin before X/Y/Z are replaced by the
     * new aim offset.
     */
    public void plan(Vec3 aim, int wind) {
        ColossusMotion.P from = point(1.0, 0f);
        f_19804_.m_135381_(OX, (float) from.x());
        f_19804_.m_135381_(OY, (float) from.y());
        f_19804_.m_135381_(OZ, (float) from.z());
        f_19804_.m_135381_(X, (float) (aim.f_82479_ - rootPosition().f_82479_));
        f_19804_.m_135381_(Y, (float) (aim.f_82480_ - rootPosition().f_82480_));
        f_19804_.m_135381_(Z, (float) (aim.f_82481_ - rootPosition().f_82481_));
        f_19804_.m_135381_(WIND, wind);
        f_19804_.m_135381_(START, m_9236_().m_46467_() - 1L);
        f_19804_.m_135381_(ACTION, 1);
        CompoundTag lane = new CompoundTag();
        if (slot() == 1 || slot() == 3) {
            // Sample the ground height along the sweep so the tip follows the terrain
            ColossusMotion.P target = new ColossusMotion.P(f_19804_.m_135370_(X), f_19804_.m_135370_(Y), f_19804_.m_135370_(Z));
            // These are the tip offsets at the end of the wind-up (elapsed = wind) and at the end
            // of the 36-tick sweep.
            ColossusMotion.P ready = ColossusMotion.tip(slot(), m_9236_().m_46467_(), 1, wind, wind, target);
            ColossusMotion.P end = ColossusMotion.tip(slot(), m_9236_().m_46467_(), 1, wind + 36, wind, target);
            for (int i = 0; i <= 8; i++) {
                ColossusMotion.P sample = ready.lerp(end, i / 8.0);
                // Each sample is taken at the root plus the sample's horizontal offset, measured
                // against the aim height.
                lane.m_128347_("D" + i, floorDelta(rootPosition().m_82520_(sample.x(), 0, sample.z()), aim.f_82480_));
            }
            lane.m_128347_("Ready", lane.m_128459_("D0"));
            lane.m_128347_("End", lane.m_128459_("D8"));
        }
        f_19804_.m_135381_(LANE, lane);
    }

    /**
     * Returns the top height, ignoring leaves, minus the reference. For example, ground at 70 with
     * an aim Y of 64 gives 6. It returns 0 if the chunk is not loaded.
     */
    private double floorDelta(Vec3 at, double reference) {
        BlockPos b = BlockPos.m_274446_(at);
        return !m_9236_().m_46805_(b) ? 0 : m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, b.m_123341_(), b.m_123343_()) - reference;
    }

    /**
     * Freezes the current tip (relative to the root) as the target, clears the lane and restarts
     * the clock for action 2.
     */
    public void cancel() {
        ColossusMotion.P tip = point(1.0, 0f);
        f_19804_.m_135381_(X, (float) tip.x());
        f_19804_.m_135381_(Y, (float) tip.y());
        f_19804_.m_135381_(Z, (float) tip.z());
        f_19804_.m_135381_(START, m_9236_().m_46467_());
        f_19804_.m_135381_(LANE, new CompoundTag());
        f_19804_.m_135381_(ACTION, 2);
    }

    /**
     * Only value 0 has an effect, and only while an action is active; it then cancels. Other
     * values are ignored.
     */
    public void motion(int value) {
        if (value == 0 && motion() != 0) {
            cancel();
        }
    }

    /**
     * The result is relative to rootPosition. While the limb is dying, the death progress passed
     * in is deathTime/120, capped at 1.
     */
    public ColossusMotion.P point(double u, float partial) {
        ColossusMotion.P q = ColossusMotion.point(slot(), m_9236_().m_46467_() + partial, motion(), elapsed(partial), wind(),
                new ColossusMotion.P(f_19804_.m_135370_(X), f_19804_.m_135370_(Y), f_19804_.m_135370_(Z)), u,
                m_21224_() ? Math.min(1.0, (f_20919_ + partial) / 120.0) : 0.0,
                new ColossusMotion.P(f_19804_.m_135370_(OX), f_19804_.m_135370_(OY), f_19804_.m_135370_(OZ)));
        // The lane lift applies only during a strike by a living limb. It eases to Ready across
        // the wind-up, walks the samples across 36 ticks, holds End for 12 ticks, then eases back
        // over 60 ticks.
        if (motion() == 1 && !m_21224_()) {
            CompoundTag lane = f_19804_.m_135370_(LANE);
            double t = elapsed(partial);
            double delta = 0;
            double ready = lane.m_128459_("Ready");
            double end = lane.m_128459_("End");
            if (t <= wind()) {
                delta = ready * ColossusMotion.smooth(t / wind());
            } else if (t <= wind() + 36) {
                double progress = (t - wind()) / 36.0;
                // Squaring the progress makes the walk speed up. For example, at t = wind+18 the
                // progress is 0.5, the sample is 2.0, i is 2 and delta is D2.
                double sample = Math.max(0, Math.min(8, progress * progress * 8.0));
                int i = Math.min(7, (int) sample);
                delta = lane.m_128459_("D" + i) + (lane.m_128459_("D" + (i + 1)) - lane.m_128459_("D" + i)) * (sample - i);
            } else if (t <= wind() + 36 + 12) {
                delta = end;
            } else {
                delta = end * (1.0 - ColossusMotion.smooth((t - wind() - 36.0 - 12.0) / 60.0));
            }
            // The weight 3·v·u²·0.63 + u³ is 0 at the root and 1 at the tip. At u=0.5 it is about
            // 0.36, so the root stays put and the tip takes the full delta.
            double v = 1 - u;
            q = q.add(new ColossusMotion.P(0.0, delta * (3.0 * v * u * u * 0.63 + u * u * u), 0.0));
        }
        double out = emergence(partial);
        double raw = (m_9236_().m_46467_() + partial - f_19804_.m_135370_(BIRTH)) / 160.0F;
        // raw is ticks since birth over 160. The tip leads the rise: at raw 0.5, the clamped input
        // is 0.625 at u=1 and 0.375 at u=0. Once emergence reaches 1, there is no sink at all.
        double lead = out >= 1.0 ? 1 : ColossusMotion.smooth(Math.max(0, Math.min(1, raw * 1.25 - (1 - u) * 0.25)));
        q = q.add(new ColossusMotion.P(0.0, -60.0 * (1 - lead), 0.0));
        return out >= 1.0 ? q : q.add(ColossusMotion.emergence(slot(), m_9236_().m_46467_() + partial, u, out));
    }

    public Vec3 worldPoint(double u, float partial) {
        ColossusMotion.P q = point(u, partial);
        return rootPosition().m_82520_(q.x(), q.y(), q.z());
    }

    /**
     * A null id never matches, even while the controller is null.
     */
    public boolean belongs(UUID id) {
        return id != null && id.equals(controller);
    }

    /**
     * The limb cannot be picked or targeted directly.
     */
    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * The limb renders out to 320 blocks.
     */
    @Override
    public boolean m_6783_(double distanceSq) {
        return distanceSq < 320.0 * 320.0;
    }

    /**
     * Casts to ServerLevel, so it is for server use only. Returns null if the UUID is not set,
     * cannot be resolved, or resolves to another type.
     */
    private RitualSegmentEntity segment(int i) {
        return segments[i] == null ? null : ((ServerLevel) m_9236_()).m_8791_(segments[i]) instanceof RitualSegmentEntity s ? s : null;
    }

    private void updateSegments() {
        // Segments stay unplaced and unspawned until emergence reaches 0.35.
        if (emergence(0f) < 0.35) {
            return;
        }
        // There are 33 knots at u = i/32, and segment i spans knots i and i+1. Its radius is
        // ColossusMotion.radius at the midpoint, plus 0.5.
        Vec3[] knots = new Vec3[segments.length + 1];
        for (int i = 0; i < knots.length; i++) {
            knots[i] = worldPoint((double) i / segments.length, 0f);
        }
        for (int i = 0; i < segments.length; i++) {
            float rad = (float) (ColossusMotion.radius((i + 0.5) / segments.length) + 0.5);
            RitualSegmentEntity s = segment(i);
            if (s == null) {
                // Respawn lost segments only after the initial warmup
                if (!segmentsStarted || segmentWarmup >= 100) {
                    s = Content.RITUAL_SEGMENT.get().m_20615_((ServerLevel) m_9236_());
                    if (s != null) {
                        s.bind(this, rad);
                        s.place(i, knots[i], knots[i + 1], rad);
                        // The UUID is recorded only if the level accepted the spawn, so a refused
                        // spawn is retried on a later pass.
                        if (((ServerLevel) m_9236_()).m_7967_(s)) {
                            segments[i] = s.m_20148_();
                        }
                    }
                }
            } else {
                s.place(i, knots[i], knots[i + 1], rad);
            }
        }
        segmentsStarted = true;
        segmentWarmup++;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clears any velocity every tick so that the limb never drifts.
        m_20334_(0, 0, 0);
        if (m_9236_().f_46443_ || m_21224_()) {
            return;
        }
        if (!((controller == null ? null : ((ServerLevel) m_9236_()).m_8791_(controller)) instanceof RitualBossEntity boss) || boss.m_213877_()) {
            // After 120 ticks in a row without a live boss, the limb discards itself.
            if (++missing > 120) {
                m_146870_();
            }
            return;
        }
        missing = 0;
        // A limb with no root yet is anchored where it stands.
        if (!f_19804_.m_135370_(ROOT).m_128441_("X")) {
            anchor(boss, m_20182_());
        }
        // Each entry cue plays once; late cues are skipped
        double age = m_9236_().m_46467_() - f_19804_.m_135370_(BIRTH);
        // Each bit is set once the age passes its threshold, but the cue plays only inside its
        // window. For example, a first check at age 90 marks bit 4 without any ground cue.
        if (age >= 32.0 && (entrySoundMask & 4) == 0) {
            entrySoundMask |= 4;
            if (age < 80.0) {
                boss.emergingGround(slot());
            }
        }
        if (age >= 108.0 && (entrySoundMask & 8) == 0) {
            entrySoundMask |= 8;
            if (age < 150.0) {
                boss.emergingGround(slot());
            }
        }
        if (age >= 50.0 && (entrySoundMask & 1) == 0) {
            entrySoundMask |= 1;
            if (age < 100.0) {
                boss.effect("rift_emerge_rise", rootPosition().m_82520_(0, 12.0, 0), 0.62f);
            }
        }
        if (age >= 160.0 && (entrySoundMask & 2) == 0) {
            entrySoundMask |= 2;
            if (age < 190.0) {
                boss.effect("rift_emerge_settle", rootPosition(), 0.6f);
            }
        }
        // Segments update every other tick, but every tick before the first pass and during a
        // strike.
        if (f_19797_ % 2 == 0 || !segmentsStarted || motion() == 1) {
            updateSegments();
        }
        // The limb is discarded once the boss passes stage 1.
        if (boss.stage() > 1) {
            m_146870_();
        }
    }

    /**
     * The death animation lasts 160 ticks. The collapse effect fires at 120, the point where the
     * death progress in point reaches 1.
     */
    @Override
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ == 120 && !m_9236_().f_46443_ && (controller == null ? null : ((ServerLevel) m_9236_()).m_8791_(controller)) instanceof RitualBossEntity boss) {
            boss.effect("rift_collapse", rootPosition(), 0.7f);
        }
        if (f_20919_ >= 160 && !m_9236_().f_46443_) {
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A snowball or egg always deals at least 1 damage.
        if (source.m_7640_() instanceof Snowball || source.m_7640_() instanceof ThrownEgg) {
            amount = Math.max(1.0F, amount);
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Telling the boss is guarded by notified, which is saved, so a reload does not report the
        // break a second time.
        if (!notified && !m_9236_().f_46443_) {
            notified = true;
            if ((controller == null ? null : ((ServerLevel) m_9236_()).m_8791_(controller)) instanceof RitualBossEntity boss) boss.broken(slot(), m_20148_());
        }
        super.m_6667_(source);
        clearSegments();
    }

    /**
     * Flesh-hit effects are limited to one every 8 ticks.
     */
    public void contactSound(Vec3 at) {
        if (!m_9236_().f_46443_ && m_9236_().m_46467_() >= nextHitSound) {
            nextHitSound = m_9236_().m_46467_() + 8L;
            if ((controller == null ? null : ((ServerLevel) m_9236_()).m_8791_(controller)) instanceof RitualBossEntity boss) {
                boss.effect("rift_flesh_hit", at, 0.3f);
            }
        }
    }

    private void clearSegments() {
        if (!m_9236_().f_46443_) {
            for (int i = 0; i < segments.length; i++) {
                RitualSegmentEntity s = segment(i);
                if (s != null) s.m_146870_();
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason why) {
        // Segments are kept when the chunk unloads, since their UUIDs are saved. Any other removal
        // discards them.
        if (why != Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            clearSegments();
        }
        super.m_142687_(why);
    }

    /**
     * The limb never takes fall damage.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (controller != null) {
            tag.m_128362_("Controller", controller);
        }
        tag.m_128365_("VisualRoot", f_19804_.m_135370_(ROOT).m_6426_());
        tag.m_128405_("Slot", slot());
        tag.m_128379_("Notified", notified);
        tag.m_128405_("EntrySoundMask", entrySoundMask);
        tag.m_128356_("Birth", f_19804_.m_135370_(BIRTH));
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] != null) {
                tag.m_128362_("Segment" + i, segments[i]);
            }
        }
    }

    /**
     * A missing Controller leaves it null, which makes tick discard the limb after 120 ticks. A
     * saved Segment0 marks segments as started, and the warmup restarts at 0.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(ROOT, tag.m_128469_("VisualRoot"));
        entrySoundMask = tag.m_128451_("EntrySoundMask");
        controller = tag.m_128403_("Controller") ? tag.m_128342_("Controller") : null;
        f_19804_.m_135381_(SLOT, tag.m_128451_("Slot"));
        notified = tag.m_128471_("Notified");
        f_19804_.m_135381_(BIRTH, tag.m_128441_("Birth") ? tag.m_128454_("Birth") : m_9236_().m_46467_() - 160L);
        for (int i = 0; i < segments.length; i++) {
            segments[i] = tag.m_128403_("Segment" + i) ? tag.m_128342_("Segment" + i) : null;
        }
        segmentsStarted = tag.m_128403_("Segment0");
        segmentWarmup = 0;
        f_19804_.m_135381_(ACTION, 0);
        f_19804_.m_135381_(LANE, new CompoundTag());
    }
}
