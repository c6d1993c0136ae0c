// Stand-in for the host's Level: one dimension's blocks (sparse changes over a flat or empty generator), block entities, entities, light and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * One dimension's blocks, block entities, entities, chunks, scheduled ticks and light, kept in a
 * Storage that a client view made by the sharing constructor also uses, so both sides hold the
 * same objects. Unchanged blocks come from a built-in generator, and time and weather come from
 * the level data. Sounds, particles and level events go to the static hooks instead of to players.
 * Unlike Minecraft's Level, nothing is sent over a network, neighbours are never notified, and
 * light comes from a simple formula rather than a light engine.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final ResourceKey<Level> f_46428_ = OVERWORLD;
    public static final ResourceKey<Level> f_46429_ = NETHER;
    public static final ResourceKey<Level> f_46430_ = END;
    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, new ResourceLocation(id));
    }

    /** What the level did, for the start to print: a sound played, a particle sent, a level event. */
    public record Sound(Level level, Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public static Consumer<Sound> soundHook = s -> {};
    public static Consumer<String> particleHook = s -> {};
    public static Consumer<String> levelEventHook = s -> {};
    /** ("spawned" | "removed", entity) as entities join or leave a level. */
    public static BiConsumer<String, Entity> entityHook = (what, e) -> {};

    /** Blocks, block entities, entities and chunks; a client view shares the server level's. */
    protected static final class Storage {
        final Map<Long, BlockState> changed = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Set<Long> lights = new HashSet<>();
        final Map<Long, BlockEntity> blockEntities = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final Map<UUID, Entity> byUuid = new HashMap<>();
        final Map<Long, LevelChunk> chunks = new HashMap<>();
        final PriorityQueue<long[]> scheduled = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
        final Map<Long, Block> scheduledBlocks = new HashMap<>();
        long scheduleOrder;
    }

    public final boolean isClientSide;
    public final boolean f_46443_;
    public final RandomSource random;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    protected final LevelData levelData;
    protected final Storage storage;
    private final boolean flat;
    private final WorldBorder worldBorder;
    /** Client-side block changes of a client view: position -> {shown state, server state when set}. */
    private final Map<Long, BlockState[]> clientFakes = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide, LevelData data) {
        this(dimension, type, clientSide, data, new Storage(), new WorldBorder());
    }
    /** A view of another level (the client's level of the same dimension): same blocks, entities and data. */
    protected Level(Level shared, boolean clientSide) {
        this(shared.dimension, shared.dimensionType, clientSide, shared.levelData, shared.storage, shared.worldBorder);
    }
    private Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide, LevelData data, Storage storage, WorldBorder border) {
        this.dimension = dimension;
        this.dimensionType = type;
        this.isClientSide = this.f_46443_ = clientSide;
        this.random = this.f_46441_ = RandomSource.create();
        this.levelData = data != null ? data : new PrimaryLevelData("world");
        this.storage = storage;
        this.flat = dimension == OVERWORLD;
        this.worldBorder = border;
    }

    // ---- identity ----
    public ResourceKey<Level> dimension() { return dimension; }
    public ResourceKey<Level> m_46472_() { return dimension(); }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public WorldBorder getWorldBorder() { return worldBorder; }
    @Override public LevelData getLevelData() { return levelData; }
    @Override public RandomSource getRandom() { return random; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.HOST; }
    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) { return registryAccess().lookupOrThrow(key); }
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return holderLookup(key); }
    /**
     * Rules come from the server, or else from one shared fallback, where Minecraft reads them
     * from the level data.
     */
    public GameRules getGameRules() { return getServer() != null ? getServer().getGameRules() : FALLBACK_RULES; }
    private static final GameRules FALLBACK_RULES = new GameRules();
    public GameRules m_46469_() { return getGameRules(); }
    /** The server's recipes (a client view asks the running server, as the integrated client would have them). */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer s = getServer() != null ? getServer() : MinecraftServer.current();
        return s != null ? s.getRecipeManager() : FALLBACK_RECIPES;
    }
    private static final net.minecraft.world.item.crafting.RecipeManager FALLBACK_RECIPES = new net.minecraft.world.item.crafting.RecipeManager();
    /**
     * Without a server this is always NORMAL, where Minecraft reads the difficulty from the level
     * data.
     */
    @Override public Difficulty getDifficulty() { return getServer() != null ? getServer().getWorldDifficulty() : Difficulty.NORMAL; }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is always 0 and the moon factor always 1 here, where Minecraft takes both
        // from the chunk and the moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 1.0F);
    }
    @Override public void close() {}
    private static net.minecraft.world.damagesource.DamageSources damageSources;
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        // One DamageSources is shared by every level, where Minecraft builds one per level from
        // its registries.
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources();
        return damageSources;
    }
    public net.minecraft.world.damagesource.DamageSources m_269111_() { return damageSources(); }

    // ---- heights ----
    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }

    // ---- blocks ----
    /** The generated (unchanged) block: the overworld is flat, every other dimension empty. */
    protected BlockState generated(int x, int y, int z) {
        if (!flat) return Blocks.AIR.defaultBlockState();
        // Stone below y 63, grass at 63, air above, in place of a world generator.
        return y < 63 ? Blocks.STONE.defaultBlockState() : y == 63 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }
    private int generatedTop() { return flat ? 63 : getMinBuildHeight() - 1; }
    private static long column(int x, int z) { return ChunkPos.asLong(x, z); }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        BlockState real = realState(pos.asLong(), pos);
        // A client-side change stays shown only while the stored state is still the one it was set
        // over; once the server sets something else there, the fake is dropped.
        if (!clientFakes.isEmpty()) {
            BlockState[] fake = clientFakes.get(pos.asLong());
            if (fake != null) {
                if (fake[1] == real) return fake[0];
                clientFakes.remove(pos.asLong());
            }
        }
        return real;
    }
    private BlockState realState(long key, BlockPos pos) {
        BlockState s = storage.changed.get(key);
        return s != null ? s : generated(pos.getX(), pos.getY(), pos.getZ());
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = storage.blockEntities.get(pos.asLong());
        return be == null || be.isRemoved() ? null : be;
    }
    /** Puts a block entity at its position (replacing any there). */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = storage.blockEntities.put(pos.asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = storage.blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }
    /** Called by BlockEntity.setChanged; nothing to do here, the data is live. */
    public void blockEntityChanged(BlockPos pos) {}

    /**
     * Only the piston-move bit of flags is read and recursionLeft is ignored, so nothing is sent
     * and no neighbour is updated, unlike Minecraft.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        if (isClientSide) {
            // A client view changes only what it shows, until the server changes that block.
            BlockState real = realState(pos.asLong(), pos);
            // This branch reports true even when the state is unchanged.
            if (state == real) clientFakes.remove(pos.asLong()); else clientFakes.put(pos.asLong(), new BlockState[] {state, real});
            return true;
        }
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        pos = pos.immutable();
        // Setting a block back to what the generator gives drops it from the change map, so
        // changedPositions lists only real differences.
        if (state == generated(pos.getX(), pos.getY(), pos.getZ())) storage.changed.remove(key);
        else storage.changed.put(key, state);
        long col = column(pos.getX(), pos.getZ());
        // columnTop only ever grows, even when the top block goes. Because getHeight scans down
        // from it, a stale top costs time but never gives a wrong height.
        storage.columnTop.merge(col, pos.getY(), Math::max);
        if (state.getLightEmission() > 0) storage.lights.add(key); else storage.lights.remove(key);

        boolean sameBlock = old.getBlock() == state.getBlock();
        if (!sameBlock) old.getBlock().onRemove(old, this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        BlockEntity be = storage.blockEntities.get(key);
        // The old block entity is kept only if the block is the same and still an entity block.
        if (be != null && (!sameBlock || !(state.getBlock() instanceof EntityBlock))) { removeBlockEntity(pos); be = null; }
        if (state.getBlock() instanceof EntityBlock eb) {
            if (be == null) {
                BlockEntity made = eb.newBlockEntity(pos, state);
                if (made != null) { setBlockEntity(made); made.onLoad(); }
            } else {
                be.setBlockState(state);
            }
        }
        if (!sameBlock) state.getBlock().onPlace(state, this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlockAndUpdate(pos, state); }
    @Override public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity by, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (!(state.getBlock() instanceof BaseFireBlock)) levelEvent(2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), by, ItemStack.EMPTY);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }
    /** Spawns an item entity for a dropped stack at the block's centre. */
    public void dropItem(BlockPos pos, ItemStack stack) {
        if (isClientSide || stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        addFreshEntity(item);
    }
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { sendBlockUpdated(pos, old, now, flags); }
    public void blockUpdated(BlockPos pos, Block block) {}
    public void updateNeighborsAt(BlockPos pos, Block block) {}
    public void m_46672_(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}
    public void m_6801_(int breakerId, BlockPos pos, int progress) { destroyBlockProgress(breakerId, pos, progress); }
    /** Every changed position of this level (for tests and dumps). */
    public Set<Long> changedPositions() { return storage.changed.keySet(); }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        long key = pos.asLong();
        storage.scheduledBlocks.put(key, block);
        // Entries are keyed by position, so a second schedule at the same position replaces the
        // block. The tick then runs once, at the earlier due time. For example, one due at 105 and
        // one at 103 run at 103, and the 105 entry finds nothing and is skipped. A delay of 0
        // counts as 1.
        storage.scheduled.add(new long[] {getGameTime() + Math.max(1, delay), storage.scheduleOrder++, key});
    }
    /** Runs the block ticks that are due. */
    protected void runScheduledTicks() {
        long now = getGameTime();
        while (!storage.scheduled.isEmpty() && storage.scheduled.peek()[0] <= now) {
            long key = storage.scheduled.poll()[2];
            Block block = storage.scheduledBlocks.remove(key);
            if (block == null) continue;
            BlockPos pos = BlockPos.of(key);
            BlockState state = getBlockState(pos);
            // Ticks run only on a ServerLevel, and only if the block there is still the scheduled
            // one.
            if (state.is(block) && this instanceof net.minecraft.server.level.ServerLevel sl) state.tick(sl, pos, random);
        }
    }

    // ---- heights and light ----
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        Integer changedTop = storage.columnTop.get(column(x, z));
        // In the flat overworld with nothing changed, the scan starts at 63, finds grass and
        // returns 64.
        int top = Math.min(getMaxBuildHeight() - 1, Math.max(generatedTop(), changedTop == null ? Integer.MIN_VALUE : changedTop));
        Predicate<BlockState> counts = type.isOpaque();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= getMinBuildHeight(); y--) {
            p.setY(y);
            if (counts.test(getBlockState(p))) return y + 1;
        }
        return getMinBuildHeight();
    }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            // Sky light is 15 at or above the surface height and 0 below, with nothing in between.
            return dimensionType.hasSkyLight() && pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) ? 15 : 0;
        }
        int best = 0;
        for (long l : storage.lights) {
            // Light spreads by Manhattan distance and passes through walls. For example, a torch
            // (emission 14) two blocks away gives 12.
            int d = Math.abs(BlockPos.getX(l) - pos.getX()) + Math.abs(BlockPos.getY(l) - pos.getY()) + Math.abs(BlockPos.getZ(l) - pos.getZ());
            if (d >= 15) continue;
            best = Math.max(best, getBlockState(BlockPos.of(l)).getLightEmission() - d);
        }
        return best;
    }
    /** How much darker the sky is than at noon (0 by day, up to 11 at night). */
    @Override public int getSkyDarken() {
        float angle = dimensionType.timeOfDay(getDayTime());
        double bright = Math.max(0.0, Math.min(1.0, 0.5 + 2.0 * Math.cos(angle * 2.0 * Math.PI)));
        int darken = (int) ((1.0 - bright) * 11.0);
        // Rain and thunder set floors of 3 and 5, where Minecraft scales brightness by the rain
        // and thunder levels; the two agree at full daylight.
        if (isThundering()) darken = Math.max(darken, 5);
        else if (isRaining()) darken = Math.max(darken, 3);
        return darken;
    }
    public boolean isDay() { return !dimensionType.hasFixedTime() && getSkyDarken() < 4; }
    public boolean isNight() { return !dimensionType.hasFixedTime() && !isDay(); }
    public boolean m_46461_() { return isDay(); }
    public boolean m_46462_() { return isNight(); }

    // ---- time and weather ----
    public long getGameTime() { return levelData.getGameTime(); }
    public long getDayTime() { return levelData.getDayTime(); }
    @Override public long dayTime() { return getDayTime(); }
    public long m_46467_() { return getGameTime(); }
    public long m_46468_() { return getDayTime(); }
    public boolean isRaining() { return levelData.isRaining(); }
    public boolean isThundering() { return levelData.isThundering(); }
    /**
     * There is no biome check, unlike Minecraft, so rain counts anywhere open to the sky.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }
    /**
     * The partial tick is ignored, so the rain and thunder levels jump between 0 and 1 instead of
     * fading.
     */
    public float getRainLevel(float partial) { return isRaining() ? 1.0F : 0.0F; }
    public float getThunderLevel(float partial) { return isThundering() ? 1.0F : 0.0F; }
    public boolean m_46471_() { return isRaining(); }
    public boolean m_46470_() { return isThundering(); }
    public boolean m_46758_(BlockPos pos) { return isRainingAt(pos); }
    public float m_46722_(float partial) { return getRainLevel(partial); }
    public float m_46661_(float partial) { return getThunderLevel(partial); }
    public BlockPos getSharedSpawnPos() { return new BlockPos(levelData.getXSpawn(), levelData.getYSpawn(), levelData.getZSpawn()); }
    public float getSharedSpawnAngle() { return levelData.getSpawnAngle(); }
    public BlockPos m_220360_() { return getSharedSpawnPos(); }
    public float m_220361_() { return getSharedSpawnAngle(); }

    // ---- chunks ----
    /** Chunks are made on first use, which fires Forge's chunk load event. */
    @Override public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = storage.chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            storage.chunks.put(key, chunk);
            if (!isClientSide) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        }
        return chunk;
    }
    @Override public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos); }
    public LevelChunk m_46745_(BlockPos pos) { return getChunkAt(pos); }
    @Override public LevelChunk m_6325_(int x, int z) { return getChunk(x, z); }
    /** Loads the chunks within radius chunks of a position (the start calls this around the player). */
    public void loadChunksAround(BlockPos pos, int radius) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) getChunk(cx + dx, cz + dz);
    }
    /**
     * Every position inside the build height counts as loaded, whether or not its chunk exists.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }
    public boolean shouldTickBlocksAt(BlockPos pos) { return true; }
    public boolean m_220393_(BlockPos pos) { return shouldTickBlocksAt(pos); }

    // ---- entities ----
    @Override public boolean addFreshEntity(Entity entity) {
        // A removed entity may join only when it was removed for a dimension change. A UUID
        // already present, or a cancelled join event, also rejects it.
        if (isClientSide || entity == null || entity.isRemoved() && entity.getRemovalReason() != Entity.RemovalReason.CHANGED_DIMENSION) return false;
        if (storage.byUuid.containsKey(entity.getUUID())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        addEntity(entity);
        return true;
    }
    /** Adds without the join event (players logging in or changing dimension call this after their own event). Server side only. */
    public void addEntity(Entity entity) {
        if (isClientSide) return;
        if (entity.level() != this) entity.setLevel(this);
        entity.revive();
        storage.entities.put(entity.getId(), entity);
        storage.byUuid.put(entity.getUUID(), entity);
        entity.onAddedToWorld();
        entityHook.accept("spawned", entity);
    }
    /** Takes an entity out of this level at once. */
    public void removeEntity(Entity entity) {
        if (isClientSide || storage.entities.remove(entity.getId()) == null) return;
        storage.byUuid.remove(entity.getUUID());
        entity.onRemovedFromWorld();
        entityHook.accept("removed", entity);
    }
    public Entity getEntity(int id) { Entity e = storage.entities.get(id); return e == null || e.isRemoved() ? null : e; }
    public Entity m_6815_(int id) { return getEntity(id); }
    public Entity getEntity(UUID id) { Entity e = storage.byUuid.get(id); return e == null || e.isRemoved() ? null : e; }
    /** The block entities placed in this level (the start hands the near ones to their renderers). */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(storage.blockEntities.values()); }
    /** All entities of this level, in the order they joined. */
    public Iterable<Entity> getAllEntities() { return live(); }
    private List<Entity> live() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : storage.entities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : live()) if (e != except && e.getBoundingBox().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : live())
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
    }
    @Override public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : live()) if (e instanceof Player p) out.add(p);
        return out;
    }
    /** What the client would do on an entity event: the entity handles it (server and client share objects here). */
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }
    public void m_7605_(Entity entity, byte event) { broadcastEntityEvent(entity, event); }

    /** One tick: due block ticks, then every entity (players too), then removed entities leave. */
    public void tickEntities() {
        if (isClientSide) return;
        runScheduledTicks();
        // Ticking works on a copy, so entities may join or leave the map while it runs.
        for (Entity e : new ArrayList<>(storage.entities.values())) {
            if (!e.isRemoved() && e.level() == this) e.hostTick();
        }
        for (Entity e : new ArrayList<>(storage.entities.values())) {
            if (e.isRemoved() || e.level() != this) removeEntity(e);
        }
    }

    // ---- sounds, particles, events ----
    @Override public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundHook.accept(new Sound(this, except, x, y, z, sound, source, volume, pitch));
    }
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }
    public void playSeededSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, long seed) {
        // The seed is ignored.
        playSound(except, x, y, z, sound, source, volume, pitch);
    }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        // The delayed flag is ignored, and the sound reaches the hook like any other.
        playSound(null, x, y, z, sound, source, volume, pitch);
    }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, delayed);
    }
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // The motion values are not passed on; only the particle's name and position reach the
        // hook.
        particleHook.accept(particleName(particle) + " " + x + " " + y + " " + z);
    }
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }
    protected static String particleName(ParticleOptions particle) {
        ResourceLocation id = particle == null ? null : BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType());
        return String.valueOf(id);
    }
    @Override public void levelEvent(Player except, int type, BlockPos pos, int data) {
        levelEventHook.accept(type + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + data);
    }
    public void globalLevelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    public void m_6798_(int type, BlockPos pos, int data) { globalLevelEvent(type, pos, data); }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound, source, volume, pitch);
    }
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at, sound, source, volume, pitch);
    }
    public void m_262808_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, long seed) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, seed);
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playLocalSound(x, y, z, sound, source, volume, pitch, delayed);
    }
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playLocalSound(pos, sound, source, volume, pitch, delayed);
    }
    public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addAlwaysVisibleParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }

}
