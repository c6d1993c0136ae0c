// Stand-in for the host's MinecraftServer: the integrated server: its levels, players, commands, game rules, tasks and tick.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource, Executor {
    private static MinecraftServer current;
    /** What the server console would show (command output sent to the server, broadcasts). */
    public static Consumer<Component> consoleHook = c -> {};

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PrimaryLevelData worldData = new PrimaryLevelData("world");
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ResourceManager resourceManager = ResourceManager.classPath("data");
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Path serverDirectory;
    private final long seed;
    private Thread serverThread = Thread.currentThread();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private boolean running = true, published;
    private int port = -1;
    private GameProfile singleplayerProfile;

    public MinecraftServer(Path serverDirectory, long seed) {
        this.serverDirectory = serverDirectory;
        this.seed = seed;
        current = this;
    }
    /** The start's way in: a server in a fresh temporary run folder, with the overworld made. */
    public static MinecraftServer create(long seed) {
        try {
            MinecraftServer s = new MinecraftServer(Files.createTempDirectory("standin-run"), seed);
            s.createLevel(Level.OVERWORLD, DimensionType.OVERWORLD);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    public static MinecraftServer current() { return current; }

    // ---- levels ----
    /** Makes (or returns) the level of a dimension; all levels share the world's time and weather. */
    public ServerLevel createLevel(ResourceKey<Level> key, DimensionType type) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, type, worldData, seed));
    }
    /** Makes a level for every data/<ns>/dimension/*.json on the class path, typed by its dimension_type file. */
    public void loadDimensions() {
        resourceManager.listResources("dimension", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String name = file.getPath().substring("dimension/".length(), file.getPath().length() - ".json".length());
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, new ResourceLocation(file.getNamespace(), name));
            try (java.io.Reader r = res.openAsReader()) {
                JsonObject dim = JsonParser.parseReader(r).getAsJsonObject();
                createLevel(key, dimensionType(new ResourceLocation(dim.get("type").getAsString())));
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Bad dimension file " + file, e);
            }
        });
    }
    /**
     * A type with no dimension_type file falls back to the overworld's type here, and
     * overworld_caves is read as the overworld's. In Minecraft a dimension that names an unknown
     * type fails to load.
     */
    private DimensionType dimensionType(ResourceLocation id) throws IOException {
        if (id.getNamespace().equals("minecraft")) {
            switch (id.getPath()) {
                case "overworld", "overworld_caves": return DimensionType.OVERWORLD;
                case "the_nether": return DimensionType.NETHER;
                case "the_end": return DimensionType.END;
                default: break;
            }
        }
        var res = resourceManager.getResource(new ResourceLocation(id.getNamespace(), "dimension_type/" + id.getPath() + ".json"));
        if (res.isEmpty()) return DimensionType.OVERWORLD;
        try (java.io.Reader r = res.get().openAsReader()) { return DimensionType.fromJson(JsonParser.parseReader(r).getAsJsonObject()); }
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return Collections.unmodifiableSet(levels.keySet()); }
    public ServerLevel m_129783_() { return overworld(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return getLevel(key); }
    public Iterable<ServerLevel> m_129785_() { return getAllLevels(); }
    public Set<ResourceKey<Level>> m_129784_() { return levelKeys(); }
    public PrimaryLevelData getWorldData() { return worldData; }
    public PrimaryLevelData m_129910_() { return getWorldData(); }

    // ---- rules, players, commands, resources ----
    public GameRules getGameRules() { return gameRules; }
    public GameRules m_129900_() { return getGameRules(); }
    public PlayerList getPlayerList() { return playerList; }
    public PlayerList m_6846_() { return getPlayerList(); }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public int m_7416_() { return getPlayerCount(); }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    public int m_7418_() { return getMaxPlayers(); }
    public Commands getCommands() { return commands; }
    public Commands m_129892_() { return getCommands(); }
    public ResourceManager getResourceManager() { return resourceManager; }
    public ResourceManager m_177941_() { return getResourceManager(); }
    /** Advancements; the start runs this listener over data/ with the others at server start. */
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ServerAdvancementManager m_129889_() { return getAdvancements(); }
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipes; }
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() { return getRecipeManager(); }
    public RegistryAccess registryAccess() { return RegistryAccess.HOST; }
    public RegistryAccess m_206579_() { return registryAccess(); }
    public Difficulty getWorldDifficulty() { return difficulty; }
    /**
     * The force flag is ignored, and the difficulty is kept in a field rather than in the world
     * data. Minecraft skips the change when the difficulty is locked and not forced, and it sends
     * the new difficulty to players.
     */
    public void setDifficulty(Difficulty d, boolean force) { difficulty = d; }
    public void m_7835_(Difficulty d, boolean force) { setDifficulty(d, force); }
    public GameType getDefaultGameType() { return worldData.getGameType(); }
    public GameType m_130008_() { return getDefaultGameType(); }
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel o = overworld();
        BlockPos spawn = o == null ? BlockPos.ZERO : o.getSharedSpawnPos();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(spawn), o, 4, "Server", Component.literal("Server"), this, null);
    }
    public CommandSourceStack m_129893_() { return createCommandSourceStack(); }
    /**
     * Any op gets level 4 here, whereas Minecraft reads the level stored in that player's op list
     * entry.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }
    public int m_129944_(GameProfile profile) { return getProfilePermissions(profile); }
    public int getOperatorUserPermissionLevel() { return 4; }

    // ---- single player ----
    public boolean isSingleplayer() { return true; }
    public boolean m_129792_() { return isSingleplayer(); }
    public boolean isDedicatedServer() { return false; }
    public boolean m_6982_() { return isDedicatedServer(); }
    public GameProfile getSingleplayerProfile() { return singleplayerProfile; }
    public void setSingleplayerProfile(GameProfile p) { singleplayerProfile = p; }
    public boolean isSingleplayerOwner(GameProfile p) { return singleplayerProfile != null && p != null && singleplayerProfile.getName().equals(p.getName()); }
    public boolean m_7779_(GameProfile p) { return isSingleplayerOwner(p); }
    public boolean isPublished() { return published; }
    public boolean m_6992_() { return isPublished(); }
    /** Opening to LAN: only remembered here, no socket is opened. */
    public boolean publishServer(GameType mode, boolean cheats, int port) { published = true; this.port = port; return true; }
    public boolean m_7386_(GameType mode, boolean cheats, int port) { return publishServer(mode, cheats, port); }
    public int getPort() { return port; }
    public int m_7010_() { return getPort(); }
    public String getServerVersion() { return "1.20.1"; }
    public String getMotd() { return "A Minecraft Server"; }

    // ---- files ----
    public File getServerDirectory() { return serverDirectory.toFile(); }
    public File m_6237_() { return getServerDirectory(); }
    public Path getWorldPath(net.minecraft.world.level.storage.LevelResource what) { return serverDirectory.resolve("world").resolve(what.getId()); }
    public Path m_129843_(net.minecraft.world.level.storage.LevelResource what) { return getWorldPath(what); }
    public File getFile(String name) { return serverDirectory.resolve(name).toFile(); }

    // ---- tasks and ticks ----
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    /** The start may run the server on another thread than the one that made it. */
    public void setServerThread(Thread t) { serverThread = t; }
    /** Runs now on the server thread; from elsewhere, before the next tick. */
    @Override public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else synchronized (tasks) { tasks.add(task); }
    }
    public void tell(Runnable task) { synchronized (tasks) { tasks.add(task); } }
    public CompletableFuture<Void> submit(Runnable task) { return CompletableFuture.runAsync(task, this); }
    public <V> CompletableFuture<V> submit(Supplier<V> task) { return CompletableFuture.supplyAsync(task, this); }
    /**
     * There is no check on whether the server has stopped, whereas Minecraft rejects the task once
     * it has.
     */
    public void executeIfPossible(Runnable task) { execute(task); }
    public void runAllTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }
    public int getTickCount() { return tickCount; }
    public int m_129921_() { return getTickCount(); }
    /**
     * One server tick: beginTick() then every level's tick(). Forge's tick events are the start's: it can
     * post ServerTickEvent/LevelTickEvent around beginTick() and each level.tick() instead of calling this.
     */
    public void tickServer(BooleanSupplier hasTime) {
        beginTick();
        for (ServerLevel level : levels.values()) level.tick(hasTime);
    }
    /** The server's own part of a tick: tick count, queued tasks, the shared time and weather. */
    public void beginTick() {
        tickCount++;
        runAllTasks();
        // In Minecraft the overworld's own tick advances game time and day time. Here the server
        // does it once per tick, before any level ticks.
        worldData.setGameTime(worldData.getGameTime() + 1);
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) worldData.setDayTime(worldData.getDayTime() + 1);
        if (gameRules.getBoolean(GameRules.RULE_WEATHER_CYCLE)) worldData.tickWeather();
    }
    public void tickServer() { tickServer(() -> true); }
    public void m_5705_(BooleanSupplier hasTime) { tickServer(hasTime); }
    public boolean isRunning() { return running; }
    public boolean m_129918_() { return isRunning(); }
    /**
     * The wait flag is ignored: this only clears the running flag and never joins the server
     * thread, as Minecraft's does when asked to wait.
     */
    public void halt(boolean wait) { running = false; }
    public void m_7570_(boolean wait) { halt(wait); }
    /** Saves players and every level's saved data. */
    public boolean saveEverything(boolean quiet, boolean flush, boolean force) {
        // The three flags are ignored, and no chunks or world data are written, which Minecraft's
        // save also does.
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        return true;
    }
    public void stopServer() { saveEverything(true, true, true); running = false; }
    public void m_7041_() { stopServer(); }

    // ---- command output to the server itself ----
    @Override public void sendSystemMessage(Component message) { consoleHook.accept(message); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return false; }
}
