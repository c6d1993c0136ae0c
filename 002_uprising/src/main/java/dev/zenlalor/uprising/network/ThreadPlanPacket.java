/*
 * Sends a trial plan from server to client made of a boss id, a serial, two texts passed with 128,
 * a duration, firstImpact and up to 64 hazards. The hazards use their own wire format in
 * ThreadHazard.encode and decode. On receipt the client hands the plan to ThreadClient.plan.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.thread.ThreadClient;
import dev.zenlalor.uprising.god.thread.ThreadHazard;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Trial script sent to the client: a bounded list of hazards. */
public record ThreadPlanPacket(int boss, int serial, String pattern, String instruction, int duration,
                               int firstImpact, List<ThreadHazard> hazards) {
    public ThreadPlanPacket {
        // Copied into an unmodifiable list, and more than 64 hazards throws before the record
        // exists.
        hazards = List.copyOf(hazards); if (hazards.size() > 64) throw new IllegalArgumentException("Too many thread hazards");
    }

    public static void encode(ThreadPlanPacket p, FriendlyByteBuf b) {
        b.m_130130_(p.boss); b.m_130130_(p.serial); b.m_130072_(p.pattern, 128); b.m_130072_(p.instruction, 128); b.m_130130_(p.duration); b.m_130130_(p.firstImpact);
        b.m_130130_(p.hazards.size()); p.hazards.forEach(hazard -> hazard.encode(b));
    }

    public static ThreadPlanPacket decode(FriendlyByteBuf b) {
        int entity = b.m_130242_(); int serial = b.m_130242_(); String pattern = b.m_130136_(128); String instruction = b.m_130136_(128);
        int duration = b.m_130242_(); int first = b.m_130242_(); int count = b.m_130242_();
        // Duration is bounded here but not in encode or the constructor, so a plan with duration
        // 1500 is sent yet throws on the receiving side. Keep it within 0 to 1400. firstImpact is
        // not range-checked at all.
        if (count < 0 || count > 64 || duration < 0 || duration > 1400) throw new IllegalArgumentException("Invalid thread plan size");
        List<ThreadHazard> hazards = new ArrayList<>();
        for (int i = 0; i < count; i++) hazards.add(ThreadHazard.decode(b));
        return new ThreadPlanPacket(entity, serial, pattern, instruction, duration, first, hazards);
    }

    public static void handle(ThreadPlanPacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ThreadClient.plan(p))); c.setPacketHandled(true);
    }
}
