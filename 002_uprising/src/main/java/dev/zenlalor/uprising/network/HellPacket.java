/*
 * Writes kind and value with m_130130_, pos as a long and text with m_130072_ passing 64, and
 * decode reads them back in that same order with m_130136_(64). On receipt the four fields go to
 * HellClient.packet, and DistExecutor runs that call only on the client dist.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.HellClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client impulse, handed to HellClient on the client side.
 */
public record HellPacket(int kind, int value, long pos, String text) {
    /**
     * Shorthand for messages that need no position or text: pos becomes 0 and text an empty
     * string.
     */
    public HellPacket(int kind, int value) { this(kind, value, 0L, ""); }

    public static void encode(HellPacket p, FriendlyByteBuf b) {
        b.m_130130_(p.kind); b.m_130130_(p.value); b.writeLong(p.pos);
        // A null text is written as empty, so a decoded record never holds null text.
        b.m_130072_(p.text == null ? "" : p.text, 64);
    }
    public static HellPacket decode(FriendlyByteBuf b) {
        return new HellPacket(b.m_130242_(), b.m_130242_(), b.readLong(), b.m_130136_(64));
    }

    public static void handle(HellPacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HellClient.packet(p.kind, p.value, p.pos, p.text)));
        c.setPacketHandled(true);
    }
}
