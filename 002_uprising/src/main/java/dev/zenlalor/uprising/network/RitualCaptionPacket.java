/*
 * Sends a caption key and a tick count to the client, where RitualSubtitles.show displays it. The
 * 128 used when writing the key matches the 128 used when reading it back.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.RitualSubtitles;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RitualCaptionPacket(String key, int ticks) {
    public static void encode(RitualCaptionPacket p, FriendlyByteBuf b) {b.m_130072_(p.key,128);b.m_130130_(p.ticks);} public static RitualCaptionPacket decode(FriendlyByteBuf b){return new RitualCaptionPacket(b.m_130136_(128),b.m_130242_());}
    /**
     * Ticks are clamped to 0..400 first, so 1000 arrives as 400 and -5 as 0.
     */
    public static void handle(RitualCaptionPacket p, Supplier<NetworkEvent.Context> c){c.get().enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->RitualSubtitles.show(p.key,Math.max(0,Math.min(400,p.ticks)))));c.get().setPacketHandled(true);}
}
