// Stand-in for the host's ServerChunkCache: a level's chunk tickets; a ticket loads the chunks around it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** One live ticket: its type, chunk, radius and value. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value) {}

    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();
    private final Set<Long> forced = new HashSet<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        Ticket t = new Ticket(type, pos, radius, value);
        if (!tickets.contains(t)) tickets.add(t);
        level.loadChunksAround(pos.getMiddleBlockPosition(0), Math.min(radius, 8));
    }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos) && t.radius() == radius && Objects.equals(t.value(), value));
    }
    public List<Ticket> tickets() { return tickets; }
    boolean setForced(int x, int z, boolean on) {
        long key = ChunkPos.asLong(x, z);
        if (on) { level.getChunk(x, z); return forced.add(key); }
        return forced.remove(key);
    }
    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
    /**
     * Every chunk counts as present here, whereas Minecraft answers true only for chunks that are
     * fully loaded.
     */
    public boolean hasChunk(int x, int z) { return true; }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) { addRegionTicket(type, pos, radius, value); }
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) { removeRegionTicket(type, pos, radius, value); }
    public LevelChunk m_7131_(int x, int z) { return getChunkNow(x, z); }
}
