/*
 * Opens one Forge SimpleChannel and binds seven message types to it, each with its encode, decode
 * and handle functions, a fixed discriminator and a fixed direction. Six messages go from server
 * to client, and only RitualContinuePacket goes from client to server. init has to run before any
 * of these messages is sent, because a message type the channel has not registered cannot be sent.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.Uprising;

import java.util.Optional;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both the client and server predicates are PROTOCOL::equals, so a connection is accepted only
     * when the remote side has this channel with exactly the same version string.
     */
    private static final String PROTOCOL = "28";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Uprising.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    public static void init() {
        // Discriminators 0 to 6 identify message types on the wire, so both sides need the same
        // number for the same class. Changing the order or the numbers breaks compatibility with
        // peers that still use the old mapping.
        CHANNEL.registerMessage(0, HorrorPacket.class, HorrorPacket::encode, HorrorPacket::decode, HorrorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, SpatialSoundPacket.class, SpatialSoundPacket::encode, SpatialSoundPacket::decode, SpatialSoundPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ArchiveRecordPacket.class, ArchiveRecordPacket::encode, ArchiveRecordPacket::decode, ArchiveRecordPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, RitualCaptionPacket.class, RitualCaptionPacket::encode, RitualCaptionPacket::decode, RitualCaptionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, RitualCreditsPacket.class, RitualCreditsPacket::encode, RitualCreditsPacket::decode, RitualCreditsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // This is the only registration that runs from client to server.
        CHANNEL.registerMessage(5, RitualContinuePacket.class, RitualContinuePacket::encode, RitualContinuePacket::decode, RitualContinuePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, StoryPulsePacket.class, StoryPulsePacket::encode, StoryPulsePacket::decode, StoryPulsePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
