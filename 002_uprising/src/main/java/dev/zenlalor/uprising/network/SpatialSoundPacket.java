package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A mod sound played at a point in the world, on the client that receives it. */
public record SpatialSoundPacket(String name, double x, double y, double z, float volume, float pitch) {
    /** The name first, then three doubles and two floats; decode reads them in the same order. */
    public static void encode(SpatialSoundPacket p, FriendlyByteBuf b) {
        b.m_130072_(p.name, 64); b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); b.writeFloat(p.volume); b.writeFloat(p.pitch);
    }

    public static SpatialSoundPacket decode(FriendlyByteBuf b) {
        return new SpatialSoundPacket(b.m_130136_(64), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat());
    }

    public static void handle(SpatialSoundPacket p, Supplier<NetworkEvent.Context> supplier) {
        var c = supplier.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.spatial(p))); c.setPacketHandled(true);
    }
}
