package dev.zenlalor.uprising.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Stalks one owner by sound. It strikes only while the owner is noisy and close; if the owner stays
 *  quiet for {@link #LOST} ticks, it gives up and disappears. */
public final class SewnEntity extends PathfinderMob {
    public static final int LOST = 800;
    /**
     * The set holds its entities weakly, so one that is never passed through m_142687_ still
     * doesn't keep itself reachable from here; every reader skips null and removed entries.
     */
    private static final Set<SewnEntity> LIVE = Collections.newSetFromMap(new WeakHashMap<>());

    private UUID owner;
    /**
     * Used only until setup replaces it; each server tick takes one off, and reaching 0 removes
     * the entity.
     */
    private int life = 2400;
    private int ownerQuiet = 0;
    private int cooldown = 0;
    private int standoff = 0;
    private int nextClick = 40;
    private int nextDrift = 100;
    private boolean hint;
    private boolean ownerHeardLast;
    /** A copy keeps going even when the owner is not eligible for the veil. */
    private boolean copy;
    /** The last position it heard and is heading for, or null. */
    private Vec3 heard;

    public SewnEntity(EntityType<? extends SewnEntity> type, Level level) {
        super(type, level);
        m_20331_(true);
        m_20340_(false);
    }

    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    /** The tracked entities that have not been removed yet. */
    static List<SewnEntity> live() {
        // A fresh list is returned, so callers may remove entities while looping; removal calls
        // LIVE.remove, which would otherwise change the set under an open iterator.
        List<SewnEntity> out = new ArrayList<>();
        for (SewnEntity e : LIVE) if (e != null && !e.m_213877_()) out.add(e);
        return out;
    }

    static boolean none() {
        for (SewnEntity e : LIVE) if (e != null && !e.m_213877_()) return false;
        return true;
    }

    static SewnEntity owned(ServerPlayer p) {
        for (SewnEntity e : LIVE) if (e != null && !e.m_213877_() && e.belongs(p.m_20148_())) return e;
        return null;
    }

    static void forgetAll() { LIVE.clear(); }

    @Override protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /** Binds it to its owner, places it facing them and starts tracking it. */
    public void setup(ServerPlayer target, Vec3 where, int ticks, boolean hint) {
        this.owner = target.m_20148_();
        this.life = ticks;
        this.hint = hint;
        Vec3 d = target.m_20182_().m_82546_(where);
        // Yaw in degrees from the x/z offset toward the owner, shifted by 90; an owner straight
        // along +z (dx 0, dz 1) gives atan2 = 90°, so yaw 0.
        float yaw = (float) (Math.atan2(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90f;
        m_7678_(where.f_82479_, where.f_82480_, where.f_82481_, yaw, 0);
        this.heard = target.m_20182_();
        LIVE.add(this);
    }

    /** Marks this one as a copy. */
    public void inBackup() { this.copy = true; }

    /** Raises its base movement speed. */
    public void hurry() {
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22100_(0.31);
    }

    public boolean belongs(UUID id) { return id != null && id.equals(owner); }

    public int ownerQuiet() { return ownerQuiet; }

    /** A sound at {@code where}: if within {@code radius}, it heads there. A sound from the owner
     *  also resets the owner's quiet counter. */
    public boolean hear(Vec3 where, double radius, boolean fromOwner) {
        // Squared distances are compared, so no square root is needed; a radius of 16 admits
        // sounds up to 256 squared.
        if (m_213877_() || where.m_82557_(m_20182_()) > radius * radius) return false;
        this.heard = where;
        this.ownerHeardLast = fromOwner;
        this.standoff = 0;
        if (fromOwner) this.ownerQuiet = 0;
        return true;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        Player found = owner == null ? null : m_9236_().m_46003_(owner);
        ServerPlayer p = found instanceof ServerPlayer sp ? sp : null;
        // The owner is looked up by UUID in this level only, so an owner who is gone or in another
        // level also removes it. life is only counted down once every earlier check has passed.
        if (p == null || !p.m_6084_() || p.m_7500_() || p.m_5833_()
                || (!copy && !VeilDirector.eligible(p))
                || p.m_9236_() != m_9236_() || --life <= 0) {
            m_146870_();
            return;
        }
        // Counts up every tick; only hear() with fromOwner resets it. It gives up on the tick the
        // count reaches 801.
        ownerQuiet++;
        if (cooldown > 0) cooldown--;

        if (hint && f_19797_ == 70) {
            p.m_5661_(Component.m_237115_("patch.hell.sewn.hint").m_130940_(ChatFormatting.GRAY), true);
        }

        // Quiet long enough and it isn't angry — it's just gone.
        if (ownerQuiet > LOST) {
            HorrorDirector.spatial(p, "watcher_retreat", m_20182_().m_82520_(0, 1.2, 0), 0.5f, 0.7f);
            p.m_5661_(Component.m_237115_("patch.hell.sewn.lost").m_130940_(ChatFormatting.GRAY), true);
            m_146870_();
            return;
        }

        double dist = m_20280_(p);
        // The owner counts as noisy for 30 ticks after last being heard.
        boolean noisy = ownerQuiet < 30;
        if (dist < 3.6 && standoff >= 0) {
            m_21573_().m_26573_();
            m_21563_().m_24960_(p, 30f, 30f);
            // A strike sets cooldown to 25, and cooldown drops by one per tick, so a noisy owner
            // is hit at most once every 25 ticks.
            if (noisy && cooldown <= 0) {
                m_6674_(InteractionHand.MAIN_HAND);
                p.m_6469_(m_269291_().m_269333_(this), 8f);
                cooldown = 25;
            } else if (!noisy) {
                // Close to a quiet owner it only stands and breathes.
                if (++standoff == 1) p.m_5661_(Component.m_237115_("patch.hell.sewn.close").m_130940_(ChatFormatting.DARK_GRAY), true);
                // standoff starts at 1, so the message is sent once and the breath plays on
                // standoff 1, 31, 61 and 91. Any sound passed to hear() resets standoff and starts
                // this over.
                if (standoff % 30 == 1) HorrorDirector.spatial(p, "breath_close", m_146892_(), 0.45f, 0.7f);
                // After a while it heads for a random spot ten blocks away.
                if (standoff > 120) {
                    standoff = -1;
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    heard = m_20182_().m_82520_(Math.cos(a) * 10, 0, Math.sin(a) * 10);
                    // Cleared so the walk to the random spot uses the slower 1.1 speed, not 1.7.
                    ownerHeardLast = false;
                }
            }
        } else if (heard != null) {
            // Follows what it last heard — and runs to it, when that was the owner's own movement.
            double speed = ownerHeardLast && dist < 100 ? 1.7 : 1.1;
            // It re-paths only every 10 ticks, or when m_26571_ is true, not on every tick.
            if (f_19797_ % 10 == 0 || m_21573_().m_26571_()) m_21573_().m_26519_(heard.f_82479_, heard.f_82480_, heard.f_82481_, speed);
            // Within 1.5 blocks (2.25 squared) the target counts as reached and is dropped.
            if (m_20238_(heard) < 1.5 * 1.5) { heard = null; standoff = 0; m_21573_().m_26573_(); }
        } else if (--nextDrift <= 0) {
            // With nothing heard, it drifts toward a rough guess of the owner's position.
            nextDrift = 80 + f_19796_.m_188503_(60);
            Vec3 guess = p.m_20182_().m_82520_(f_19796_.m_188583_() * 8, 0, f_19796_.m_188583_() * 8);
            m_21573_().m_26519_(guess.f_82479_, guess.f_82480_, guess.f_82481_, 0.7);
        }

        if (--nextClick <= 0) {
            // The clicks come every 22 to 41 ticks while it has a target, and every 50 to 69 ticks
            // otherwise.
            nextClick = (heard != null ? 22 : 50) + f_19796_.m_188503_(20);
            HorrorDirector.spatial(p, "sewn_click", m_146892_(),
                    0.9f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
    }

    @Override public boolean m_7327_(Entity target) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }

    @Override public void m_142687_(RemovalReason reason) {
        // Taken out of LIVE before the parent removal runs, so lookups during removal no longer
        // return it.
        LIVE.remove(this);
        super.m_142687_(reason);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    /**
     * owner, heard and life are not written by m_7380_, so a reloaded entity would have none of
     * them.
     */
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Not kept across reloads.
        m_146870_();
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

}
