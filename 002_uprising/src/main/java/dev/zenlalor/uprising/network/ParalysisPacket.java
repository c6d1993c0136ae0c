/*
 * Sends paralysis state from server to client as two flags and two ints, and on receipt passes
 * them to ClientParalysis.state in the queued main-thread task.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientParalysis;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Paralysis state pushed to the player; progress is clamped to 0..100 and ticks to non-negative. */
public record ParalysisPacket(boolean active, boolean covered, int progress, int ticks) {
    public static void encode(ParalysisPacket p, FriendlyByteBuf b) {
        b.writeBoolean(p.active); b.writeBoolean(p.covered);
        // Clamping happens only while encoding, so the client sees progress 140 as 100 and -3 as
        // 0, and ticks -5 as 0, while the sender's record keeps the raw values.
        b.m_130130_(Math.max(0, Math.min(100, p.progress))); b.m_130130_(Math.max(0, p.ticks));
    }
    public static ParalysisPacket decode(FriendlyByteBuf b) {
        return new ParalysisPacket(b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_());
    }
    public static void handle(ParalysisPacket p, Supplier<NetworkEvent.Context> c) {
        c.get().enqueueWork(() -> ClientParalysis.state(p.active, p.covered, p.progress, p.ticks));
        c.get().setPacketHandled(true);
    }
}
