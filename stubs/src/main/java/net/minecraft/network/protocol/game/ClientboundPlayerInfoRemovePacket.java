// Stand-in for the host's ClientboundPlayerInfoRemovePacket: take players off the client's player list.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handlePlayerInfoRemove(this); }
    @Override public String toString() { return "player info remove " + profileIds; }
}
