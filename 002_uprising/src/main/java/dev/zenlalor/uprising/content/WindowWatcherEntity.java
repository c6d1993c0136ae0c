/*
 * Places a short-lived, physics-free figure for one player; setup() positions it and turns it to
 * face them. The server discards it after 80 ticks, or when that player is gone, dead, in another
 * level or more than 64 blocks away. From tick 30 it checks whether any player is staring at it.
 * After 10 straight stared ticks it sets a synced retreat flag, and it is removed 18 ticks later.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class WindowWatcherEntity extends Entity {
    /**
     * Synced copy of setup()'s above flag, read through fromAbove().
     */
    private static final EntityDataAccessor<Boolean> ABOVE =
            SynchedEntityData.defineId(WindowWatcherEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced so the client learns when the retreat begins; only the server sets it.
     */
    private static final EntityDataAccessor<Boolean> RETREATING =
            SynchedEntityData.defineId(WindowWatcherEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Held only in memory; if setup() is never called it stays null and the first server tick
     * discards the entity.
     */
    private UUID owner;
    /**
     * Consecutive ticks in which some player looks at the figure; any unwatched tick resets it to
     * zero.
     */
    private int gazeTicks;
    /**
     * Counted separately on each side, since it is not synced: the server times removal with it,
     * and the client advances its own copy.
     */
    private int retreatTicks;

    public WindowWatcherEntity(EntityType<? extends WindowWatcherEntity> type, Level level) {
        super(type, level);
        // No collisions, no gravity and no damage, so it stays where setup() put it.
        noPhysics = true;
        setNoGravity(true);
        setInvulnerable(true);
    }

    @Override protected void defineSynchedData() {
        entityData.define(ABOVE, false);
        entityData.define(RETREATING, false);
    }
    public boolean fromAbove() { return entityData.get(ABOVE); }
    public boolean retreating() { return entityData.get(RETREATING); }
    public int retreatTicks() { return retreatTicks; }
    public void setup(ServerPlayer player, Vec3 pos, boolean above) {
        owner = player.getUUID();
        entityData.set(ABOVE, above);
        moveTo(pos.x, pos.y, pos.z, 0, 0);
        Vec3 toward = player.position().subtract(pos);
        // Yaw from atan2(-dx, dz) points it at the player: a player straight along +z gives 0
        // degrees, one along -x gives 90.
        setYRot((float) Math.toDegrees(Math.atan2(-toward.x, toward.z)));
    }

    @Override public void tick() {
        super.tick();
        // The client only advances its retreat count; all despawn and gaze logic below runs on the
        // server.
        if (level().isClientSide()) {
            if (retreating()) retreatTicks++;
            return;
        }
        ServerPlayer player = owner == null ? null : (ServerPlayer) level().getPlayerByUUID(owner);
        // 4096 is 64 blocks squared; the 80-tick lifetime check comes first, so it also cuts a
        // retreat short.
        if (tickCount >= 80 || player == null || !player.isAlive()
                || player.level() != level() || distanceToSqr(player) > 4096) {
            discard();
            return;
        }
        if (retreating()) {
            // Pre-increment, so removal lands on the 18th retreating tick; gaze is no longer
            // checked once retreating.
            if (++retreatTicks >= 18) discard();
            return;
        }
        // No stare is counted during the first 30 ticks, so a retreat can start no sooner than ten
        // stared ticks after that.
        if (tickCount < 30) return;
        boolean watched = false;
        // Any living, non-spectator player in the level can trigger the retreat, not only the
        // owner.
        for (Player viewer : level().players()) {
            if (!viewer.isAlive() || viewer.isSpectator()) continue;
            Vec3 toward = position().subtract(viewer.getEyePosition());
            // A viewer counts when its eyes are under 12 blocks away (144 squared) but not on top
            // of the figure, and it looks within about 11.5 degrees of it (dot above 0.98).
            if (toward.lengthSqr() < 144 && toward.lengthSqr() > 0.01
                    && viewer.getLookAngle().normalize().dot(toward.normalize()) > 0.98) {
                watched = true;
                break;
            }
        }
        gazeTicks = watched ? gazeTicks + 1 : 0;
        // RETREATING is never cleared, so every later tick takes the retreat branch above.
        if (gazeTicks >= 10) entityData.set(RETREATING, true);
    }

    /**
     * Nothing is written and a loaded copy discards itself, so a watcher never outlasts a save and
     * reload.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override public boolean isPickable() { return false; }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
