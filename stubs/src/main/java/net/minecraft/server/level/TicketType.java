// Stand-in for the host's TicketType: a kind of chunk-loading ticket, with how its values compare and how long it lasts.
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) { return new TicketType<>(name, comparator, lifespan); }
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) { return create(name, comparator); }
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) { return create(name, comparator, lifespan); }

    public static final TicketType<ChunkPos> PLAYER = create("player", Comparator.comparingLong(ChunkPos::toLong));
    public static final TicketType<ChunkPos> FORCED = create("forced", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * Portal positions are ordered here by their packed long value, whereas the game orders PORTAL
     * tickets with Vec3i.compareTo.
     */
    public static final TicketType<BlockPos> PORTAL = create("portal", Comparator.comparingLong(BlockPos::asLong), 300);
    public static final TicketType<Integer> POST_TELEPORT = create("post_teleport", Integer::compareTo, 5);
    public static final TicketType<ChunkPos> UNKNOWN = create("unknown", Comparator.comparingLong(ChunkPos::toLong), 1);
    public static final TicketType<ChunkPos> f_9444_ = PLAYER;
    public static final TicketType<ChunkPos> f_9445_ = FORCED;
    public static final TicketType<BlockPos> f_9447_ = PORTAL;
    public static final TicketType<Integer> f_9448_ = POST_TELEPORT;
    public static final TicketType<ChunkPos> f_9449_ = UNKNOWN;

    public Comparator<T> getComparator() { return comparator; }
    public long timeout() { return timeout; }
    public Comparator<T> m_9466_() { return getComparator(); }
    public long m_9469_() { return timeout(); }
    @Override public String toString() { return name; }
}
