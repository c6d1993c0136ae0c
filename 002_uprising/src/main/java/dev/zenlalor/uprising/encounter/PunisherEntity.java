/*
 * Runs a scripted visitor for one owning player as a server-driven phase machine. A door visit
 * goes reveal, then an optional sit, then knock and ask; an open door brings a hold and an
 * inventory check for meat, then entry and a search of nearby containers, ending in an attack or
 * an escape through a non-door opening and a fade. A hunt goes from reveal straight to attack and
 * fades after a time limit. bind or hunt must run before the first tick. Phase, tick count, owner,
 * scale and hunting flag are synced, and clients count ticks locally between updates so
 * PunisherMotion can animate smoothly.
 */
package dev.zenlalor.uprising.encounter;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.content.VeilDirector;
import dev.zenlalor.uprising.presentation.PunisherMotion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegistryObject;

public final class PunisherEntity extends Entity {
    /**
     * The ordinal is what gets synced and passed to PunisherMotion.scale, so reordering these
     * constants changes both the stored values and the rendering.
     */
    public enum Phase { REVEAL, SIT, KNOCK, ASK, GRAB, ENTER, SEARCH, AGGRESSIVE, ESCAPE, FADE }
    /**
     * Holds the phase ordinal; phase() clamps it before indexing.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(PunisherEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Only pushed on tick 1 and every fourth tick, so clients advance clientPhaseTicks themselves
     * in between.
     */
    private static final EntityDataAccessor<Integer> PHASE_TICKS = SynchedEntityData.m_135353_(PunisherEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PunisherEntity.class, EntityDataSerializers.f_135041_);
    /**
     * The render scale captured at the last phase change, so the next phase animates on from where
     * the previous one left off.
     */
    private static final EntityDataAccessor<Float> START_SCALE = SynchedEntityData.m_135353_(PunisherEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> HUNTING = SynchedEntityData.m_135353_(PunisherEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Server-only state: door, outside and inside come only from bind and stay null on a hunt, so
     * the door-visit phases must never run while hunting; escapeTarget is set by beginEscape.
     */
    private UUID owner; private BlockPos door; private Vec3 outside; private Vec3 inside; private Vec3 escapeTarget;
    /**
     * known skips SIT and raises the ASK timeout from 600 to 900 ticks; phaseOrigin is the
     * position at the last setPhase, from which ENTER interpolates.
     */
    private int phaseTicks; private int attacks; private boolean known; private int clientPhaseTicks; private Vec3 phaseOrigin;
    /**
     * Advanced only by hunting attack ticks and never reset by setPhase, so the hunt limit counts
     * total attack time.
     */
    private int huntAge;
    /**
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    public static final int HUNT_TICKS = 1200;
    public static final float HUNT_DAMAGE = 11.0F;
    /**
     * Blocks moved per tick while closing in on a hunt, against 0.18 for a door-visit attack.
     */
    public static final double HUNT_STEP = 0.34;

    public PunisherEntity(EntityType<?> type, Level level) { super(type, level); m_20242_(true); this.f_19794_ = true; }
    /**
     * Defaults are REVEAL, zero ticks, no owner, scale 1 and not hunting, so an unbound entity
     * belongs to nobody.
     */
    @Override protected void m_8097_() {
        f_19804_.m_135372_(PHASE, Phase.REVEAL.ordinal()); f_19804_.m_135372_(PHASE_TICKS, 0);
        f_19804_.m_135372_(OWNER, Optional.empty()); f_19804_.m_135372_(START_SCALE, 1F);
        f_19804_.m_135372_(HUNTING, false);
    }
    public float phaseStartScale() { return f_19804_.m_135370_(START_SCALE); }
    public boolean hunting() { return f_19804_.m_135370_(HUNTING); }
    /**
     * Returns null until bind or hunt has set an owner.
     */
    public UUID ownerId() { return f_19804_.m_135370_(OWNER).orElse(null); }

    /** Pursuit bind: starts at the given position without a door site. */
    public void hunt(ServerPlayer player, Vec3 at) {
        // The owner is kept both in a server field, used for the per-tick player lookup, and in
        // synced data for belongs and clients.
        this.owner = player.m_20148_();
        f_19804_.m_135381_(OWNER, Optional.of(owner));
        f_19804_.m_135381_(HUNTING, true);
        // Spawns facing the same way as the player.
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0F);
        // setPhase also records phaseOrigin and the starting scale.
        setPhase(Phase.REVEAL);
    }
    /**
     * The server uses its own counter and clients the locally advanced one; for example, a client
     * count of 10 with partialTick 0.5 gives 10.5.
     */
    public float phaseTime(float partialTick) { return (m_9236_().f_46443_ ? clientPhaseTicks : phaseTicks) + partialTick; }
    /**
     * Each synced PHASE_TICKS value snaps the client counter back, which corrects drift every four
     * ticks and resets it to 0 on a phase change.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key) { super.m_7350_(key); if (key.equals(PHASE_TICKS)) clientPhaseTicks = f_19804_.m_135370_(PHASE_TICKS); }
    /**
     * Clamps a bad id into range, so -1 reads as REVEAL and 12 as FADE.
     */
    public Phase phase() { int id = f_19804_.m_135370_(PHASE); return Phase.values()[Math.max(0, Math.min(Phase.values().length - 1, id))]; }
    public int phaseTicks() { return f_19804_.m_135370_(PHASE_TICKS); }
    /**
     * A null id never matches, and neither does an entity with no owner.
     */
    public boolean belongs(UUID id) { return id != null && f_19804_.m_135370_(OWNER).filter(id::equals).isPresent(); }

    /**
     * An unknown visit, which goes through SIT before knocking.
     */
    public void bind(ServerPlayer player, EncounterSites.Site site) { bind(player, site, false); }

    public void bind(ServerPlayer player, EncounterSites.Site site, boolean known) {
        this.known = known;
        owner = player.m_20148_();
        // inside is where ENTER ends and the centre for exit and container scans; outside is the
        // spawn point.
        door = site.anchor().m_7949_(); outside = site.position(); inside = site.exit();
        f_19804_.m_135381_(OWNER, Optional.of(owner));
        // Starts at the outside point, turned to the site's yaw.
        m_7678_(outside.f_82479_, outside.f_82480_, outside.f_82481_, site.yaw(), 0F);
        setPhase(Phase.REVEAL);
    }

    public float renderScale(float partialTick) { return PunisherMotion.scale(phase().ordinal(), phaseTime(partialTick), phaseStartScale()); }

    /**
     * Clients only count ticks. The server checks the owner and site each tick and discards the
     * entity as soon as either fails, then runs the current phase.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) { clientPhaseTicks++; return; }
        if (!(m_9236_() instanceof ServerLevel world)) { m_146870_(); return; }
        // A null owner gives a null player, which leads to removal below.
        ServerPlayer player = owner == null ? null : world.m_46003_(owner) instanceof ServerPlayer found ? found : null;
        // 64 * 64 = 4096 is a squared distance, so the owner must stay within 64 blocks.
        if (player == null || player.m_9236_() != m_9236_() || !VeilDirector.eligible(player) || player.m_20280_(this) > 64D * 64D
                || (!hunting() && (door == null || outside == null || inside == null))) { m_146870_(); return; }
        phaseTicks++;
        // Syncs on ticks 1, 4, 8, 12 and so on; tick 1 lets clients see the restart quickly.
        if (phaseTicks % 4 == 0 || phaseTicks == 1) f_19804_.m_135381_(PHASE_TICKS, phaseTicks);
        switch (phase()) {
            // A hunt plays four mod sounds at ticks 1, 9, 34 and 62, and a visit plays one sound
            // at tick 9. At tick 88 a hunt becomes AGGRESSIVE, a known visit KNOCK, and any other
            // visit SIT.
            case REVEAL -> {
                if (hunting()) {
                    if (phaseTicks == 1) huntSound("rift_epic_rupture", 1F, 0.72F);
                    if (phaseTicks == 9) huntSound("rift_emerge_rise", 1F, 0.78F);
                    if (phaseTicks == 34) huntSound("rift_epic_land", 0.9F, 0.66F);
                    if (phaseTicks == 62) huntSound("pursuit_scream", 1.1F, 0.62F);
                }
                else if (phaseTicks == 9) ownerSound(player, SoundEvents.f_215774_, 0.6F, 0.5F);
                if (phaseTicks >= 88) setPhase(hunting() ? Phase.AGGRESSIVE : known ? Phase.KNOCK : Phase.SIT);
            }
            // SIT just waits 72 ticks.
            case SIT -> { if (phaseTicks >= 72) setPhase(Phase.KNOCK); }
            // Knock sounds fall on the three PunisherMotion.KNOCKS ticks, with pitch between 0.68
            // and 0.76; at tick 84 it asks and sends the request message.
            case KNOCK -> { if (phaseTicks == PunisherMotion.KNOCKS[0] || phaseTicks == PunisherMotion.KNOCKS[1] || phaseTicks == PunisherMotion.KNOCKS[2]) ownerSound(player, SoundEvents.f_12626_, 0.9F, 0.68F + f_19796_.m_188501_() * 0.08F); if (phaseTicks >= 84) { setPhase(Phase.ASK); player.m_213846_(Component.m_237115_("patch.punisher.request")); } }
            // Checks run in a fixed order: a missing door escapes first, and an open door with the
            // owner within 12 blocks (144 squared) of its centre beats the timeout on the same
            // tick. Otherwise it knocks again every 100 ticks.
            case ASK -> {
                if (!isDoorPresent(world)) beginEscape(world);
                else if (isDoorOpen(world) && player.m_20238_(Vec3.m_82512_(door)) <= 12D * 12D) { setPhase(Phase.GRAB); player.m_213846_(Component.m_237115_("patch.punisher.grab")); ownerSound(player, SoundEvents.f_215774_, 0.8F, 0.72F); }
                else if (phaseTicks >= (known ? 900 : 600)) beginEscape(world);
                else if (phaseTicks % 100 == 0) ownerSound(player, SoundEvents.f_12626_, 0.75F, 0.72F);
            }
            // Holds the owner for 60 ticks, then attacks if they carry more than 3 meat items (4
            // or more), otherwise enters.
            case GRAB -> { hold(player); if (phaseTicks >= 60) { player.m_213846_(Component.m_237115_("patch.punisher.inspect")); if (meatInInventory(player) > 3) beginAttack(player); else setPhase(Phase.ENTER); } }
            // Closing the door escapes at once. From tick 30 it interpolates phaseOrigin to inside
            // over 34 ticks, so tick 47 uses smooth(0.5) and tick 64 arrives. A blocked step
            // escapes and returns so the tick-64 check is skipped; at 64 it needs a container
            // nearby.
            case ENTER -> { if (phaseTicks == 1) ownerSound(player, SoundEvents.f_11794_, 0.8F, 0.58F); if (!isDoorOpen(world)) beginEscape(world); else if (phaseTicks >= 30) { Vec3 next = phaseOrigin.m_165921_(inside, PunisherMotion.smooth((phaseTicks - 30D) / 34D)); if (!smallBodyFree(world, next)) { beginEscape(world); return; } this.m_146884_(next); } if (phaseTicks >= 64) { if (!hasNearbyContainer(world)) beginEscape(world); else setPhase(Phase.SEARCH); } }
            // Every 10 ticks, 7 or more meat items in nearby containers trigger an attack; tick
            // 120 is also a multiple of 10, so the last check still runs before the escape.
            case SEARCH -> { if (phaseTicks % 10 == 0 && chestMeat(world) > 6) beginAttack(player); else if (phaseTicks >= 120) beginEscape(world); }
            case AGGRESSIVE -> tickAttack(player);
            case ESCAPE -> {
                if (phaseTicks == 1 && escapeTarget != null) { player.m_213846_(Component.m_237115_("patch.punisher.leave")); ownerSound(player, SoundEvents.f_11794_, 0.45F, 0.55F); }
                // Moves toward the exit from tick 19 at up to 0.16 blocks a tick, stopping where
                // the body doesn't fit; ticks 19 to 53 give at most 35 * 0.16 = 5.6 blocks.
                if (escapeTarget != null && phaseTicks > 18) { Vec3 delta = escapeTarget.m_82546_(m_20182_()); Vec3 next = m_20182_().m_82549_(delta.m_82541_().m_82490_(Math.min(0.16D, delta.m_82553_()))); if (smallBodyFree(world, next)) this.m_146884_(next); }
                if (phaseTicks >= 54) setPhase(Phase.FADE);
            }
            // Removes itself 32 ticks into FADE.
            case FADE -> { if (phaseTicks == 1 && hunting()) huntSound("rift_vanish", 1F, 0.6F); if (phaseTicks >= 32) m_146870_(); }
        }
    }

    /**
     * The scale is read before PHASE changes, so it is the old phase's scale at the switch;
     * reading it after the reset would snap the size.
     */
    private void setPhase(Phase next) { float scale = renderScale(0F); phaseOrigin = m_20182_(); phaseTicks = 0; f_19804_.m_135381_(PHASE, next.ordinal()); f_19804_.m_135381_(PHASE_TICKS, 0); f_19804_.m_135381_(START_SCALE, scale); }
    private boolean isDoorPresent(ServerLevel world) { return door != null && world.m_46805_(door) && world.m_8055_(door).m_60734_() instanceof DoorBlock; }
    /**
     * Reads the door block's open property, and is false whenever the door is gone.
     */
    private boolean isDoorOpen(ServerLevel world) { return isDoorPresent(world) && world.m_8055_(door).m_61143_(DoorBlock.f_52727_); }
    /**
     * Zeroes the owner's motion and reapplies a 2-tick effect at amplifier 8 every tick, so the
     * hold ends as soon as GRAB stops calling it.
     */
    private void hold(ServerPlayer player) { player.m_20256_(Vec3.f_82478_); player.f_19864_ = true; player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 8, true, false, false)); }
    private void beginAttack(ServerPlayer player) { setPhase(Phase.AGGRESSIVE); player.m_213846_(Component.m_237115_("patch.punisher.attack")); ownerSound(player, SoundEvents.f_215762_, 1F, 0.55F); }

    /**
     * Runs on a 52-tick cycle: it moves during ticks 0 to 19, turns during 0 to 21, warns at 17
     * and strikes at 30, for at most one strike per cycle.
     */
    private void tickAttack(ServerPlayer player) {
        // A hunt fades after HUNT_TICKS or when the owner dies; other attacks give up after a
        // time or attack limit and leave through an exit.
        if (hunting()) { if (++huntAge >= HUNT_TICKS || !player.m_6084_()) { setPhase(Phase.FADE); return; } }
        else if (!player.m_6084_() || phaseTicks >= 260 || attacks >= 5) { beginEscape((ServerLevel) m_9236_()); return; }
        // The offset ignores height, so distances and facing are horizontal.
        Vec3 delta = player.m_20182_().m_82546_(m_20182_()).m_82542_(1D, 0D, 1D); double distance = delta.m_82553_(); int attackTick = phaseTicks % 52;
        // Hunts use the larger strideFree body and door attacks the smaller smallBodyFree one; a
        // blocked step is skipped, not rerouted.
        if (distance > 2D && attackTick < 20) { Vec3 step = delta.m_82541_().m_82490_(Math.min(hunting() ? HUNT_STEP : 0.18D, distance - 1.5D)); Vec3 next = m_20182_().m_82549_(step); if (hunting() ? strideFree((ServerLevel) m_9236_(), next) : smallBodyFree((ServerLevel) m_9236_(), next)) this.m_146884_(next); }
        // Yaw target is atan2(dz, dx) minus 90 degrees: a target straight along +z gives 90 - 90 =
        // 0. It turns at most 11 degrees a tick when hunting and 8 otherwise.
        if (distance > 0.1D && attackTick < 22) { float target = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90D); m_146922_(Mth.m_14148_(m_146908_(), target, hunting() ? 11F : 8F)); }
        if (attackTick == 17) { if (hunting()) huntSound("rift_epic_whip", 1F, 0.72F); else ownerSound(player, SoundEvents.f_215778_, 0.5F, 0.55F); }
        // A strike needs range 3.2, facing within about 75 degrees (dot above 0.25) unless nearly
        // on top, and a block-collider ray from 1.4 above the body to the player that hits
        // nothing.
        if (distance <= 3.2D && attackTick == 30 && (distance < 0.1D || m_20154_().m_82542_(1D, 0D, 1D).m_82541_().m_82526_(delta.m_82541_()) > 0.25D) && m_9236_().m_45547_(new ClipContext(m_20182_().m_82520_(0D, 1.4D, 0D), player.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) {
            DamageSource source = player.m_269291_().m_269264_();
            // Knockback of 1.25 uses the offset from player to punisher and is applied only if the
            // damage was accepted.
            if (player.m_6469_(source, hunting() ? HUNT_DAMAGE : 7F)) { player.m_147240_(1.25D, m_20185_() - player.m_20185_(), m_20189_() - player.m_20189_()); player.f_19864_ = true; }
            // Counted even when damage is refused, so five strikes end a door-visit attack either
            // way.
            attacks++;
            if (hunting()) { huntSound("rift_flesh_hit", 1F, 0.78F); huntSound("god_impact", 0.8F, 0.66F); }
        }
    }

    /** Hunt movement: needs a loaded spot inside the world border, solid ground below and a
     *  clear 1.2-wide, 3.2-tall box. */
    private boolean strideFree(ServerLevel world, Vec3 at) {
        // The box starts 0.02 above the feet so the floor it stands on does not count as a
        // collision.
        BlockPos pos = BlockPos.m_274446_(at);
        return world.m_46805_(pos) && world.m_6857_().m_61937_(pos)
                && world.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP)
                && world.m_45772_(new AABB(at.f_82479_ - 0.6D, at.f_82480_ + 0.02D, at.f_82481_ - 0.6D, at.f_82479_ + 0.6D, at.f_82480_ + 3.2D, at.f_82481_ + 0.6D));
    }

    /** Plays a registered mod sound to everyone nearby, above the body. */
    private void huntSound(String event, float volume, float pitch) {
        // An unregistered key just plays nothing.
        RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get(event);
        // A null source player sends it to everyone in range, the owner included.
        if (sound != null) m_9236_().m_6263_(null, m_20185_(), m_20186_() + 2.2D, m_20189_(), sound.get(), SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * The same checks as strideFree but for a 0.44-wide, 1.9-tall body, used when entering,
     * escaping and in door-visit attacks.
     */
    private boolean smallBodyFree(ServerLevel world, Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        return world.m_46805_(pos) && world.m_6857_().m_61937_(pos)
                && world.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP)
                && world.m_45772_(new AABB(at.f_82479_ - 0.22D, at.f_82480_ + 0.02D, at.f_82481_ - 0.22D, at.f_82479_ + 0.22D, at.f_82480_ + 1.9D, at.f_82481_ + 0.22D));
    }

    /**
     * The guard stops a second call from restarting the escape timer or picking a new target while
     * already leaving or fading.
     */
    private void beginEscape(ServerLevel world) { if (phase() == Phase.ESCAPE || phase() == Phase.FADE) return; escapeTarget = findNonDoorExit(world); setPhase(Phase.ESCAPE); }

    /** The punisher never leaves through the player's door. It picks the nearest window or
     *  framed wall gap that opens outward to the sky, at least two blocks from the inside point. */
    private Vec3 findNonDoorExit(ServerLevel world) {
        // Scans a 17 by 8 by 17 box, 2312 positions, around the inside point.
        BlockPos center = BlockPos.m_274446_(inside); Direction outward = outwardDirection();
        Vec3 best = null; double bestDistance = Double.MAX_VALUE;
        for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-8, -2, -8), center.m_7918_(8, 5, 8))) {
            if (!world.m_46805_(cursor)) continue;
            BlockPos at = cursor.m_7949_();
            // The door block and the one above it are never chosen.
            if (at.equals(door) || at.equals(door.m_7494_())) continue;
            boolean window = EncounterSites.glass(world.m_8055_(at));
            boolean gap = isFramedGap(world, at, outward);
            if (!window && !gap) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // Both are horizontal unit vectors, so the dot is 1, 0 or -1 and only the outward
                // direction itself passes.
                if (d.m_122429_() * outward.m_122429_() + d.m_122431_() * outward.m_122431_() <= 0) continue;
                BlockPos beyond = at.m_5484_(d, 2); // two blocks out must be open to the sky
                if (!world.m_46805_(beyond) || !world.m_45527_(beyond)) continue;
                // The candidate is the floor of the block just past the opening.
                Vec3 floor = EncounterSites.floor(world, Vec3.m_82539_(at.m_121945_(d)));
                if (floor == null) continue;
                // Squared distance, so under 4 means closer than two blocks; equal distances keep
                // the first found.
                double distance = floor.m_82557_(inside);
                if (distance < 4D || distance >= bestDistance) continue;
                // The target sits 1.5 blocks further out past that floor point.
                bestDistance = distance; best = floor.m_82520_(d.m_122429_() * 1.5D, 0D, d.m_122431_() * 1.5D);
            }
        }
        if (best != null) return best;
        // No opening found: head five blocks out to a random side.
        Direction side = f_19796_.m_188499_() ? outward.m_122427_() : outward.m_122428_();
        Vec3 guess = inside.m_82520_(side.m_122429_() * 5D, 0D, side.m_122431_() * 5D);
        Vec3 supported = EncounterSites.floor(world, guess);
        // With no floor at the guess, the unsupported guess is used as is.
        return supported == null ? guess : supported;
    }

    /**
     * A gap is two blocks of empty space over a non-air floor, with solid blocks on both sides
     * across the outward direction.
     */
    private static boolean isFramedGap(ServerLevel world, BlockPos at, Direction outward) {
        if (!world.m_46859_(at) || !world.m_46859_(at.m_7494_())
                || world.m_8055_(at.m_7495_()).m_60795_()) return false;
        Direction side = outward.m_122427_();
        return world.m_8055_(at.m_121945_(side)).m_280296_()
                && world.m_8055_(at.m_121945_(side.m_122424_())).m_280296_();
    }

    /**
     * Snaps the horizontal inside-to-outside offset to the nearest horizontal direction; an offset
     * of (0.3, 0, -2) gives the negative-z direction.
     */
    private Direction outwardDirection() { Vec3 direction = outside.m_82546_(inside).m_82542_(1D, 0D, 1D); return Direction.m_122372_((float) direction.f_82479_, 0F, (float) direction.f_82481_); }

    /**
     * Scans 15 by 7 by 15, 1575 positions, and stops at the first block entity that is a
     * Container.
     */
    private boolean hasNearbyContainer(ServerLevel world) { BlockPos center = BlockPos.m_274446_(inside); for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-7, -2, -7), center.m_7918_(7, 4, 7))) if (world.m_46805_(cursor) && world.m_7702_(cursor) instanceof Container) return true; return false; }
    /**
     * Stops as soon as the total passes 6, since SEARCH only tests more than 6; each position is
     * added to checked and skipped if seen again.
     */
    private int chestMeat(ServerLevel world) { BlockPos center = BlockPos.m_274446_(inside); Set<BlockPos> checked = new HashSet<>(); int total = 0; for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-7, -2, -7), center.m_7918_(7, 4, 7))) { if (!world.m_46805_(cursor)) continue; BlockPos pos = cursor.m_7949_(); if (!checked.add(pos)) continue; if (world.m_7702_(pos) instanceof Container container) total += meatCount(containerItems(container)); if (total > 6) return total; } return total; }
    /**
     * Copies every slot, empty ones included, so meatCount can iterate a container.
     */
    private static Iterable<ItemStack> containerItems(Container container) { List<ItemStack> items = new ArrayList<>(container.m_6643_()); for (int i = 0; i < container.m_6643_(); i++) items.add(container.m_8020_(i)); return items; }
    /**
     * Sums the three stack lists of the player's inventory.
     */
    public static int meatInInventory(Player player) { Inventory inventory = player.m_150109_(); return meatCount(inventory.f_35974_) + meatCount(inventory.f_35975_) + meatCount(inventory.f_35976_); }
    /**
     * Counts items, not stacks: two stacks of 2 make 4, enough for the GRAB attack.
     */
    public static int meatCount(Iterable<ItemStack> items) { int total = 0; for (ItemStack stack : items) if (!stack.m_41619_() && isMeat(stack)) total += stack.m_41613_(); return total; }
    /**
     * True for any of the fifteen listed items.
     */
    private static boolean isMeat(ItemStack stack) { return stack.m_150930_(Items.f_42579_) || stack.m_150930_(Items.f_42580_) || stack.m_150930_(Items.f_42485_) || stack.m_150930_(Items.f_42486_) || stack.m_150930_(Items.f_42658_) || stack.m_150930_(Items.f_42659_) || stack.m_150930_(Items.f_42581_) || stack.m_150930_(Items.f_42582_) || stack.m_150930_(Items.f_42697_) || stack.m_150930_(Items.f_42698_) || stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42530_) || stack.m_150930_(Items.f_42527_) || stack.m_150930_(Items.f_42531_) || stack.m_150930_(Items.f_42583_); }
    /**
     * Sent only over the owner's connection, so other players don't hear it; it plays 1.5 above
     * the body with a random seed.
     */
    private void ownerSound(ServerPlayer player, SoundEvent sound, float volume, float pitch) { player.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound), SoundSource.HOSTILE, m_20185_(), m_20186_() + 1.5D, m_20189_(), volume, pitch, f_19796_.m_188505_())); }
    @Override public boolean m_6087_() { return false; }
    /**
     * Returns true for every damage source.
     */
    @Override public boolean m_6673_(DamageSource source) { return true; }
    /**
     * Loading saved data discards the entity, so it never survives a reload; nothing is written.
     */
    @Override protected void m_7378_(CompoundTag tag) { m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}
    /**
     * Also removes it from PresenceIndex before the normal removal.
     */
    @Override public void m_142687_(RemovalReason reason) { PresenceIndex.remove(this); super.m_142687_(reason); }
    /**
     * Uses the Forge spawn packet so clients can create this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
