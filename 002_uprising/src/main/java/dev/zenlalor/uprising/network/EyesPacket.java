/*
 * Carries a single boolean from client to server and, in the queued server task, hands it to
 * SleepParalysis.cover for the sending player.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.content.SleepParalysis;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** The client reports whether its eyes are covered; the server applies it to the sender. */
public record EyesPacket(boolean covered) {
    public static void encode(EyesPacket p, FriendlyByteBuf b) { b.writeBoolean(p.covered); }
    public static EyesPacket decode(FriendlyByteBuf b) { return new EyesPacket(b.readBoolean()); }
    public static void handle(EyesPacket p, Supplier<NetworkEvent.Context> c) {
        // The sender is read inside the queued task, and a packet with no sender player changes
        // nothing.
        c.get().enqueueWork(() -> {
            ServerPlayer player = c.get().getSender();
            if (player != null) SleepParalysis.cover(player, p.covered);
        });
        c.get().setPacketHandled(true);
    }
}
