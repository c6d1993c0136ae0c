// Stand-in for the host's connection: packets between the server and the one local client in this process.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;

public final class LocalNetwork {
    private static final Logger LOGGER = LoggerFactory.getLogger("Network");
    private static final Deque<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT_WORK = new ArrayDeque<>();
    private static final Deque<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static Supplier<ServerPlayer> localPlayer = () -> null;
    /** Told of every message delivered: "to client: Name" / "to server: Name". */
    public static Consumer<String> trace = s -> {};

    private LocalNetwork() {}

    /** The server-side player of the local client (the sender of server-bound packets); null when logged out. */
    public static void setLocalPlayer(Supplier<ServerPlayer> player) { localPlayer = player; }

    public static ServerPlayer localPlayer() { return localPlayer.get(); }

    public static void queueToClient(String what, Runnable delivery) {
        TO_CLIENT.add(() -> {
            trace.accept("to client: " + what);
            delivery.run();
        });
    }

    public static void queueToServer(String what, Runnable delivery) {
        TO_SERVER.add(() -> {
            trace.accept("to server: " + what);
            delivery.run();
        });
    }

    static CompletableFuture<Void> enqueue(LogicalSide side, Runnable work) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        (side == LogicalSide.CLIENT ? CLIENT_WORK : SERVER_WORK).add(() -> {
            try {
                work.run();
                f.complete(null);
            } catch (RuntimeException | Error e) {
                f.completeExceptionally(e);
                LOGGER.error("Enqueued {} work failed", side, e);
            }
        });
        return f;
    }

    /** Delivers the packets sent to the server and runs the server's enqueued work. Call before each server tick. */
    public static void runServer() { drain(TO_SERVER, SERVER_WORK); }

    /** Delivers the packets sent to the client and runs the client's enqueued work. Call before each client tick. */
    public static void runClient() { drain(TO_CLIENT, CLIENT_WORK); }

    /** Runs both sides until nothing is pending (at most 64 rounds). */
    public static void runAll() {
        for (int i = 0; i < 64 && pending(); i++) {
            runServer();
            runClient();
        }
    }

    public static boolean pending() {
        return !TO_CLIENT.isEmpty() || !TO_SERVER.isEmpty() || !CLIENT_WORK.isEmpty() || !SERVER_WORK.isEmpty();
    }

    /** Drops everything in flight (e.g. on logout). */
    public static void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
        CLIENT_WORK.clear();
        SERVER_WORK.clear();
    }

    private static void drain(Deque<Runnable> packets, Deque<Runnable> work) {
        int n = packets.size();
        for (int i = 0; i < n && !packets.isEmpty(); i++) run(packets.poll());
        n = work.size();
        for (int i = 0; i < n && !work.isEmpty(); i++) work.poll().run();
    }

    private static void run(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            LOGGER.error("Packet handling failed", e);
        }
    }
}
