/*
 * Carries a result record of a victory flag, three counts, a damage value, grade and trial strings
 * and a best flag. encode and decode must keep the same field order. handle passes the decoded
 * record to ThreadClient.result on the client.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.thread.ThreadClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ThreadResultPacket(boolean victory, int ticks, int parries, int dodges,
                                 float damage, String grade, String trial, boolean personalBest) {
    public static void encode(ThreadResultPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.victory);
        buf.m_130130_(packet.ticks);
        buf.m_130130_(packet.parries);
        buf.m_130130_(packet.dodges);
        buf.writeFloat(packet.damage);
        // The caps of 4 and 128 here must match the caps passed in decode, or a string accepted on
        // one side can fail on the other.
        buf.m_130072_(packet.grade, 4);
        buf.m_130072_(packet.trial, 128);
        buf.writeBoolean(packet.personalBest);
    }

    public static ThreadResultPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads follow encode's write
        // order exactly; swapping two reads of the same type would silently swap their values.
        return new ThreadResultPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.readFloat(), buf.m_130136_(4), buf.m_130136_(128), buf.readBoolean());
    }

    public static void handle(ThreadResultPacket packet, Supplier<NetworkEvent.Context> source) {
        NetworkEvent.Context context = source.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ThreadClient.result(packet)));
        // Marked handled at once, although the queued work runs later through the context's work
        // queue.
        context.setPacketHandled(true);
    }
}
