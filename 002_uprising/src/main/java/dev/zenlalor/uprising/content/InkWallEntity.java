/*
 * A server-side wall that a PaintBrokenEntity sends straight toward one player. bind records the
 * source and victim and fixes a flat heading. Each tick the wall advances SPEED along that
 * heading, following small ground steps. If its swept step passes within 1.55 of the victim, an
 * unarmored player is captured at once, while an armored player is gripped for 100 ticks and then
 * captured. The wall discards itself when the pairing breaks, a time or distance limit runs out,
 * or its path hits a block. GRIP is synced, and all state is saved to NBT.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class InkWallEntity extends PathfinderMob {
    /**
     * Stored as UUIDs and looked up again every tick, so they survive save and load. Both are null
     * until bind runs.
     */
    private UUID victim, source;
    /**
     * life counts server ticks since spawn or load and picks the time limit. held counts the ticks
     * spent gripping, up to 100.
     */
    private int life, held;
    private Vec3 dir = new Vec3(0, 0, 1);
    private double travelled;
    public static final double SPEED = 0.7;
    public static final double RANGE = 34.0;
    private static final EntityDataAccessor<Boolean> GRIP =
            SynchedEntityData.m_135353_(InkWallEntity.class, EntityDataSerializers.f_135035_);

    public InkWallEntity(EntityType<? extends PathfinderMob> t, Level w) {
        super(t, w);
        m_20242_(true);
        f_19794_ = true;
        m_21530_();
    }
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22278_, 1);
    }
    @Override protected void m_8099_() {}
    @Override protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(GRIP, false);
    }
    public boolean gripping() { return f_19804_.m_135370_(GRIP); }
    /**
     * Must be called after spawning. Before that, victim and source are null and the next server
     * tick discards the wall.
     */
    public void bind(PaintBrokenEntity e, ServerPlayer p) {
        source = e.m_20148_(); victim = p.m_20148_();
        m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        dir = straight(e.m_20182_(), p.m_20182_());
        m_146922_(yawOf(dir));
    }
    /**
     * Returns a flat unit vector. When from and to share x and z (length squared below 1e-6), it
     * returns +Z, so the heading is never zero. For example, a difference of (3, 0, 4) gives (0.6,
     * 0, 0.8).
     */
    public static Vec3 straight(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        return d.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
    }
    /**
     * Gives yaw in degrees from atan2(-x, z). Heading (0, 0, 1) gives 0 and (1, 0, 0) gives -90.
     */
    static float yawOf(Vec3 d) { return (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI); }
    /** Whether the closest point on segment a-b lies within radius of p. */
    public static boolean swept(Vec3 a, Vec3 b, Vec3 p, double radius) {
        // t is the projection of p onto the segment, clamped to 0 to 1, and a zero-length segment
        // uses a. For example, a = (0,0,0), b = (1,0,0) and p = (0.5,0,1.5) give t = 0.5 and a
        // squared distance of 2.25, which is within 1.55² = 2.4025.
        Vec3 d = b.m_82546_(a); double t = d.m_82556_() < 1e-8 ? 0 : Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(d) / d.m_82556_()));
        return a.m_82549_(d.m_82490_(t)).m_82557_(p) <= radius * radius;
    }
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_21525_()) return;
        life++;
        Player raw = victim == null ? null : m_9236_().m_46003_(victim);
        Entity mob = source == null ? null : ((ServerLevel) m_9236_()).m_8791_(source);
        // Any failed pairing or victim check discards the wall. So do passing 240 ticks while
        // gripping or 140 otherwise, or being more than 64 blocks from the source.
        if (!(raw instanceof ServerPlayer p) || !(mob instanceof PaintBrokenEntity e)
                || !PaintBrokenEntity.chaseStage(e.stage()) || !p.m_6084_() || p.m_7500_() || p.m_5833_()
                || HorrorDirector.protectedAt(p) || life > (gripping() ? 240 : 140) || m_20280_(e) > 64 * 64) { m_146870_(); return; }

        // While gripping, the wall snaps to the victim with zero motion and reapplies an 8-tick
        // effect at amplifier 2 each tick. Capture follows on the 100th held tick.
        if (gripping()) {
            m_6027_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            m_20256_(Vec3.f_82478_);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 2, false, false));
            if (++held >= 100) { PaintEncounters.capture(p, e); m_146870_(); }
            return;
        }

        // b is only a candidate position. It may be dropped to ground height or refused by the ray
        // below.
        Vec3 a = m_20182_(), target = p.m_20182_(), b = a.m_82549_(dir.m_82490_(SPEED));
        m_146922_(yawOf(dir)); m_5618_(m_146908_()); m_5616_(m_146908_());
        travelled += SPEED;
        // Since 0.7 × 49 = 34.3 exceeds RANGE, the wall is discarded on its 49th movement tick, so
        // it moves at most 48 times.
        if (travelled > RANGE) { m_146870_(); return; }
        // Follow the ground when the step is small
        int gy = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(b.f_82479_), Mth.m_14107_(b.f_82481_));
        // Snaps y to the ground only when the ground is within 1.25 of the current height. Past a
        // larger drop or rise, the wall keeps its height.
        if (Math.abs(gy - a.f_82480_) <= 1.25) b = new Vec3(b.f_82479_, gy, b.f_82481_);
        // The ray runs 1.2 blocks above the old and new positions, and any block hit discards the
        // wall instead of moving it.
        BlockHitResult ray = m_9236_().m_45547_(new ClipContext(
                a.m_82520_(0, 1.2, 0), b.m_82520_(0, 1.2, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (ray.m_6662_() != HitResult.Type.MISS) { m_146870_(); return; }
        m_6034_(b.f_82479_, b.f_82480_, b.f_82481_);
        // The first 12 ticks cannot hit, then each tick tests the segment just travelled. An
        // armored player sets GRIP and gets a message, and anyone else is captured and the wall
        // discarded.
        if (life > 12 && swept(a, b, target, 1.55)) {
            if (PaintEncounters.armored(p)) { f_19804_.m_135381_(GRIP, true); PaintEncounters.say(p, "patch.paint.line.tear_threads"); }
            else { PaintEncounters.capture(p, e); m_146870_(); }
        }
    }
    @Override public void m_7380_(CompoundTag n) {
        super.m_7380_(n);
        if (victim != null) n.m_128362_("Victim", victim); if (source != null) n.m_128362_("Source", source);
        n.m_128405_("Life", life); n.m_128347_("DirX", dir.f_82479_); n.m_128347_("DirZ", dir.f_82481_);
        n.m_128347_("Travelled", travelled); n.m_128405_("Held", held); n.m_128379_("Grip", gripping());
    }
    @Override public void m_7378_(CompoundTag n) {
        super.m_7378_(n);
        if (n.m_128403_("Victim")) victim = n.m_128342_("Victim"); if (n.m_128403_("Source")) source = n.m_128342_("Source");
        life = n.m_128451_("Life");
        // The loaded heading is normalized again through straight, so a stored zero heading
        // becomes +Z. Without DirX, the default +Z is kept.
        if (n.m_128441_("DirX")) dir = straight(Vec3.f_82478_, new Vec3(n.m_128459_("DirX"), 0, n.m_128459_("DirZ")));
        travelled = n.m_128459_("Travelled"); held = n.m_128451_("Held"); f_19804_.m_135381_(GRIP, n.m_128471_("Grip"));
    }
}
