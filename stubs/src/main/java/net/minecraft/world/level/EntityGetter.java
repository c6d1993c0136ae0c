// Stand-in for the host's EntityGetter: finds entities and players in a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);
    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);
    List<? extends Player> players();

    default List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }
    default Player getNearestPlayer(double x, double y, double z, double maxDist, Predicate<Entity> filter) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDist < 0 || d < maxDist * maxDist) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
    default Player getNearestPlayer(double x, double y, double z, double maxDist, boolean creativeToo) {
        // True here lets creative players count, the reverse of Minecraft, where true selects the
        // predicate that skips both creative and spectator players.
        return getNearestPlayer(x, y, z, maxDist, e -> !e.isSpectator() && (creativeToo || !((Player) e).isCreative()));
    }
    /**
     * Passing false skips creative players here, while in Minecraft this overload includes them
     * and skips only spectators.
     */
    default Player getNearestPlayer(Entity from, double maxDist) { return getNearestPlayer(from.getX(), from.getY(), from.getZ(), maxDist, false); }
    default boolean hasNearbyAlivePlayer(double x, double y, double z, double dist) {
        for (Player p : players()) if (!p.isSpectator() && p.isAlive() && p.distanceToSqr(x, y, z) < dist * dist) return true;
        return false;
    }
    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    default List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return getEntities(except, box, filter); }
    default List<Entity> m_45933_(Entity except, AABB box) { return getEntities(except, box); }
    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { return getEntitiesOfClass(type, box, filter); }
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return getEntitiesOfClass(type, box); }
    default List<? extends Player> m_6907_() { return players(); }
    default Player m_5788_(double x, double y, double z, double maxDist, Predicate<Entity> filter) { return getNearestPlayer(x, y, z, maxDist, filter); }
    default Player m_45924_(double x, double y, double z, double maxDist, boolean creativeToo) { return getNearestPlayer(x, y, z, maxDist, creativeToo); }
    default Player m_45930_(Entity from, double maxDist) { return getNearestPlayer(from, maxDist); }
    default boolean m_45914_(double x, double y, double z, double dist) { return hasNearbyAlivePlayer(x, y, z, dist); }
    default Player m_46003_(UUID id) { return getPlayerByUUID(id); }
}
