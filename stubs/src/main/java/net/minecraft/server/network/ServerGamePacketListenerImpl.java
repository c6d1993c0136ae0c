// Stand-in for the host's ServerGamePacketListenerImpl: a player's connection; sent packets go to a hook.
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /**
     * Where packets sent to a player go. The start sets this to hand them to the client side of the
     * integrated game; by default the packet's kind is printed.
     */
    public static BiConsumer<ServerPlayer, Packet<?>> packetSink =
            (player, packet) -> System.out.println("[packet to " + player.getScoreboardName() + "] "
                    + (packet == null ? "null" : packet.getClass().getSimpleName()));
    /** Called when the server disconnects a player; by default the reason is printed. */
    public static BiConsumer<ServerPlayer, Component> disconnectSink =
            (player, reason) -> System.out.println("[disconnect " + player.getScoreboardName() + "] " + reason.getString());

    public ServerPlayer player;
    public ServerPlayer f_9743_;
    private boolean connected = true;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        this.f_9743_ = player;
    }

    public ServerPlayer getPlayer() { return player; }
    /** Points the connection at another player object (respawn keeps the connection). */
    public void setPlayer(ServerPlayer p) { player = p; f_9743_ = p; }

    public void send(Packet<?> packet) {
        if (connected) packetSink.accept(player, packet);
    }
    public void m_9829_(Packet<?> packet) { send(packet); }

    public void disconnect(Component reason) {
        if (!connected) return;
        connected = false;
        disconnectSink.accept(player, reason);
    }
    public void m_9942_(Component reason) { disconnect(reason); }

    public boolean isConnected() { return connected; }
    /** Re-opens the connection (the player logs in again). */
    public void reconnect() { connected = true; }

    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.moveTo(x, y, z, yaw, pitch);
    }
    public void m_9774_(double x, double y, double z, float yaw, float pitch) { teleport(x, y, z, yaw, pitch); }
}
