/*
 * Owns the thread-trial channel, versioned 1, and registers five messages with ids 0 to 4.
 * ThreadActionPacket travels from client to server, and the plan, state, result and codex packets
 * travel from server to client. Callers run init first, then use send to push a message to one
 * player.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.Uprising;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Separate channel for thread trial traffic. */
public final class ThreadNetwork {
    private static final String VERSION = "1";
    /**
     * Both acceptance checks compare with equals against VERSION, so a peer holding another value
     * is refused on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(Uprising.id("threadholder"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static boolean initialized;

    private ThreadNetwork() {}

    public static void init() {
        // The initialized flag makes every later call return early, so each id is registered a
        // single time.
        if (initialized) return; initialized = true;
        CHANNEL.registerMessage(0, ThreadActionPacket.class, ThreadActionPacket::encode, ThreadActionPacket::decode, ThreadActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, ThreadPlanPacket.class, ThreadPlanPacket::encode, ThreadPlanPacket::decode, ThreadPlanPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ThreadStatePacket.class, ThreadStatePacket::encode, ThreadStatePacket::decode, ThreadStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, ThreadResultPacket.class, ThreadResultPacket::encode, ThreadResultPacket::decode, ThreadResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, ThreadCodexPacket.class, ThreadCodexPacket::encode, ThreadCodexPacket::decode, ThreadCodexPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Because message is typed Object, the compiler does not limit it to the classes registered
     * above.
     */
    public static void send(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
