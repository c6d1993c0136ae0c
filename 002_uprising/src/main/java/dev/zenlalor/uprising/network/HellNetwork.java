/*
 * Owns the hell SimpleChannel and registers its two messages on it: HellPacket from server to
 * client under id 0 and HellAnswer back under id 1. Callers run init first, then use send to reach
 * one player and toServer from the client.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.Uprising;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * A separate, versioned channel, kept apart from the main channel's packet ids.
 */
public final class HellNetwork {
    /**
     * Both acceptance checks compare with equals against this string, so a peer holding another
     * value is refused on this channel.
     */
    private static final String PROTOCOL = "55.1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(Uprising.id("hell"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private static boolean ready;

    private HellNetwork() {}

    public static void init() {
        // The ready flag turns every call after the first into a no-op, so ids 0 and 1 are
        // registered a single time.
        if (ready) return;
        ready = true;
        CHANNEL.registerMessage(0, HellPacket.class, HellPacket::encode, HellPacket::decode,
                HellPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, HellAnswer.class, HellAnswer::encode, HellAnswer::decode,
                HellAnswer::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void toServer(HellAnswer answer) { CHANNEL.sendToServer(answer); }

    public static void send(ServerPlayer p, HellPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }
}
