// Stand-in for the host's ServerLevel: a server dimension: its players, saved data, chunk tickets, particles sent and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final long seed;
    public boolean noSave;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ServerLevelData data, long seed) {
        super(dimension, type, false, data);
        this.server = server;
        this.serverLevelData = data;
        this.seed = seed;
        random.setSeed(seed ^ dimension.location().hashCode());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevelData getLevelData() { return serverLevelData; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public DimensionDataStorage m_8895_() { return getDataStorage(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public ServerChunkCache m_7726_() { return getChunkSource(); }
    public long getSeed() { return seed; }
    public long m_7328_() { return getSeed(); }
    public ServerLevel getLevel() { return this; }
    public ServerLevel m_6018_() { return this; }

    // ---- time and weather (shared by every level of the server) ----
    public void setDayTime(long time) { serverLevelData.setDayTime(time); }
    public void m_8615_(long time) { setDayTime(time); }
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        serverLevelData.setClearWeatherTime(clearTime);
        serverLevelData.setRainTime(weatherTime);
        serverLevelData.setThunderTime(weatherTime);
        serverLevelData.setRaining(raining);
        serverLevelData.setThundering(thundering);
    }
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setWeatherParameters(clearTime, weatherTime, raining, thundering);
    }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { serverLevelData.setSpawn(pos, angle); }
    public void m_8733_(BlockPos pos, float angle) { setDefaultSpawnPos(pos, angle); }

    /** One level tick: block ticks, entities (players included), removals. The server advances the shared time. */
    public void tick(BooleanSupplier hasTime) { tickEntities(); }
    public void tick() { tick(() -> true); }
    public void m_8793_(BooleanSupplier hasTime) { tick(hasTime); }

    // ---- players and entities ----
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }
    @Override public List<ServerPlayer> m_6907_() { return players(); }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) { return getPlayers(filter); }
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> ps = getPlayers(Entity::isAlive);
        return ps.isEmpty() ? null : ps.get(random.nextInt(ps.size()));
    }
    public ServerPlayer m_8890_() { return getRandomPlayer(); }
    /** A player joins this level: login. */
    public void addNewPlayer(ServerPlayer player) { addPlayer(player); }
    public void addDuringCommandTeleport(ServerPlayer player) { addPlayer(player); }
    public void addDuringPortalTeleport(ServerPlayer player) { addPlayer(player); }
    public void addRespawnedPlayer(ServerPlayer player) { addPlayer(player); }
    private void addPlayer(ServerPlayer player) {
        Entity existing = getEntity(player.getUUID());
        if (existing != null && existing != player) removeEntity(existing);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this))) return;
        addEntity(player);
    }
    public void m_8834_(ServerPlayer player) { addNewPlayer(player); }
    public void m_8622_(ServerPlayer player) { addDuringCommandTeleport(player); }
    public void m_8817_(ServerPlayer player) { addDuringPortalTeleport(player); }
    public void m_8845_(ServerPlayer player) { addRespawnedPlayer(player); }
    /** A player leaves this level at once (logout, dimension change). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        removeEntity(player);
    }
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { removePlayerImmediately(player, reason); }
    public Entity m_8791_(UUID id) { return getEntity(id); }
    public Iterable<Entity> m_8583_() { return getAllEntities(); }
    /**
     * Every position counts as entity-ticking here, whereas Minecraft answers true only inside
     * chunks that tick entities.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return true; }
    public boolean m_143340_(BlockPos pos) { return isPositionEntityTicking(pos); }
    /** Recounts sleeping players; the start's sleep handling reads them from players(). */
    public void updateSleepingPlayerList() {}
    public void m_8878_() { updateSleepingPlayerList(); }
    public boolean setChunkForced(int x, int z, boolean forced) { return chunkSource.setForced(x, z, forced); }
    public boolean m_8602_(int x, int z, boolean forced) { return setChunkForced(x, z, forced); }

    // ---- particles ----
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particleHook.accept(particleName(particle) + " x" + count + " " + x + " " + y + " " + z);
        // Counts every player in the level, near or far. Minecraft sends the particles only to
        // players within 32 blocks and returns how many got them.
        return players().size();
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T particle, boolean force, double x, double y, double z,
                                                            int count, double dx, double dy, double dz, double speed) {
        // Force and distance are ignored: any player in this level gets the particles. Minecraft
        // sends them only within 32 blocks, or within 512 when forced.
        if (to.level() != this) return false;
        particleHook.accept(particleName(particle) + " x" + count + " " + x + " " + y + " " + z + " to " + to.getScoreboardName());
        return true;
    }
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer to, T particle, boolean force, double x, double y, double z,
                                                       int count, double dx, double dy, double dz, double speed) {
        return sendParticles(to, particle, force, x, y, z, count, dx, dy, dz, speed);
    }
}
