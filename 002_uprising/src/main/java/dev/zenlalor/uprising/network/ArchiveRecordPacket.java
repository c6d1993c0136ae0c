/*
 * Carries one archive record id as a single int: decode reads back exactly what encode writes, and
 * handle queues ClientHooks.archive with that id.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The archive record to show, from an archive tape. */
public record ArchiveRecordPacket(int interviewId) {
    public static void encode(ArchiveRecordPacket p, FriendlyByteBuf b) { b.writeInt(p.interviewId); }
    public static ArchiveRecordPacket decode(FriendlyByteBuf b) { return new ArchiveRecordPacket(b.readInt()); }
    public static void handle(ArchiveRecordPacket p, Supplier<NetworkEvent.Context> supplier) {
        // DistExecutor runs the hook only on a client, but the packet is marked handled either
        // way.
        var c = supplier.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.archive(p.interviewId))); c.setPacketHandled(true);
    }
}
