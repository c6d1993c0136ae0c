// Stand-in for the host's NetworkEvent: carries the Context a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private final Context source;

    public NetworkEvent(Context source) { this.source = source; }

    public Context getSource() { return source; }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for server-bound packets, null for client-bound ones. */
        public ServerPlayer getSender() { return sender; }

        /** Queues the work for the receiving side's main thread; it runs before that side's next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return LocalNetwork.enqueue(direction.getReceptionSide(), work);
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
