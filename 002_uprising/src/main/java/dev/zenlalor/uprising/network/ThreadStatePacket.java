/*
 * Syncs a snapshot of live fight state to the client: fourteen integers, a caption string with its
 * tick count, and the damage taken. encode writes the fields in record order, and decode rebuilds
 * the record by reading them back in that same sequence. handle hands the result to
 * ThreadClient.state on the client distribution. Adding a field means changing the record, encode
 * and decode together in the same position.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.thread.ThreadClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ThreadStatePacket(int boss, int serial, int attackTick, int elapsed,
                                int charges, int recharge, int guard, int guardCooldown,
                                int resonance, int combo, int hits, int parries, int dodges,
                                int difficulty, String caption, int captionTicks,
                                float damageTaken) {
    public static void encode(ThreadStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.boss);
        buf.m_130130_(packet.serial);
        buf.m_130130_(packet.attackTick);
        buf.m_130130_(packet.elapsed);
        buf.m_130130_(packet.charges);
        buf.m_130130_(packet.recharge);
        buf.m_130130_(packet.guard);
        buf.m_130130_(packet.guardCooldown);
        buf.m_130130_(packet.resonance);
        buf.m_130130_(packet.combo);
        buf.m_130130_(packet.hits);
        buf.m_130130_(packet.parries);
        buf.m_130130_(packet.dodges);
        buf.m_130130_(packet.difficulty);
        // The caption is capped at 128 here and in decode; the cap and its position between
        // difficulty and captionTicks must stay aligned on both sides.
        buf.m_130072_(packet.caption, 128);
        buf.m_130130_(packet.captionTicks);
        buf.writeFloat(packet.damageTaken);
    }

    public static ThreadStatePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the fourteen integer reads map positionally
        // onto boss through difficulty; miscounting them shifts every later value.
        return new ThreadStatePacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130136_(128),
                buf.m_130242_(), buf.readFloat());
    }

    public static void handle(ThreadStatePacket packet, Supplier<NetworkEvent.Context> source) {
        NetworkEvent.Context context = source.get();
        // The nested supplier form of DistExecutor keeps the ThreadClient call inside a lambda
        // that runs only when the code is on the client distribution.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ThreadClient.state(packet)));
        context.setPacketHandled(true);
    }
}
