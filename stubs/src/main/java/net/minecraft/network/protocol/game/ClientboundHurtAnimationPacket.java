// Stand-in for the host's ClientboundHurtAnimationPacket: show an entity's hurt shake from a direction.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundHurtAnimationPacket(int id, float yaw) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleHurtAnimation(this); }
    @Override public String toString() { return "hurt animation of entity " + id + " from " + yaw; }
}
