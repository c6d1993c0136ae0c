// Stand-in for the host's ClientboundSetEntityMotionPacket: an entity's new velocity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double xa, ya, za;

    public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.getId(), entity.getDeltaMovement()); }
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        // Clamped as in the game but kept as doubles; the game stores each axis as an int of value
        // times 8000, and its getters return those ints.
        this.xa = Math.max(-3.9, Math.min(3.9, motion.x));
        this.ya = Math.max(-3.9, Math.min(3.9, motion.y));
        this.za = Math.max(-3.9, Math.min(3.9, motion.z));
    }

    public int getId() { return id; }
    public double getXa() { return xa; }
    public double getYa() { return ya; }
    public double getZa() { return za; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetEntityMotion(this); }
    @Override public String toString() { return String.format("motion of entity %d: %.2f %.2f %.2f", id, xa, ya, za); }
}
