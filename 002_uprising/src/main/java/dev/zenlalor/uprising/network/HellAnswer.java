/*
 * Client-to-server reply on the hell channel made of two ints, kind and then value, written with
 * m_130130_ and read back with m_130242_ in the same order. The server passes it to
 * SleepParalysis.answer in its queued main-thread task only when kind matches PARALYSIS.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.content.SleepParalysis;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client answer packet sent back to the server on the hell channel.
 */
public record HellAnswer(int kind, int value) {
    public static final int PARALYSIS = 1;

    public static void encode(HellAnswer p, FriendlyByteBuf b) { b.m_130130_(p.kind); b.m_130130_(p.value); }
    public static HellAnswer decode(FriendlyByteBuf b) { return new HellAnswer(b.m_130242_(), b.m_130242_()); }
    public static void handle(HellAnswer p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        ServerPlayer sender = c.getSender();
        c.enqueueWork(() -> {
            if (sender == null) return;
            // Any kind other than 1 is dropped without effect.
            if (p.kind == PARALYSIS) SleepParalysis.answer(sender, p.value);
        });
        c.setPacketHandled(true);
    }
}
