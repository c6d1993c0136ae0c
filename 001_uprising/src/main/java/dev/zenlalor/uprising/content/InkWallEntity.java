/*
 * Runs a wall that moves in a fixed horizontal line from a Broken Paint toward a player, then
 * either captures the player or pins them. bind() sets the painter, victim, start point and
 * heading once. Each server tick then rechecks both entities, moves the wall by SPEED, snaps it to
 * nearby ground and tests the swept step against the player. On contact, PaintEncounters decides
 * between an immediate capture and setting the synced GRIP flag; once GRIP is set, the wall
 * follows the player until held reaches 100. All of this state round-trips through the NBT save
 * and load pair.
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

/** A wall of ink sent by a Broken Paint straight at its victim. It slides along the
    ground and, on reaching the player, either captures them or holds them in place. */
public final class InkWallEntity extends PathfinderMob {

    /**
     * Both UUIDs stay null until bind() or a load sets them; if either is null, the next server
     * tick discards the wall.
     */
    private UUID victim;
    private UUID source;
    /**
     * life counts every server tick; held counts only ticks spent gripping.
     */
    private int life;
    private int held;
    /**
     * Set only by bind() and load, never by the tick, so the wall keeps its first heading and does
     * not steer after a moving player.
     */
    private Vec3 dir = new Vec3(0, 0, 1);
    private double travelled;
    /**
     * At 0.70 per tick, travelled first exceeds RANGE on the 49th moving tick (49 × 0.70 = 34.3),
     * well before the 140-tick life cap.
     */
    public static final double SPEED = 0.70;
    public static final double RANGE = 34.0;

    private static final EntityDataAccessor<Boolean> GRIP =
            SynchedEntityData.m_135353_(InkWallEntity.class, EntityDataSerializers.f_135035_);

    public InkWallEntity(EntityType<? extends PathfinderMob> t, Level lvl) {
        super(t, lvl);
        m_20242_(true);
        f_19794_ = true;
        m_21530_();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20)
                .m_22268_(Attributes.f_22278_, 1);
    }

    @Override protected void m_8099_() {}
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(GRIP, false); }
    public boolean gripping() { return f_19804_.m_135370_(GRIP); }

    /**
     * Must be called before the first tick; it places the wall on the painter and aims it at where
     * the player stands now.
     */
    public void bind(PaintBrokenEntity painter, ServerPlayer player) {
        source = painter.m_20148_();
        victim = player.m_20148_();
        m_6034_(painter.m_20185_(), painter.m_20186_(), painter.m_20189_());
        dir = straight(painter.m_20182_(), player.m_20182_());
        m_146922_(yawOf(dir));
    }

    /**
     * Y is dropped before the result is scaled. For example, from (0,64,0) to (3,70,4) gives
     * (3,0,4), which becomes (0.6,0,0.8). Nearly equal X and Z fall back to +Z, so the heading is
     * never zero.
     */
    public static Vec3 straight(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.f_82479_ - from.f_82479_, 0.0, to.f_82481_ - from.f_82481_);
        return d.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : d.m_82541_();
    }

    static float yawOf(Vec3 d) {
        // Example: (0,0,1) gives 0 degrees, and (1,0,0) gives atan2(-1,0) = -90 degrees.
        return (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
    }

    /** Whether the segment from a to b comes within radius of p, using the nearest
        point on the segment so a whole step is tested rather than just its end. */
    public static boolean swept(Vec3 a, Vec3 b, Vec3 p, double radius) {
        Vec3 ab = b.m_82546_(a);
        double length2 = ab.m_82556_();
        // Example: a=(0,0,0), b=(0.7,0,0), p=(0.35,0,1.5) gives t = 0.245/0.49 = 0.5, so the
        // nearest point is (0.35,0,0). The squared distance is 2.25, within 1.55² = 2.4025. A
        // near-zero step sets t to 0 and tests a alone.
        double t = length2 < 1.0E-8 ? 0 : Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / length2, 0, 1);
        return a.m_82549_(ab.m_82490_(t)).m_82557_(p) <= radius * radius;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only server code runs past this return, which is what makes the ServerLevel cast below
        // hold.
        if (m_9236_().f_46443_ || m_21525_()) return;
        life++;
        Player player = victim == null ? null : m_9236_().m_46003_(victim);
        Entity ent = source == null ? null : ((ServerLevel) m_9236_()).m_8791_(source);
        // The life cap rises from 140 to 240 while gripping. A grip set at life L captures at
        // L+100, so any grip starting by life 140 completes; movement ends by about life 49.
        if (!(player instanceof ServerPlayer sp) || !(ent instanceof PaintBrokenEntity painter)
                || !PaintBrokenEntity.chaseStage(painter.stage()) || !player.m_6084_()
                || player.m_7500_() || player.m_5833_() || HorrorDirector.protectedAt(sp)
                || life > (gripping() ? 240 : 140) || m_20280_(painter) > 4096.0) {
            m_146870_();
            return;
        }
        if (gripping()) {
            // The wall is pinned to the player every tick. The 8-tick effect is reapplied each
            // tick, so it lapses shortly after the wall is gone.
            m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            m_20256_(Vec3.f_82478_);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 2, false, false));
            if (++held >= 100) { PaintEncounters.capture(sp, painter); m_146870_(); }
            return;
        }

        Vec3 from = m_20182_();
        // Sampled before the move, so the test below uses the player's position at the start of
        // the tick.
        Vec3 target = sp.m_20182_();
        Vec3 to = from.m_82549_(dir.m_82490_(SPEED));
        float yaw = yawOf(dir);
        m_146922_(yaw); m_5618_(yaw); m_5616_(yaw);
        // Range is checked before the ground and block tests, so a step past RANGE is never taken.
        travelled += SPEED;
        if (travelled > RANGE) { m_146870_(); return; }

        int floor = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(to.f_82479_), Mth.m_14107_(to.f_82481_));
        // Examples: from.y=64 with floor 65 snaps to 65, while floor 67 or 62 leaves y at 64,
        // because dir carries no Y.
        if (Math.abs(floor - from.f_82480_) <= 1.25) to = new Vec3(to.f_82479_, floor, to.f_82481_);
        // The line runs 1.2 above both the old and new positions; any hit discards the wall
        // instead of letting it pass through.
        BlockHitResult cover = m_9236_().m_45547_(new ClipContext(from.m_82520_(0, 1.2, 0), to.m_82520_(0, 1.2, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (cover.m_6662_() != HitResult.Type.MISS) { m_146870_(); return; }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // After a short grace period, test the whole step against the player so the
        // fixed stride cannot pass through them.
        if (life > 12 && swept(from, to, target, 1.55)) {
            // An armored player gets GRIP set, so the gripping branch above handles them from the
            // next tick; anyone else is captured and the wall is removed.
            if (PaintEncounters.armored(sp)) {
                f_19804_.m_135381_(GRIP, true);
                PaintEncounters.say(sp, "Рви нити. Ещё можно.");
            } else { PaintEncounters.capture(sp, painter); m_146870_(); }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (victim != null) tag.m_128362_("Victim", victim);
        if (source != null) tag.m_128362_("Source", source);
        // dir is stored as X and Z only, because it never has a Y part.
        tag.m_128405_("Life", life); tag.m_128347_("DirX", dir.f_82479_); tag.m_128347_("DirZ", dir.f_82481_);
        tag.m_128347_("Travelled", travelled); tag.m_128405_("Held", held); tag.m_128379_("Grip", gripping());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Victim")) victim = tag.m_128342_("Victim");
        if (tag.m_128403_("Source")) source = tag.m_128342_("Source");
        life = tag.m_128451_("Life");
        // The stored pair is passed through straight() again, so it comes back at unit length and
        // a zero pair becomes +Z. Without DirX, the +Z field default stays.
        if (tag.m_128441_("DirX")) dir = straight(Vec3.f_82478_, new Vec3(tag.m_128459_("DirX"), 0, tag.m_128459_("DirZ")));
        travelled = tag.m_128459_("Travelled"); held = tag.m_128451_("Held");
        f_19804_.m_135381_(GRIP, tag.m_128471_("Grip"));
    }
}
