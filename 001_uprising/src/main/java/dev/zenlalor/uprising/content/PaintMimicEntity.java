/*
 * Runs a block-disguised mob on the server that edges toward its target only while that player is
 * not looking, then unfolds when the player comes near or it takes damage, and after that chases
 * and stabs. Three synced values carry its state to clients: the disguise block, a reveal counter
 * that also picks the hitbox, and a countdown that times each stab. With AI off, tick does nothing
 * and the preview methods set these values directly. It discards itself when its target is
 * missing, dead, creative, spectating or beyond 48 blocks, on peaceful, or once its life passes
 * 900 ticks.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Disguised paint hazard: it looks like an ordinary block, creeps closer while unwatched and unfolds when a player gets near or hurts it. */
public final class PaintMimicEntity extends PathfinderMob {

    /**
     * UNFOLD is the reveal age at which standing still ends and the chase begins, and STAB is the
     * countdown loaded when a stab starts; damage lands when that countdown reaches 7.
     */
    public static final int UNFOLD = 35;
    public static final int STAB = 14;

    private static final EntityDataAccessor<BlockState> BLOCK = SynchedEntityData.defineId(
            PaintMimicEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(
            PaintMimicEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.defineId(
            PaintMimicEntity.class, EntityDataSerializers.INT);
    /**
     * Null until bind or a load sets it; while null, each tick targets the nearest player within
     * 12 blocks.
     */
    private UUID owner;
    /**
     * Ticks counted on the server since spawn and saved with the entity, so the 900-tick limit
     * carries across reloads.
     */
    private int life;

    public PaintMimicEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level); setPersistenceRequired(); setMaxUpStep(1.0f);
    }
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 15).add(Attributes.MOVEMENT_SPEED, .32)
                .add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.FOLLOW_RANGE, 24);
    }
    @Override protected void registerGoals() { }
    @Override protected void defineSynchedData() {
        super.defineSynchedData();
        entityData.define(BLOCK, Blocks.GRASS_BLOCK.defaultBlockState());
        entityData.define(AGE, 0); entityData.define(ATTACK, 0);
    }
    public BlockState disguise() { return entityData.get(BLOCK); }
    public int revealAge() { return entityData.get(AGE); }
    public int attackAge() { return entityData.get(ATTACK); }
    public boolean revealed() { return revealAge() > 0; }
    /**
     * These only work with AI off, because tick then returns early and leaves the values as set; a
     * new AGE changes the hitbox, so it is refreshed.
     */
    public void preview(int age) { if (isNoAi()) { entityData.set(AGE, age); refreshDimensions(); } }
    public void previewAttack(int age) { if (isNoAi()) entityData.set(ATTACK, age); }
    public void bind(ServerPlayer player, BlockState disguise) { owner = player.getUUID(); entityData.set(BLOCK, disguise); }
    /**
     * A one-block cube while disguised, and 1.5 wide by 1.9 tall once the reveal age is above
     * zero.
     */
    @Override public EntityDimensions getDimensions(Pose pose) {
        return revealed() ? EntityDimensions.scalable(1.5f, 1.9f)
                : EntityDimensions.fixed(1.0f, 1.0f);
    }
    /**
     * Clients learn of a reveal only through the synced AGE, so their hitbox is recomputed here.
     */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key); if (AGE.equals(key)) refreshDimensions();
    }
    /**
     * Only the first reveal plays the sound; AGE 1 starts the counter that tick advances each
     * tick.
     */
    private void reveal() { if (!revealed()) { entityData.set(AGE, 1); refreshDimensions(); playSound(SoundEvents.LARGE_AMETHYST_BUD_BREAK, 1, .5f); } }
    /**
     * Counts as watched when the look vector and the direction to a point half a block above the
     * mob's feet have a dot product above .55, which is about 57 degrees, and nothing blocks
     * sight.
     */
    private boolean watchedBy(Player player) {
        Vec3 eye = player.getViewVector(1);
        Vec3 direction = position().add(0, .5, 0).subtract(player.getEyePosition()).normalize();
        return eye.dot(direction) > .55 && player.hasLineOfSight(this);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isNoAi()) return;
        life++;
        // Lowers the stab countdown by one per tick until it reaches 0.
        if (attackAge() > 0) entityData.set(ATTACK, attackAge() - 1);
        Player target = owner == null ? level().getNearestPlayer(this, 12) : level().getPlayerByUUID(owner);
        if (target == null || !target.isAlive() || target.isCreative() || target.isSpectator() || life > 900
                || level().getDifficulty() == Difficulty.PEACEFUL
                || distanceToSqr(target) > 48 * 48) { discard(); return; }

        if (!revealed()) {
            // Snap the disguise to block-aligned facings
            setYRot(Math.round(getYRot() / 90) * 90);
            yBodyRot = getYRot();
            // A squared distance of 25 means the target is within 5 blocks.
            if (distanceToSqr(target) < 25) reveal();
            else {
                // Every 20 ticks, if unobserved, it paths about 0.8 blocks toward the target along
                // the ground at slow speed; the next check stops it as soon as it is seen.
                if (tickCount % 20 == 0 && !watchedBy(target)) {
                    Vec3 toward = target.position().subtract(position()).normalize();
                    getNavigation().moveTo(getX() + toward.x * .8, getY(), getZ() + toward.z * .8, .25);
                }
                if (watchedBy(target)) getNavigation().stop();
            }
            return;
        }
        // The 10,000 cap keeps the synced counter bounded.
        entityData.set(AGE, Math.min(10_000, revealAge() + 1));
        // For reveal ages 1 to 34 it only turns to face the target.
        if (revealAge() < UNFOLD) { getNavigation().stop(); getLookControl().setLookAt(target, 30, 30); return; }
        getLookControl().setLookAt(target, 30, 30);
        double d = distanceToSqr(target);
        // More than 2 blocks away it re-paths every 8 ticks; closer than that it holds still.
        if (d > 4) { if (tickCount % 8 == 0) getNavigation().moveTo(target, 1.15); }
        else getNavigation().stop();
        // Starts a stab within 2.2 blocks, only when none is running and only on every fourth
        // tick.
        if (attackAge() == 0 && d < 4.84 && hasLineOfSight(target) && tickCount % 4 == 0)
            entityData.set(ATTACK, STAB);
        // The countdown reaches 7 seven ticks after being set to 14, and the hit lands only if the
        // target is still within 2.6 blocks.
        if (attackAge() == 7 && d < 6.76)
            target.hurt(damageSources().mobAttack(this), 3);
    }
    @Override public boolean hurt(DamageSource source, float amount) {
        boolean hit = super.hurt(source, amount);
        // Only damage that actually lands reveals the mob, and only on the server.
        if (hit && !level().isClientSide) reveal();
        return hit;
    }
    /**
     * While disguised it cannot be pushed, so it stays where it was placed.
     */
    @Override public boolean isPushable() { return revealed(); }
    /**
     * The stab countdown is not saved, so a reload ends any stab in progress.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.put("Block", NbtUtils.writeBlockState(disguise()));
        tag.putInt("Reveal", revealAge()); tag.putInt("Life", life);
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        entityData.set(BLOCK, NbtUtils.readBlockState(level().holderLookup(Registries.BLOCK), tag.getCompound("Block")));
        // Refreshing after the load makes the hitbox match the restored reveal age.
        entityData.set(AGE, tag.getInt("Reveal")); life = tag.getInt("Life"); refreshDimensions();
    }
}
