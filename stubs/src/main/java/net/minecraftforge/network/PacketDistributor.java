// Stand-in for the host's PacketDistributor: says which players a server packet goes to.
package net.minecraftforge.network;

import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, (p, target) -> same(p, target));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, (p, v) -> true);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER, (p, v) -> true);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, (p, dim) -> p.level().dimension().equals(dim));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            (p, t) -> !same(p, t.excluded) && p.level().dimension().equals(t.dim)
                    && p.distanceToSqr(t.x, t.y, t.z) < t.r2);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, (p, e) -> p != e && tracks(p, e));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, (p, e) -> same(p, e) || tracks(p, e));

    private final NetworkDirection direction;
    private final BiPredicate<ServerPlayer, T> reaches;

    private PacketDistributor(NetworkDirection direction, BiPredicate<ServerPlayer, T> reaches) {
        this.direction = direction;
        this.reaches = reaches;
    }

    /**
     * An equal UUID on a different object also counts as the same player, whereas Forge sends to
     * the given player's own connection.
     */
    private static boolean same(ServerPlayer p, Entity other) {
        if (other == null || p == null) return false;
        if (p == other) return true;
        UUID a = p.getUUID();
        return a != null && a.equals(other.getUUID());
    }

    /**
     * Treats being in the same level and under 128 blocks away as tracking; Forge asks the
     * server's chunk map which players track the entity, and that depends on the entity's tracking
     * range and loaded chunks.
     */
    private static boolean tracks(ServerPlayer p, Entity e) {
        return e != null && p.level() == e.level() && p.distanceToSqr(e) < 128 * 128;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(direction, p -> reaches.test(p, input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction, p -> reaches.test(p, null));
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x, y, z, r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint t = new TargetPoint(x, y, z, r2, dim);
            return () -> t;
        }
    }

    public static final class PacketTarget {
        private final NetworkDirection direction;
        private final java.util.function.Predicate<ServerPlayer> includes;

        PacketTarget(NetworkDirection direction, java.util.function.Predicate<ServerPlayer> includes) {
            this.direction = direction;
            this.includes = includes;
        }

        public NetworkDirection getDirection() { return direction; }

        /** Whether the local client's player is among the receivers (always, when nobody is logged in as it). */
        public boolean reachesLocalClient() {
            ServerPlayer local = LocalNetwork.localPlayer();
            return local == null || includes.test(local);
        }

        public boolean includes(ServerPlayer player) { return includes.test(player); }
    }
}
