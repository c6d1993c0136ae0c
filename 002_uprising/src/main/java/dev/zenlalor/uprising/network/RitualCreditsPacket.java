/*
 * Sends one boss id to the client, which opens RiftCreditsScreen for it on the main thread. decode
 * reads back the single value that encode writes.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.RiftCreditsScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RitualCreditsPacket(int bossId) {
    public static void encode(RitualCreditsPacket p, FriendlyByteBuf b) { b.m_130130_(p.bossId); }
    public static RitualCreditsPacket decode(FriendlyByteBuf b) { return new RitualCreditsPacket(b.m_130242_()); }
    /**
     * The packet is marked handled at once, while the screen opens later in the queued task.
     */
    public static void handle(RitualCreditsPacket p, Supplier<NetworkEvent.Context> c) { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RiftCreditsScreen.open(p.bossId))); c.get().setPacketHandled(true); }
}
