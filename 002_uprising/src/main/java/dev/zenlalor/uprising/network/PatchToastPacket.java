/*
 * Carries two text components, a duration and a glitch flag from server to client, where
 * PatchToast.push receives them in the queued main-thread task.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.PatchToast;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/** System-update style notice. */
public record PatchToastPacket(Component title, Component description, int duration, boolean glitch) {
    public static void encode(PatchToastPacket p, FriendlyByteBuf b) {
        // The duration is floored at 20 on the way out, so 5 is sent as 20 and 60 is sent
        // unchanged. Nothing caps it from above.
        b.m_130083_(p.title); b.m_130083_(p.description); b.m_130130_(Math.max(20, p.duration)); b.writeBoolean(p.glitch);
    }

    public static PatchToastPacket decode(FriendlyByteBuf b) {
        return new PatchToastPacket(b.m_130238_(), b.m_130238_(), b.m_130242_(), b.readBoolean());
    }

    public static void handle(PatchToastPacket p, Supplier<NetworkEvent.Context> c) {
        c.get().enqueueWork(() -> PatchToast.push(p.title, p.description, p.duration, p.glitch));
        c.get().setPacketHandled(true);
    }
}
