/*
 * Sends a boss id, a vote count and a needed count to the client HUD; handle queues the status
 * update onto the game thread and runs it only on the client.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.RitualSkipHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RitualSkipStatusPacket(int bossId, int votes, int needed) {

    public static void encode(RitualSkipStatusPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.bossId);
        // Votes travel offset by one; decode undoes the shift.
        buf.m_130130_(packet.votes + 1);
        buf.m_130130_(packet.needed);
    }

    public static RitualSkipStatusPacket decode(FriendlyByteBuf buf) {
        // Reads run left to right in the same order encode writes, and subtracting one restores
        // the vote count, so 3 votes travel as 4 and read back as 3.
        return new RitualSkipStatusPacket(buf.m_130242_(), buf.m_130242_() - 1, buf.m_130242_());
    }

    public static void handle(RitualSkipStatusPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                RitualSkipHud.status(packet.bossId, packet.votes, packet.needed)));
        context.get().setPacketHandled(true);
    }
}
