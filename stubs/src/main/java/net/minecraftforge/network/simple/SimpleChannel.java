// Stand-in for the host's SimpleChannel: indexed messages encoded, decoded and handled across the local connection.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() { return name; }

    public String getVersion() { return version; }

    /** Whether both sides accept this channel's version (always so with one build in one process). */
    public boolean versionsAccepted() {
        return clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public int messageCount() { return byIndex.size(); }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index " + index + " out of range on " + name);
        Message<M> m = new Message<>(index, type, encoder, decoder, handler, direction);
        if (byIndex.put(index, m) != null) LOGGER.warn("Message index {} on channel {} registered twice", index, name);
        byType.put(type, m);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(this, type, index, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, Optional.of(direction));
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> message(M msg) {
        Message<M> m = (Message<M>) byType.get(msg.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Invalid message " + msg.getClass().getName() + " on channel " + name);
        }
        return m;
    }

    /** Encodes the message now, as the game does when sending. */
    private <M> byte[] encode(Message<M> m, M msg) {
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        raw.writeByte(m.index());
        m.encoder().accept(msg, buf);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private void receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        int index = raw.readUnsignedByte();
        Message<Object> m = (Message<Object>) byIndex.get(index);
        if (m == null) {
            LOGGER.error("Received invalid discriminator byte {} on channel {}", index, name);
            return;
        }
        if (m.direction().isPresent() && m.direction().get() != direction) {
            LOGGER.error("Received invalid message {} on channel {}", m.type().getName(), name);
            return;
        }
        Object msg = m.decoder().apply(new FriendlyByteBuf(raw));
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        m.handler().accept(msg, () -> ctx);
    }

    /** Sends to the local client if the target reaches its player; delivered before the client's next tick. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = message(message);
        byte[] bytes = encode(m, message);
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        // Only the one local client can receive, so a target that includes other players sends
        // them nothing, whereas Forge sends to every player the target includes.
        if (!target.reachesLocalClient()) return;
        LocalNetwork.queueToClient(m.type().getSimpleName(), () -> receive(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    /** Sends from the local client to the server with the local player as sender; delivered before the server's next tick. */
    public <M> void sendToServer(M message) {
        Message<M> m = message(message);
        byte[] bytes = encode(m, message);
        LocalNetwork.queueToServer(m.type().getSimpleName(), () -> {
            ServerPlayer sender = LocalNetwork.localPlayer();
            if (sender == null) {
                LOGGER.warn("Dropped {} to the server: no local player", m.type().getSimpleName());
                return;
            }
            receive(bytes, NetworkDirection.PLAY_TO_SERVER, sender);
        });
    }

    /** Sends to one player's client (the local client, if it is that player). */
    public <M> void sendTo(M message, ServerPlayer player) {
        // Forge's sendTo takes a Connection and a NetworkDirection; this one takes the player and
        // routes through PLAYER.
        send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The handler runs while LocalNetwork drains its queues, on the thread that calls
         * runClient or runServer, not on a separate network thread as in Forge.
         */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = (m, ctx) -> {
                ctx.get().enqueueWork(() -> consumer.accept(m, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.registerMessage(index, type, encoder == null ? (m, b) -> {} : encoder,
                    decoder, consumer == null ? (m, c) -> {} : consumer, direction);
        }
    }
}
