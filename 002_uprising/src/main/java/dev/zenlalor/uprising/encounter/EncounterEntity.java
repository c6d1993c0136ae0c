/*
 * A server-driven figure that bind() ties to one player and one site; its kind, fade level and
 * owner are synced for client use. Each server tick it fades in over 20 ticks, counts how much the
 * owner looks at it through observedBy(), and runs the rule for its kind. finish() starts a
 * 20-tick fade-out, during which some kinds sink or walk away, and then it is discarded. It
 * despawns at once when the owner or site is lost, the owner moves past 64 blocks, the anchor
 * unloads or it reaches 800 ticks, and it is never saved.
 */
package dev.zenlalor.uprising.encounter;

import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.content.VeilDirector;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class EncounterEntity extends Entity {
    /**
     * Ordinal of EncounterKind, indexed by kind(); before bind() the default 0 reads as WINDOW.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(EncounterEntity.class, EntityDataSerializers.INT);
    /**
     * Fade level from 0 to 20; alpha() divides by 20, so 10 gives 0.5.
     */
    private static final EntityDataAccessor<Integer> FADE =
            SynchedEntityData.defineId(EncounterEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so belongs() works on the client, where the plain owner field is never set.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(EncounterEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private UUID owner;
    private EncounterSites.Site site;
    /**
     * Server-only tick counter driving the fade-in, the sound delays and the age caps.
     */
    private int age;
    /**
     * Leaky count of watched ticks: it rises by 1 when watched and falls by 1 otherwise, down to
     * 0, so 20 watched ticks and then 5 away leave 15.
     */
    private int noticed;
    /**
     * -1 while active; from finish() on it counts fade-out ticks up to 20.
     */
    private int ending = -1;
    /**
     * Keeps the WINDOW and DOORSTEP sounds to one play each.
     */
    private boolean heard;
    /**
     * Set by mined() and consumed on the next tick.
     */
    private boolean miningStep;
    /**
     * Doubles every noticed threshold through patience(), e.g. WINDOW's 14 becomes 28.
     */
    private boolean bold;

    public EncounterEntity(EntityType<?> type, Level world) {
        super(type, world);
        setNoGravity(true);
    }

    @Override protected void defineSynchedData() {
        entityData.define(KIND, 0);
        entityData.define(FADE, 0);
        entityData.define(OWNER, Optional.empty());
    }

    public EncounterKind kind() { return EncounterKind.values()[entityData.get(KIND)]; }
    public float alpha() { return entityData.get(FADE) / 20.0F; }
    public void bold(boolean bold) { this.bold = bold; }
    private int patience(int base) { return bold ? base * 2 : base; }
    public boolean belongs(UUID id) { return entityData.get(OWNER).filter(id::equals).isPresent(); }
    public int age() { return age; }

    public void bind(ServerPlayer player, EncounterKind kind, EncounterSites.Site site) {
        owner = player.getUUID();
        entityData.set(OWNER, Optional.of(owner));
        entityData.set(KIND, kind.ordinal());
        this.site = site;
        moveTo(site.position().x, site.position().y, site.position().z, site.yaw(), 0);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        age++;
        ServerPlayer player = owner == null ? null
                : ((ServerLevel) level()).getPlayerByUUID(owner) instanceof ServerPlayer found ? found : null;
        if (player == null || site == null || player.level() != level()
                || !VeilDirector.eligible(player)
                || distanceToSqr(player) > 4096 || !level().isLoaded(site.anchor()) || age > 800) {
            discard();
            return;
        }
        boolean watched = observedBy(player);
        // The fade rises one step per tick until age 20, then stays full.
        if (ending < 0) entityData.set(FADE, Math.min(20, age));
        if (watched) noticed++; else noticed = Math.max(0, noticed - 1);
        // While fading out no kind rule runs; FADE drops by 1 per tick, so from 20 it reaches 0 as
        // ending reaches 20 and the entity is discarded.
        if (ending >= 0) {
            ending++;
            entityData.set(FADE, Math.max(0, entityData.get(FADE) - 1));
            // WATER and WINDOW figures sink 0.035 blocks a tick, 0.7 over the whole fade.
            if (kind() == EncounterKind.WATER || kind() == EncounterKind.WINDOW)
                setPos(getX(), getY() - 0.035, getZ());
            if (kind() == EncounterKind.TREELINE) walk(site.exit(), 0.045);
            if (ending >= 20) discard();
            return;
        }
        switch (kind()) {
            case WINDOW -> {
                // Breaking or replacing the anchor glass ends it at once.
                if (!EncounterSites.glass(level().getBlockState(site.anchor()))) {
                    finish();
                } else {
                    if (!heard && age > 60 && !watched) {
                        sound(player, SoundEvents.GLASS_PLACE, 0.22F);
                        heard = true;
                    }
                    // 9 is 3 blocks squared.
                    if (noticed > patience(14) || distanceToSqr(player) < 9) finish();
                }
            }
            case DOORSTEP -> {
                BlockState anchor = level().getBlockState(site.anchor());
                // A door that is opened or removed ends it; otherwise only the age cap does, since
                // noticing is ignored here.
                if (!(anchor.getBlock() instanceof DoorBlock) || anchor.getValue(DoorBlock.OPEN)) {
                    finish();
                } else {
                    if (!heard && age > 100) {
                        sound(player, SoundEvents.WOODEN_DOOR_OPEN, 0.32F);
                        heard = true;
                    }
                }
            }
            case FOLLOWER -> {
                // Steps 0.07 on every third tick, only while unwatched and more than 8 blocks away
                // (64 squared).
                if (!watched && age % 3 == 0 && distanceToSqr(player) > 64)
                    walk(player.position(), 0.07);
                if (noticed > patience(65) || distanceToSqr(player) < 36) finish();
            }
            case TREELINE -> {
                // 36 is 6 blocks squared.
                if (noticed > patience(12) || distanceToSqr(player) < 36) finish();
            }
            case WAKING -> {
                if (noticed > patience(32) || distanceToSqr(player) < 4) finish();
            }
            case CROSSING -> {
                if (age > 25) {
                    // After 25 ticks it walks to the exit at 0.075 a tick and finishes on arrival
                    // or when walk() is blocked; 3 blocks take 40 ticks.
                    if (!walk(site.exit(), 0.075)) finish();
                }
            }
            case MINE -> {
                if (miningStep) {
                    miningStep = false;
                    // Each reported mining action gives one 0.55-block jump toward the player,
                    // only while unwatched and beyond 7 blocks (49 squared).
                    if (!watched && distanceToSqr(player) > 49) walk(player.position(), 0.55);
                }
                if (noticed > patience(20) || distanceToSqr(player) < 36) finish();
            }
            case WATER -> {
                if (distanceToSqr(player) < 49 || noticed > patience(80)) finish();
            }
        }
        // Age cap that starts the fade: 220 ticks for WAKING, 600 for the rest; finish() ignores
        // repeat calls.
        if (age > (kind() == EncounterKind.WAKING ? 220 : 600)) finish();
    }

    public boolean observedBy(ServerPlayer player) {
        // Two sample heights, 1.4 and 2.3 above the feet; seeing either one is enough.
        for (Vec3 target : new Vec3[]{position().add(0, 1.4, 0), position().add(0, 2.3, 0)}) {
            Vec3 to = target.subtract(player.getEyePosition());
            // Points closer than 0.1 blocks are skipped; the rest must lie within about 15 degrees
            // of the look direction (dot 0.965).
            if (to.lengthSqr() < 0.01 || player.getLookAngle().dot(to.normalize()) < 0.965) continue;
            BlockHitResult cover = level().clip(new ClipContext(player.getEyePosition(), target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // A clear ray counts, with fluids ignored; for WINDOW, a ray stopped by the anchor
            // pane itself also counts, so the figure is seen through its window.
            if (cover.getType() == HitResult.Type.MISS
                    || kind() == EncounterKind.WINDOW && cover.getBlockPos().equals(site.anchor())) return true;
        }
        return false;
    }

    public void mined() { if (kind() == EncounterKind.MINE) miningStep = true; }
    public void finish() { if (ending < 0) ending = 0; }

    private void sound(ServerPlayer player, SoundEvent event, float volume) {
        // Sent only to the owner's connection, so no other player hears it; pitch is 0.8.
        player.connection.send(new ClientboundSoundPacket(Holder.direct(event),
                SoundSource.HOSTILE, getX(), getY() + 1.4, getZ(),
                volume, 0.8F, player.getRandom().nextLong()));
    }

    private boolean walk(Vec3 target, double speed) {
        // Horizontal only: the y part of the step is dropped.
        Vec3 step = target.subtract(position()).multiply(1, 0, 1);
        // Within about 0.14 blocks (0.02 squared) counts as arrived and returns false.
        if (step.lengthSqr() < 0.02) return false;
        // The step is capped at the remaining distance, so it never overshoots.
        Vec3 next = position().add(step.normalize().scale(Math.min(speed, step.length())));
        // A step that EncounterSites rejects ends the encounter.
        if (!EncounterSites.walkable((ServerLevel) level(), position(), next)) {
            finish();
            return false;
        }
        setPos(next);
        return true;
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isInvulnerableTo(DamageSource source) { return true; }
    /**
     * Nothing is written and a reloaded copy discards itself.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * Unregisters from PresenceIndex on any removal, discard() included, so active() and the owned
     * lists drop it.
     */
    @Override public void remove(RemovalReason reason) { PresenceIndex.remove(this); super.remove(reason); }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
