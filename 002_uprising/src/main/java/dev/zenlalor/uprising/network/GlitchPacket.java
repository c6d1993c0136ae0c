/*
 * Sends a client effect made of a kind, a tick duration and a text; handle queues it onto the game
 * thread and runs it only on the client.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.GlitchClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record GlitchPacket(int kind, int ticks, String text) {

    public static void encode(GlitchPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.kind);
        buf.m_130130_(packet.ticks);
        buf.m_130072_(packet.text, 96);
    }

    public static GlitchPacket decode(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, which matches the write order in encode; the 96 limit
        // here must stay equal to the one used there.
        return new GlitchPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(96));
    }

    /**
     * A ticks value of 5000 reaches the client as 2400, and a value of -3 reaches it as 0.
     */
    public static void handle(GlitchPacket packet, Supplier<NetworkEvent.Context> context) {
        // Duration is clamped so a bad packet cannot lock the client into a long effect.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                GlitchClient.handle(packet.kind, Math.max(0, Math.min(2400, packet.ticks)), packet.text)));
        context.get().setPacketHandled(true);
    }
}
