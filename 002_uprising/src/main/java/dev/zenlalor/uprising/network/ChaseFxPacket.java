/*
 * Sends the chase's remaining tick count as one int and, on a client, passes it to
 * ClientHooks.chase.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Ticks left in the black visitor's chase, for the client chase effect. */
public record ChaseFxPacket(int remaining) {
    public static void encode(ChaseFxPacket p, FriendlyByteBuf b) { b.writeInt(p.remaining); }
    public static ChaseFxPacket decode(FriendlyByteBuf b) { return new ChaseFxPacket(b.readInt()); }
    public static void handle(ChaseFxPacket p, Supplier<NetworkEvent.Context> supplier) {
        // The hook is queued with enqueueWork rather than called here, so it runs on the game's
        // main thread and not inside the network handler.
        var c = supplier.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.chase(p.remaining))); c.setPacketHandled(true);
    }
}
