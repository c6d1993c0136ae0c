/*
 * Client-to-server input for the thread trial: an action code and two movement axes, passed to
 * ThreadPlayers.action in the server task once they pass a range check.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.god.thread.ThreadPlayers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ThreadActionPacket(int action, float forward, float strafe) {
    public static void encode(ThreadActionPacket p, FriendlyByteBuf b) { b.m_130130_(p.action); b.writeFloat(p.forward); b.writeFloat(p.strafe); }
    public static ThreadActionPacket decode(FriendlyByteBuf b) { return new ThreadActionPacket(b.m_130242_(), b.readFloat(), b.readFloat()); }
    public static void handle(ThreadActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        var context = supplier.get(); var player = context.getSender();
        // Both axes must be finite and at most 1.01 in magnitude. A forward of 1.0 passes, but
        // 1.02 or NaN drops the whole packet. The action code is not checked here.
        context.enqueueWork(() -> { if (player != null && Float.isFinite(packet.forward) && Float.isFinite(packet.strafe) && Math.abs(packet.forward) <= 1.01 && Math.abs(packet.strafe) <= 1.01) ThreadPlayers.action(player, packet.action, packet.forward, packet.strafe); });
        context.setPacketHandled(true);
    }
}
