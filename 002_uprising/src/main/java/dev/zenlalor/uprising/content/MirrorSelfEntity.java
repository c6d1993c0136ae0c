/*
 * A mob that replays its owner's movement mirrored across a vertical plane, then acts on its own.
 * setup() must run first: it records the owner, the anchor where the mirror stands, the player's
 * start position and the plane normal, and a mirror without an owner removes itself on the server
 * tick. Each server tick stores a Snap of the player in history; once more than DELAY are queued,
 * the oldest is replayed, reflected about the anchor. The synced PHASE then moves from copying (0)
 * to staring (1) to approaching (2), while the client only uses the movement to animate limbs.
 */
package dev.zenlalor.uprising.content;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A reflection of its owner: mirrors the player's movement across a plane, {@link #DELAY} ticks behind.
 * After a while it stops copying and stares, then walks toward the player and vanishes.
 */
public final class MirrorSelfEntity extends Mob {
    public static final int DELAY = 10;
    /**
     * One tick of the owner's state: position, rotation, crouching and the swing flag.
     */
    private record Snap(Vec3 pos, float yaw, float pitch, boolean crouch, boolean swing) {}

    /**
     * Synced so the client can read phase(); the server sets 0, 1 or 2 and only ever moves it
     * forward.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(MirrorSelfEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Owner snapshots, newest at the end; between phase-0 ticks it holds DELAY entries once
     * filled.
     */
    private final ArrayDeque<Snap> history = new ArrayDeque<>();
    /**
     * Set only by setup(). m_7380_ and m_7378_ do not store it, so a reloaded mirror has no owner
     * and removes itself on its first server tick.
     */
    private UUID owner;
    /**
     * The reflection is placed around this point: offsets from origin, the player's position at
     * setup, are reflected and added to it.
     */
    private Vec3 anchor = Vec3.f_82478_;
    private Vec3 origin = Vec3.f_82478_;
    /**
     * Unit horizontal direction from the player to the anchor at setup, used as the normal of the
     * mirror plane.
     */
    private Vec3 normal = new Vec3(1, 0, 0);
    // Ticks spent copying the player before it stops and stares.
    private int copyTicks = 300;
    /**
     * Ticks spent in the current phase; reset to 0 on each phase change, and not advanced while a
     * dialogue runs.
     */
    private int phaseAge;
    private boolean lastSwing;
    /**
     * Game time until which the dialogue stare lasts; Java's default of 0 means no stare until
     * beginDialogue() is called.
     */
    private long dialogueUntil;

    public MirrorSelfEntity(EntityType<? extends MirrorSelfEntity> type, Level level) {
        super(type, level);
        m_21557_(true);
        f_19794_ = true;
        m_20242_(true);
        m_20331_(true);
        m_21530_();
        // Copied gear never drops.
        for (EquipmentSlot slot : EquipmentSlot.values()) m_21409_(slot, 0.0F);
    }

    public boolean belongs(UUID id) {
        return id != null && id.equals(owner);
    }

    /** Holds it still, facing the player, for a minute. */
    public void beginDialogue() {
        // The stare lasts 1200 ticks from now, but tick() keeps it only while f_19797_ is below
        // 3600.
        dialogueUntil = m_9236_().m_46467_() + 1200;
    }

    public int phase() {
        return f_19804_.m_135370_(PHASE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PHASE, 0);
    }

    public void setup(ServerPlayer player, Vec3 at) {
        owner = player.m_20148_();
        anchor = at;
        origin = player.m_20182_();
        // The normal comes from this ray with y set to 0, so the plane stands vertical between the
        // player and the anchor.
        Vec3 ray = at.m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(ray.f_82479_, 0.0, ray.f_82481_);
        normal = flat.m_82541_();
        // Copying lasts 220 plus 0 to 259 ticks, so 220 to 479 in all.
        copyTicks = 220 + player.m_217043_().m_188503_(260);
        // The starting yaw is reflected the same way replayed yaws are, so the mirror starts in
        // the pose its replay will use.
        float yaw = SeamDirector.reflectYaw(player.m_146908_(), normal);
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, player.m_146909_());
        m_5616_(yaw);
        f_20883_ = yaw;
        m_6593_(Component.m_237113_(GlitchDirector.twin(player.m_36316_().getName(), player.m_20148_())));
        m_20340_(true);
        copyGear(player);
    }

    private void copyGear(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack want = player.m_6844_(slot);
            // Only slots whose stack differs are replaced, and each with a copy, so the mirror
            // does not share the player's stack.
            if (!ItemStack.m_41728_(want, m_6844_(slot))) m_8061_(slot, want.m_41777_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // Client only: the horizontal distance moved since the last tick, times 4 and capped
            // at 1, drives the limb animation; for example, 0.1 blocks per tick gives 0.4.
            float speed = (float) Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_)
                    + (m_20189_() - f_19856_) * (m_20189_() - f_19856_));
            f_267362_.m_267566_(Math.min(speed * 4.0F, 1.0F), 0.4F);
            return;
        }

        ServerPlayer player = owner == null ? null : (ServerPlayer) m_9236_().m_46003_(owner);
        // Distances are squared, so 110 * 110 is a 110-block limit; failing any of these checks
        // removes the mirror with no message or sound.
        if (player == null || player.m_213877_() || m_20280_(player) > 110.0 * 110.0 || player.m_5833_()) {
            m_146870_();
            return;
        }

        // While a dialogue runs it only stares at the player.
        if (m_9236_().m_46467_() < dialogueUntil && f_19797_ < 3600) {
            face(player);
            return;
        }
        phaseAge++;
        int phase = phase();

        if (phase == 0) {
            history.addLast(new Snap(player.m_20182_(), player.m_146908_(), player.m_146909_(),
                    player.m_6144_(), player.f_20911_));
            // The queue fills first: after DELAY + 1 snapshots the oldest is replayed, so the
            // mirror shows the player as they were DELAY ticks ago and stays still for its first
            // DELAY ticks.
            if (history.size() > DELAY) {
                Snap snap = history.removeFirst();
                Vec3 offset = snap.pos.m_82546_(origin);
                // The offset from origin is reflected by SeamDirector.reflect, placed around the
                // anchor, then moved to standable ground by ground().
                Vec3 reflected = anchor.m_82549_(SeamDirector.reflect(offset, normal));
                reflected = ground(reflected);
                float yaw = SeamDirector.reflectYaw(snap.yaw, normal);
                m_6034_(reflected.f_82479_, reflected.f_82480_, reflected.f_82481_);
                m_146922_(yaw);
                m_5616_(yaw);
                f_20883_ = yaw;
                m_146926_(snap.pitch);
                m_20260_(snap.crouch);
                m_20124_(snap.crouch ? Pose.CROUCHING : Pose.STANDING);
                // Swing on the rising edge only: a held swing would replay over and over.
                if (snap.swing && !lastSwing) m_6674_(InteractionHand.MAIN_HAND);
                lastSwing = snap.swing;
                // Gear is refreshed on every tenth f_19797_ value, not every tick.
                if (f_19797_ % 10 == 0) copyGear(player);

                // Coming within 10 blocks ends the copy silently, with no leave message; this
                // check runs before the copyTicks timeout.
                if (m_20280_(player) < 10.0 * 10.0) {
                    vanish(player, false);
                } else if (phaseAge >= copyTicks) {
                    f_19804_.m_135381_(PHASE, 1);
                    phaseAge = 0;
                    m_20260_(false);
                    m_20124_(Pose.STANDING);
                    // When copying ends: a breath behind the player's shoulder.
                    HorrorDirector.spatial(player, "breath_close",
                            player.m_20182_().m_82520_(0, 1.5, 0).m_82549_(player.m_20154_().m_82490_(-1.5)), 0.2F, 0.92F);
                }
            }
        } else if (phase == 1) {
            face(player);
            // Within 9 blocks it vanishes with a leave message; otherwise it moves to phase 2
            // after 200 ticks of staring.
            if (m_20280_(player) < 9.0 * 9.0) vanish(player, true);
            else if (phaseAge >= 200) {
                f_19804_.m_135381_(PHASE, 2);
                phaseAge = 0;
            }
        } else {
            // Phase 2: walks toward the player and vanishes once close or after 120 ticks.
            face(player);
            Vec3 away = player.m_20182_().m_82546_(m_20182_());
            away = new Vec3(away.f_82479_, 0, away.f_82481_);
            // Compares the squared horizontal distance with 6 * 6; at 0.11 blocks per tick, the
            // 120-tick limit covers about 13 blocks at most.
            if (away.m_82556_() < 6.0 * 6.0 || phaseAge > 120) {
                vanish(player, true);
            } else {
                Vec3 step = ground(m_20182_().m_82549_(away.m_82541_().m_82490_(0.11)));
                m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
            }
        }
    }

    private void face(ServerPlayer player) {
        Vec3 look = player.m_146892_().m_82546_(m_146892_());
        // atan2(-dx, dz) gives the yaw toward the player's eyes, and the pitch is negative when
        // the player's eyes are higher.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        // In phase 1 the stare tilts further down the longer it lasts.
        float pitch = (float) Math.toDegrees(-Math.atan2(look.f_82480_, Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_)));
        m_146922_(yaw);
        m_5616_(yaw);
        f_20883_ = yaw;
        // Example: 100 ticks into phase 1 adds 10 degrees of tilt, and from 180 ticks on it stays
        // at 18.
        m_146926_(pitch + (phase() == 1 ? Math.min(18.0F, phaseAge * 0.1F) : 0.0F));
    }

    private Vec3 ground(Vec3 pos) {
        Level level = m_9236_();
        // Scans from 2 blocks above to 4 below and takes the first spot whose foot and head blocks
        // have empty collision and whose block below does not; the +0.01 makes a y of 63.995 floor
        // to 64 instead of 63.
        int y0 = (int) Math.floor(pos.f_82480_ + 0.01);
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos foot = BlockPos.m_274561_(pos.f_82479_, y0 + dy, pos.f_82481_);
            boolean footClear = level.m_8055_(foot).m_60812_(level, foot).m_83281_();
            boolean headClear = level.m_8055_(foot.m_7494_()).m_60812_(level, foot.m_7494_()).m_83281_();
            boolean belowClear = level.m_8055_(foot.m_7495_()).m_60812_(level, foot.m_7495_()).m_83281_();
            if (footClear && headClear && !belowClear) return new Vec3(pos.f_82479_, foot.m_123342_(), pos.f_82481_);
        }
        // With no such spot in range, the mirror keeps its current height.
        return new Vec3(pos.f_82479_, m_20186_(), pos.f_82481_);
    }

    private void vanish(ServerPlayer player, boolean left) {
        // With left set, the owner alone gets a yellow vanilla "player left" line carrying the
        // mirror's name, as if a player had disconnected.
        if (left) player.m_213846_(Component.m_237110_("multiplayer.player.left", m_7770_()).m_130940_(ChatFormatting.YELLOW));
        HorrorDirector.spatial(player, "watcher_retreat", m_20182_().m_82520_(0, 1, 0), 0.3F, 1.0F);
        m_146870_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // False is returned in every case, so damage never applies; only a hit from the owner has
        // any effect.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player && player.m_20148_().equals(owner)) {
            // Being hit by its owner dismisses it.
            vanish(player, true);
        }
        return false;
    }

    public boolean m_6459_(ServerPlayer player) {
        // True only for the owner, or for any player while no owner is set.
        return owner == null || owner.equals(player.m_20148_());
    }

    public boolean m_142391_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(Entity entity) {
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    public void m_267651_(boolean flying) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0);
    }
}
