/*
 * Sends four tape fields from server to client and hands the whole record to ClientHooks.tape,
 * which DistExecutor runs only on the client dist.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Instruction for the client tape effect. */
public record TapePacket(int id, int frames, int ticks, String sting) {
    public static void encode(TapePacket p, FriendlyByteBuf b) {
        // The three ints use fixed-width writeInt, and sting is written with 48. Decode must read
        // them in exactly this order and pass the same 48.
        b.writeInt(p.id); b.writeInt(p.frames); b.writeInt(p.ticks); b.m_130072_(p.sting, 48);
    }

    public static TapePacket decode(FriendlyByteBuf b) {
        return new TapePacket(b.readInt(), b.readInt(), b.readInt(), b.m_130136_(48));
    }

    public static void handle(TapePacket p, Supplier<NetworkEvent.Context> supplier) {
        var c = supplier.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.tape(p))); c.setPacketHandled(true);
    }
}
