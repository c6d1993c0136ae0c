/*
 * Creates the main SimpleChannel, versioned by the string 42, and registers fifteen messages on it
 * with ids 0 to 14, each id used once. Twelve travel from server to client, while
 * RitualContinuePacket, RitualSkipPacket and EyesPacket travel from client to server. The numeric
 * id, not the order of these calls, is what identifies a message on the wire, so both sides must
 * pair the same id with the same class.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.Uprising;

import java.util.Optional;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Compared with equals on both sides. Change it whenever an id or a packet layout here
     * changes, so that mismatched peers are refused instead of misreading bytes.
     */
    private static final String PROTOCOL = "42";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Uprising.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Each registration pairs a class with its encode, decode and handle methods and the direction
     * given for it; reusing an id for two classes would make them collide.
     */
    public static void init() {
        CHANNEL.registerMessage(14, ChaseFxPacket.class, ChaseFxPacket::encode, ChaseFxPacket::decode, ChaseFxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(6, StoryPulsePacket.class, StoryPulsePacket::encode, StoryPulsePacket::decode, StoryPulsePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(4, RitualCreditsPacket.class, RitualCreditsPacket::encode, RitualCreditsPacket::decode, RitualCreditsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, RitualContinuePacket.class, RitualContinuePacket::encode, RitualContinuePacket::decode, RitualContinuePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, RitualCaptionPacket.class, RitualCaptionPacket::encode, RitualCaptionPacket::decode, RitualCaptionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(7, RitualSkipPacket.class, RitualSkipPacket::encode, RitualSkipPacket::decode, RitualSkipPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, RitualSkipStatusPacket.class, RitualSkipStatusPacket::encode, RitualSkipStatusPacket::decode, RitualSkipStatusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, GlitchPacket.class, GlitchPacket::encode, GlitchPacket::decode, GlitchPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(0, HorrorPacket.class, HorrorPacket::encode, HorrorPacket::decode, HorrorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, SpatialSoundPacket.class, SpatialSoundPacket::encode, SpatialSoundPacket::decode, SpatialSoundPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ArchiveRecordPacket.class, ArchiveRecordPacket::encode, ArchiveRecordPacket::decode, ArchiveRecordPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Ids 10 to 13 carry the paralysis state, the eye-cover reply, the patch toast and the
        // tape effect.
        CHANNEL.registerMessage(10, ParalysisPacket.class, ParalysisPacket::encode, ParalysisPacket::decode, ParalysisPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, EyesPacket.class, EyesPacket::encode, EyesPacket::decode, EyesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, PatchToastPacket.class, PatchToastPacket::encode, PatchToastPacket::decode, PatchToastPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, TapePacket.class, TapePacket::encode, TapePacket::decode, TapePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
