/*
 * Sends a phase, duration and shake flag to the client and hands them to ClientHooks.horror there.
 * decode reads the fields in the order encode writes them (int, int, boolean), so both must change
 * together.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HorrorPacket(int phase, int duration, boolean shake) {
    public static void encode(HorrorPacket p, FriendlyByteBuf b) { b.writeInt(p.phase); b.writeInt(p.duration); b.writeBoolean(p.shake); }
    public static HorrorPacket decode(FriendlyByteBuf b) { return new HorrorPacket(b.readInt(), b.readInt(), b.readBoolean()); }
    public static void handle(HorrorPacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        // Runs later on the main thread via enqueueWork, and only when on the client dist.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.horror(p.phase, p.duration, p.shake)));
        c.setPacketHandled(true);
    }
}
