/*
 * Drives a server-side stalking entity tied to one owning player, in one of two forms chosen by
 * bind. Form 0, the horizon figure, keeps its drawn root, yaw, art height and grip points in
 * synchronized data while the entity itself rides along with the player. Form 1 walks toward the
 * player, freezing while looked at and charging once gazed at long enough. Each server tick counts
 * age, removes the entity when its owner becomes unsuitable, tests whether the owner is looking at
 * it, and then runs the behavior for its form. Exhibition mode floats, skips all behavior and
 * lives up to 7200 ticks. bind has to run before the entity joins the world, because
 * onAddedToWorld registers it in PresenceIndex under whatever owner is set at that moment.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * The entity keeps no health: hurt always returns false, and removal comes only from discard calls
 * in the tick logic or from the caller.
 */
public final class ApparitionEntity extends Entity {
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    public int previewPose() { return f_19804_.m_135370_(PREVIEW); }
    /**
     * Only exhibition entities accept a pose, clamped to 0..9; for example, 12 is stored as 9. The
     * return value reports whether the call was accepted.
     */
    public boolean setPreviewPose(int pose) { if (!exhibition) return false; f_19804_.m_135381_(PREVIEW, Math.max(0, Math.min(9, pose))); return true; }
    private static final EntityDataAccessor<Integer> PREVIEW = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the horizon layout (root X/Y/Z, Yaw, optional Ridge and L/R grip offsets) as one
     * synced compound. An empty tag means no layout has been placed yet.
     */
    private static final EntityDataAccessor<CompoundTag> HORIZON = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Art height in blocks for form 0. The default is 42, bind sets 112..144, the tick fallback
     * sets 128, and loading clamps it to 42..160.
     */
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server age mirrored to clients every 5 ticks, for form 0 only; renderAge fills the gaps on
     * the client.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick at which the next resonance cue fires (first at age 180), and how many cues have fired
     * so far (at most 6).
     */
    private int resonanceNext = 180, resonanceBeat;
    private boolean aftermath;
    private UUID owner;
    /**
     * seen counts consecutive watched ticks until a charge resets it, and unseen counts
     * consecutive unwatched ticks. hits is saved and loaded but not otherwise changed here.
     */
    private int age, seen, unseen, hits, charge;
    /**
     * Client-only bookkeeping: the last synced age that was seen and the local tick count when it
     * arrived.
     */
    private int clientAgeBase = -1;
    private int clientAgeTick;
    private boolean exhibition;
    /**
     * intent takes values 0..2. Value 1 allows contact, any other value makes the entity vanish on
     * contact, and 2 turns into 1 at revealAt. revealAt and gazeLimit are re-rolled by bind.
     */
    private int intent = 1, revealAt = 240, gazeLimit = 90;

    /**
     * floorMod keeps the value in 0..2 even for negative input; for example, -1 becomes 2.
     */
    public void intent(int value) { intent = Math.floorMod(value, 3); }
    public int hiddenIntent() { return intent; }

    public ApparitionEntity(EntityType<?> type, Level level) { super(type, level); }

    /**
     * Registers every synced field with its default. A horizon figure with an empty HORIZON tag
     * gets its root placed by the first server tick.
     */
    @Override protected void m_8097_() {
        f_19804_.m_135372_(HORIZON, new CompoundTag());
        f_19804_.m_135372_(HEIGHT, 42);
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(FORM, 0);
        f_19804_.m_135372_(STATE, 0);
        f_19804_.m_135372_(PREVIEW, 0);
    }

    public int form() { return f_19804_.m_135370_(FORM); }
    public boolean charging() { return f_19804_.m_135370_(STATE) == 1; }
    public boolean belongs(UUID id) { return id != null && id.equals(owner); }

    /**
     * form is reduced mod 2 for the synced value, but the horizon branch tests the raw argument.
     * revealAt lands in 140..339 and gazeLimit in 50..139.
     */
    public void bind(ServerPlayer player, int form, boolean exhibit) {
        owner = player.m_20148_();
        f_19804_.m_135381_(FORM, Math.floorMod(form, 2));
        exhibition = exhibit;
        revealAt = 140 + f_19796_.m_188503_(200);
        gazeLimit = 50 + f_19796_.m_188503_(90);
        if (form == 0 && !exhibit) {
            Vec3 root = m_20182_();
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("X", root.f_82479_); tag.m_128347_("Y", root.f_82480_); tag.m_128347_("Z", root.f_82481_);
            // Yaw is atan2(dx, dz) of the vector from the root to the player, so the figure faces
            // its owner; for example, a player due +X gives 90 degrees.
            Vec3 facing = player.m_20182_().m_82546_(root);
            tag.m_128350_("Yaw", (float) Math.toDegrees(Math.atan2(facing.f_82479_, facing.f_82481_)));
            f_19804_.m_135381_(HORIZON, tag);
            f_19804_.m_135381_(HEIGHT, 112 + f_19796_.m_188503_(33));
            // After the root is stored, the entity itself moves onto the player and stops
            // colliding; only visualPosition reports the distant root.
            m_146884_(player.m_20182_());
            f_19794_ = true;
        }
        m_20242_(form == 0 || exhibit);
    }

    public float artHeight() { return form() == 0 ? f_19804_.m_135370_(HEIGHT) : 6.8F; }

    /**
     * Moves ownership of a horizon figure to the first other player that VeilDirector marks
     * eligible, that is within 48 blocks (2304 = 48 squared) and that PresenceIndex does not list
     * as active. Returns false when no such player is found.
     */
    public boolean handoff(ServerPlayer leaving) {
        if (!isHorizon() || !belongs(leaving.m_20148_())) return false;
        for (ServerPlayer next : ((ServerLevel) m_9236_()).m_6907_()) {
            if (next == leaving || !VeilDirector.eligible(next) || next.m_20280_(this) > 2304D || PresenceIndex.active(next)) continue;
            owner = next.m_20148_(); m_146884_(next.m_20182_()); PresenceIndex.add(this, owner); return true;
        }
        return false;
    }

    public boolean isHorizon() { return form() == 0 && !exhibition; }
    /**
     * Falls back to the entity's real position for form 1, exhibition, or before a root has been
     * stored.
     */
    public Vec3 visualPosition() {
        CompoundTag tag = f_19804_.m_135370_(HORIZON);
        return isHorizon() && tag.m_128441_("X") ? new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z")) : m_20182_();
    }
    /**
     * Copies the current layout so that existing keys survive, then overwrites the root and yaw
     * and stores both grips relative to the new root.
     */
    public void configureRidge(Vec3 root, float yaw, Vec3 left, Vec3 right) {
        CompoundTag tag = f_19804_.m_135370_(HORIZON).m_6426_();
        tag.m_128347_("X", root.f_82479_); tag.m_128347_("Y", root.f_82480_); tag.m_128347_("Z", root.f_82481_); tag.m_128350_("Yaw", yaw); tag.m_128379_("Ridge", true);
        storeGrip(tag, "L", left, root, yaw); storeGrip(tag, "R", right, root, yaw);
        f_19804_.m_135381_(HORIZON, tag);
    }
    /**
     * Converts a world point into a grip offset: subtract the root, divide by artHeight, then
     * rotate by yaw. horizonGripWorld applies the inverse rotation and scale, so the same yaw and
     * height give back the original point. This means the height must be final before this runs.
     */
    private void storeGrip(CompoundTag tag, String key, Vec3 at, Vec3 root, float yaw) {
        Vec3 offset = at.m_82546_(root).m_82490_(1.0F / artHeight());
        double angle = Math.toRadians(yaw);
        tag.m_128350_(key + "X", (float) (offset.f_82479_ * Math.cos(angle) - offset.f_82481_ * Math.sin(angle)));
        tag.m_128350_(key + "Y", (float) offset.f_82480_);
        tag.m_128350_(key + "Z", (float) (offset.f_82479_ * Math.sin(angle) + offset.f_82481_ * Math.cos(angle)));
    }
    /**
     * Prefers the stored yaw. Without one, it faces the owner live, or uses 0 degrees (+Z) when
     * the owner is missing.
     */
    public float horizonYaw() {
        CompoundTag tag = f_19804_.m_135370_(HORIZON);
        if (tag.m_128441_("Yaw")) return tag.m_128457_("Yaw");
        Player player = owner == null ? null : m_9236_().m_46003_(owner);
        Vec3 toPlayer = player == null ? new Vec3(0, 0, 1) : player.m_20182_().m_82546_(visualPosition());
        return (float) Math.toDegrees(Math.atan2(toPlayer.f_82479_, toPlayer.f_82481_));
    }
    public boolean hasRidge() { return f_19804_.m_135370_(HORIZON).m_128471_("Ridge"); }
    public Vector3f horizonGrip(int side) {
        CompoundTag tag = f_19804_.m_135370_(HORIZON);
        String key = side == 0 ? "L" : "R";
        // Without stored grips, the defaults are ±0.2 sideways, 0.48 up and 0.14 forward, in units
        // of art height.
        return tag.m_128441_(key + "X") ? new Vector3f(tag.m_128457_(key + "X"), tag.m_128457_(key + "Y"), tag.m_128457_(key + "Z"))
            : new Vector3f(side == 0 ? -0.2F : 0.2F, 0.48F, 0.14F);
    }
    public Vec3 horizonGripWorld(int side) {
        Vector3f grip = horizonGrip(side);
        double angle = Math.toRadians(horizonYaw());
        double size = artHeight();
        return visualPosition().m_82520_((grip.x * Math.cos(angle) + grip.z * Math.sin(angle)) * size, grip.y * size,
            (-grip.x * Math.sin(angle) + grip.z * Math.cos(angle)) * size);
    }
    /**
     * The box scales with art height: at 42 it spans ±33.6 horizontally and from 12.6 below to
     * 35.7 above the root.
     */
    public AABB visualBounds() {
        Vec3 root = visualPosition();
        double size = artHeight();
        return new AABB(root.f_82479_ - size * 0.8, root.f_82480_ - size * 0.3, root.f_82481_ - size * 0.8,
            root.f_82479_ + size * 0.8, root.f_82480_ + size * 0.85, root.f_82481_ + size * 0.8);
    }
    public float visualAlpha(float partial) {
        // For a horizon figure, alpha fades in over the first 18 ticks and out over the last 100
        // before age 820. At renderAge 9 it is 0.5, and at 770 it is again 0.5; other forms are
        // always opaque.
        return isHorizon() ? (float) Math.max(0, Math.min(1, Math.min((renderAge() + partial) / 18D, (820 - renderAge() - partial) / 100D))) : 1F;
    }
    public int syncedAge() { return f_19804_.m_135370_(AGE); }
    /**
     * On the client, adds the local ticks since the last synced value arrived, capped at 5 to
     * match the 5-tick sync interval. For example, synced 100 received 3 ticks ago gives 103.
     */
    public int renderAge() {
        if (!m_9236_().f_46443_) return age;
        int synced = f_19804_.m_135370_(AGE);
        if (clientAgeBase != synced) { clientAgeBase = synced; clientAgeTick = f_19797_; }
        return synced + Math.max(0, Math.min(5, f_19797_ - clientAgeTick));
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        age++;
        if (form() == 0 && age % 5 == 0) f_19804_.m_135381_(AGE, age);
        Player target = owner == null ? null : m_9236_().m_46003_(owner);
        // The owner must be online, alive and not a spectator, and within 160 blocks (compared
        // squared). Non-exhibition figures also leave creative owners and Peaceful difficulty
        // alone. Age must stay at or below 7200 for exhibition and 1000 otherwise.
        if (!(target instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_()
            || !exhibition && (player.m_7500_() || m_9236_().m_46791_() == Difficulty.PEACEFUL)
            || m_20280_(player) > 160D * 160D || age > (exhibition ? 7200 : 1000)) {
            m_146870_(); return;
        }
        if (exhibition) return;
        // Covers horizon figures that never went through bind's placement: the current position
        // becomes the root, with height 128.
        if (isHorizon() && !f_19804_.m_135370_(HORIZON).m_128441_("X")) {
            Vec3 root = m_20182_(); CompoundTag tag = new CompoundTag();
            tag.m_128347_("X", root.f_82479_); tag.m_128347_("Y", root.f_82480_); tag.m_128347_("Z", root.f_82481_);
            Vec3 facing = player.m_20182_().m_82546_(root);
            tag.m_128350_("Yaw", (float) Math.toDegrees(Math.atan2(facing.f_82479_, facing.f_82481_)));
            f_19804_.m_135381_(HORIZON, tag); f_19804_.m_135381_(HEIGHT, 128);
        }
        // The entity body stays on the player every tick while the drawn root stays fixed.
        if (isHorizon()) m_146884_(player.m_20182_());
        if (intent == 2 && age >= revealAt) intent = 1;
        // Aims at a point 0.62 of the art height above the root for form 0, or 3.2 blocks up for
        // form 1.
        Vec3 eyeTarget = visualPosition().m_82520_(0, form() == 0 ? artHeight() * 0.62 : 3.2, 0).m_82546_(player.m_146892_());
        // Counts as watched when the look vector's dot product with the direction to that point
        // exceeds 0.94 (about 20 degrees), no block collider lies between them, and, for horizon
        // figures, every chunk along the way is loaded.
        boolean watched = (!isHorizon() || sightlineLoaded(player, visualPosition())) && eyeTarget.m_82556_() > 0.01
            && player.m_20154_().m_82526_(eyeTarget.m_82541_()) > 0.94
            && player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), player.m_146892_().m_82549_(eyeTarget),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
        if (watched) { seen++; unseen = 0; } else unseen++;
        if (age % 20 == 0) BehaviorMemory.reaction(player, m_20148_(), visualPosition().m_82554_(player.m_20182_()), watched);
        if (form() == 0) choir(player, watched); else redactor(player, watched);
    }

    /**
     * Works in chunk coordinates (block >> 4) over the bounding rectangle, and gives up above a
     * 32-chunk span. For example, x 10 and x 600 map to chunks 0 and 37, so it returns false.
     */
    private boolean sightlineLoaded(ServerPlayer player, Vec3 target) {
        int minX = Mth.m_14107_(Math.min(player.m_20185_(), target.f_82479_)) >> 4, maxX = Mth.m_14107_(Math.max(player.m_20185_(), target.f_82479_)) >> 4;
        int minZ = Mth.m_14107_(Math.min(player.m_20189_(), target.f_82481_)) >> 4, maxZ = Mth.m_14107_(Math.max(player.m_20189_(), target.f_82481_)) >> 4;
        if (maxX - minX > 32 || maxZ - minZ > 32) return false;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++)
            if (!player.m_284548_().m_7232_(x, z)) return false;
        return true;
    }

    /**
     * Scripted by exact age: cues at 30, 90, 120, 170 and 460, a single habit check at 220,
     * animals pushed away at 280, the aftermath call at 700 and removal at 820. Each exact-age
     * check fires once because age rises by one per tick.
     */
    private void choir(ServerPlayer player, boolean watched) {
        if (age == 90 || age == 170) HorrorDirector.at(player, "choir_pressure", BlockPos.m_274446_(visualPosition()), 0.16F, 0.55F);
        if (age == 30) MultiplayerDread.sharedChoir(player, "choir_arrival",
            visualPosition().m_82520_(0, artHeight() * 0.45, 0), 0.3F, 0.75F);
        if (age == 120) MultiplayerDread.sharedChoir(player, "voice_choir",
            visualPosition().m_82520_(0, artHeight() * 0.7, 0), 0.25F, 0.82F);
        if (age == 220 && HabitConfig.enabled() && BehaviorMemory.affinity(BehaviorMemory.profile(player), "light") >= 2) {
            int changed = 0;
            // Scans the 9x5x9 blocks around the player and stops after the first position for
            // which EncounterGeometry.darken returns true.
            for (BlockPos p : BlockPos.m_121940_(player.m_20183_().m_7918_(-4, -1, -4), player.m_20183_().m_7918_(4, 3, 4))) {
                if (changed >= 1) break;
                if (EncounterGeometry.darken(player, p.m_7949_())) changed++;
            }
        }
        if (age >= resonanceNext && resonanceBeat < 6) {
            AdaptiveDread.contextCue(player, 0.24F);
            ListTag beats = HabitConfig.enabled() ? BehaviorMemory.profile(player).m_128437_("mining_beats", 3)
                : new ListTag();
            // The delay comes from the player's stored mining beats, cycled by beat index and
            // clamped to 10..60 ticks, or 40 when there are none. For example, beats [5, 80] give
            // delays 10, then 60.
            int delay = beats.isEmpty() ? 40 : Math.max(10, Math.min(60, ((IntTag) (Object) beats.get(resonanceBeat % beats.size())).m_7047_()));
            resonanceNext = age + delay; resonanceBeat++;
        }
        if (age == 280) {
            int moved = 0;
            // Counts only animals whose navigation accepted the move, up to 8. Targets lie 10
            // blocks horizontally away from the figure, and are skipped when unloaded or more than
            // 4 blocks off the animal's height.
            for (Animal animal : player.m_284548_().m_45976_(Animal.class, player.m_20191_().m_82400_(28))) {
                if (moved >= 8) break;
                Vec3 away = animal.m_20182_().m_82546_(visualPosition()).m_82542_(1, 0, 1).m_82541_();
                Vec3 target = animal.m_20182_().m_82549_(away.m_82490_(10));
                BlockPos at = BlockPos.m_274446_(target);
                if (!player.m_284548_().m_46805_(at)) continue;
                double floor = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
                if (Math.abs(floor - animal.m_20186_()) <= 4 && animal.m_21573_().m_26519_(target.f_82479_, floor, target.f_82481_, 1.15)) moved++;
            }
        }
        if (age == 460 && watched)
            MultiplayerDread.sharedChoir(player, "choir_pressure", visualPosition(), 0.3F, 0.7F);
        if (age >= 700 && !aftermath) { aftermath = true; AdaptiveDread.giantAftermath(player); }
        if (age >= 820) m_146870_();
    }

    /**
     * Stands still (gravity only) while watched and not charging, and otherwise walks at 0.19, or
     * 0.62 while charging, toward the player. Hopping 0.42 when blocked on the ground lets it
     * climb single steps.
     */
    private void redactor(ServerPlayer player, boolean watched) {
        if (age == 25) HorrorDirector.at(player, "redactor_drag", m_20183_(), 0.65F, 1);
        if (age == 100) HorrorDirector.sound(player, "voice_redactor", 0.52F, 1);
        // A charge starts once the gaze count reaches gazeLimit and lasts 140 ticks. It cannot
        // restart until charge has dropped back to 0.
        if (seen >= gazeLimit && charge == 0) {
            charge = 140; f_19804_.m_135381_(STATE, 1); HorrorDirector.sound(player, "redactor_cut", 0.7F, 1);
        }
        if (charge > 0) charge--;
        if (watched && charge <= 0) {
            double dy = m_20068_() ? 0 : Math.max(-0.8, m_20184_().f_82480_ - 0.08);
            m_20334_(0, dy, 0); m_6478_(MoverType.SELF, m_20184_());
        } else {
            Vec3 delta = player.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(delta.f_82479_, 0, delta.f_82481_);
            double speed = charge > 0 ? 0.62 : 0.19;
            Vec3 step = flat.m_82556_() < 0.01 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(speed);
            double dy = m_20068_() ? 0 : Math.max(-0.8, m_20184_().f_82480_ - 0.08);
            if (f_19862_ && m_20096_()) dy = 0.42;
            m_20334_(step.f_82479_, dy, step.f_82481_); m_6478_(MoverType.SELF, m_20184_());
        }
        // While charging and blocked, every 16 ticks it passes the four blocks stacked in the
        // player's direction to TerrainCorrection.erase.
        if (charge > 0 && f_19862_ && age % 16 == 0) {
            Vec3 direction = player.m_20182_().m_82546_(m_20182_());
            BlockPos ahead = m_20183_().m_7918_((int) Math.signum(direction.f_82479_), 0, (int) Math.signum(direction.f_82481_));
            for (int y = 0; y < 4; y++) TerrainCorrection.erase(player, ahead.m_6630_(y));
        }
        // Reached on the last charging tick after the decrement, so the gaze count starts again
        // from zero and clients see the charging state end.
        if (charge == 1) { seen = 0; f_19804_.m_135381_(STATE, 0); }
        if (age % 60 == 0 && !watched) HorrorDirector.at(player, "redactor_drag", m_20183_(), 0.35F, 0.9F);
        // Contact inside 3.2 blocks after age 40 always ends the encounter. Damage is only
        // possible from age 180, and the owner's pursuit cooldown is set to 4800 ticks past
        // overworld game time.
        if (m_20280_(player) < 3.2 * 3.2 && age > 40) {
            if (intent != 1) { m_146870_(); return; }
            if (age >= 180 && AdaptiveDread.mayContact(player)) {
                float damage = AdaptiveDread.contactDamage(player.m_21223_());
                if (damage > 0) player.m_6469_(m_269291_().m_269425_(), damage);
                BehaviorMemory.action(player, "redactor_contact");
            }
            HorrorDirector.sound(player, "watcher_retreat", 0.4F, 0.8F);
            UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
            data.pursuitCooldownUntil = player.f_8924_.m_129783_().m_46467_() + 4800L;
            m_146870_();
        }
        // Late in life, 60 consecutive unwatched ticks make it leave quietly.
        if (age > 780 && unseen > 60) m_146870_();
    }

    @Override public void onAddedToWorld() { super.onAddedToWorld(); PresenceIndex.add(this, owner); }
    /**
     * Deregisters before the superclass removal runs.
     */
    @Override public void m_142687_(Entity.RemovalReason why) { PresenceIndex.remove(this); super.m_142687_(why); }
    /**
     * Horizon figures cannot be targeted by the crosshair; their hitbox rides on the player.
     */
    @Override public boolean m_6087_() { return !isHorizon(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Only a hit by the owner counts, and it never does damage: form 1 starts a full charge,
        // and both forms trigger the visual effect.
        if (!m_9236_().f_46443_ && !exhibition && source.m_7639_() instanceof ServerPlayer player && belongs(player.m_20148_())) {
            if (form() == 1) { charge = 140; f_19804_.m_135381_(STATE, 1); }
            HorrorDirector.visual(player, 3, 20);
        }
        return false;
    }
    /**
     * Rendered out to 256 blocks, compared squared.
     */
    @Override public boolean m_6783_(double distance) { return distance < 256D * 256D; }
    @Override protected void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Intent", intent); tag.m_128405_("RevealAt", revealAt); tag.m_128405_("GazeLimit", gazeLimit);
        tag.m_128365_("Horizon", f_19804_.m_135370_(HORIZON).m_6426_()); tag.m_128405_("ArtHeight", f_19804_.m_135370_(HEIGHT));
        tag.m_128405_("ResonanceNext", resonanceNext); tag.m_128405_("ResonanceBeat", resonanceBeat); tag.m_128379_("Aftermath", aftermath);
        tag.m_128405_("Form", form()); tag.m_128405_("Age", age); tag.m_128405_("Seen", seen); tag.m_128405_("Charge", charge); tag.m_128405_("Hits", hits); tag.m_128379_("Exhibition", exhibition);
    }
    /**
     * Clamps every loaded value into the ranges that bind and the tick logic produce, then
     * restores the flags bind would have set: no collision for form 0, and no gravity for form 0
     * or exhibition. STATE is rebuilt from the saved charge.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        intent = tag.m_128441_("Intent") ? Math.floorMod(tag.m_128451_("Intent"), 3) : 1;
        revealAt = tag.m_128441_("RevealAt") ? Math.max(80, Math.min(600, tag.m_128451_("RevealAt"))) : 240;
        gazeLimit = tag.m_128441_("GazeLimit") ? Math.max(20, Math.min(180, tag.m_128451_("GazeLimit"))) : 90;
        f_19804_.m_135381_(FORM, Math.floorMod(tag.m_128451_("Form"), 2)); age = tag.m_128451_("Age"); seen = tag.m_128451_("Seen"); charge = tag.m_128451_("Charge");
        hits = tag.m_128451_("Hits"); exhibition = tag.m_128471_("Exhibition"); f_19804_.m_135381_(AGE, age); f_19804_.m_135381_(HORIZON, tag.m_128469_("Horizon"));
        f_19804_.m_135381_(HEIGHT, tag.m_128441_("ArtHeight") ? Math.max(42, Math.min(160, tag.m_128451_("ArtHeight"))) : 42);
        resonanceNext = tag.m_128441_("ResonanceNext") ? Math.max(180, tag.m_128451_("ResonanceNext")) : 180;
        resonanceBeat = Math.max(0, Math.min(6, tag.m_128451_("ResonanceBeat"))); aftermath = tag.m_128471_("Aftermath");
        f_19794_ = form() == 0; f_19804_.m_135381_(STATE, charge > 0 ? 1 : 0); m_20242_(form() == 0 || exhibition);
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
