/*
 * Carries a story effect to the client, which passes it whole to StoryAtmosphere.accept. The
 * effect holds a kind, duration, seed, position and dimension name. decode mirrors encode's field
 * order, and valid() is checked before the client sees the packet.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.StoryAtmosphere;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record StoryPulsePacket(int kind, int duration, long seed, double x, double y, double z, String dimension) {
    /**
     * Bounds are kind -1..3, duration 0..300, finite coordinates, |x| and |z| below 3E7, |y| below
     * 4096, and a non-null dimension of at most 128 chars. A y of 5000 fails.
     */
    public boolean valid(){return kind>=-1&&kind<=3&&duration>=0&&duration<=300&&Double.isFinite(x)&&Double.isFinite(y)&&Double.isFinite(z)&&Math.abs(x)<3E7&&Math.abs(z)<3E7&&Math.abs(y)<4096&&dimension!=null&&dimension.length()<=128;}
    public static void encode(StoryPulsePacket p, FriendlyByteBuf b) { b.m_130130_(p.kind); b.m_130130_(p.duration); b.writeLong(p.seed); b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); b.m_130072_(p.dimension,128); }
    public static StoryPulsePacket decode(FriendlyByteBuf b) { return new StoryPulsePacket(b.m_130242_(), b.m_130242_(), b.readLong(), b.readDouble(), b.readDouble(), b.readDouble(), b.m_130136_(128)); }
    /**
     * A packet that fails valid() is dropped silently but is still marked handled.
     */
    public static void handle(StoryPulsePacket p, Supplier<NetworkEvent.Context> c) { c.get().enqueueWork(()->{if(p.valid()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->StoryAtmosphere.accept(p));}); c.get().setPacketHandled(true); }
}
