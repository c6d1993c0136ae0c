// The start: plays the game's part for one local player (and the LAN guests it lets join). Loads the
// mods on the class path, fires registration and setup, starts the integrated server, logs the player
// in, then runs one action a line and reports what the game shows.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.GameData;

public final class Game {
    private static Game current;
    private final List<String> lines = new ArrayList<>();
    private final Consumer<String> echo;
    private final Path runDir;
    private final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private final Minecraft mc;
    private final MinecraftServer server;
    private ServerPlayer player;
    private CompoundTag saved;
    private final Map<String, CompoundTag> guests = new HashMap<>();
    private int renderTick;
    private ViewportEvent.ComputeCameraAngles lastAngles;
    private ViewportEvent.ComputeFogColor lastFogColor;
    private ViewportEvent.RenderFog lastFog;

    /** The game in a fresh run folder, with the given world seed; output lines are kept for take(). */
    public Game(long seed) { this(seed, null, line -> {}); }

    /**
     * Loads the mods and starts the server; config files come from runDir/config and
     * runDir/serverconfig when runDir is given, else from a fresh temporary folder.
     */
    public Game(long seed, Path runDir, Consumer<String> echo) {
        if (current != null) throw new IllegalStateException("One game per process: the mods are loaded once");
        current = this;
        this.echo = echo;
        try { this.runDir = runDir != null ? runDir : Files.createTempDirectory("standin-game"); }
        catch (IOException e) { throw new IllegalStateException(e); }
        hooks();
        net.minecraft.locale.Language.loadFromClassPath(Game.class.getClassLoader());
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        // 1. Mods, their buses and subscribers; 2. registration, attributes, setup, client events.
        ModLoader.loadMods();
        GameData.postRegisterEvents();
        ModLoader.postModEvent(new EntityAttributeCreationEvent());
        ConfigTracker.INSTANCE.loadAll(this.runDir);
        ModLoader.postModEvent(new FMLCommonSetupEvent());
        mc = Minecraft.init(this.runDir.toFile());
        ModLoader.postModEvent(new RegisterKeyMappingsEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        ModLoader.postModEvent(renderers);
        renderers.entityRenderers().forEach((type, provider) -> registerRenderer(type, provider));
        renderers.blockEntityRenderers().forEach((type, provider) -> registerBlockRenderer(type, provider));
        ModLoader.postModEvent(new RegisterParticleProvidersEvent(mc.f_91061_));
        ModLoader.postModEvent(new RegisterDimensionSpecialEffectsEvent());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        ModLoader.postModEvent(reload);
        ModLoader.postModEvent(new FMLClientSetupEvent());
        CreativeModeTabs.all().forEach((key, tab) -> {
            BuildCreativeModeTabContentsEvent contents = new BuildCreativeModeTabContentsEvent(tab, key, true);
            ModLoader.postModEvent(contents);
            tab.setDisplayItems(contents.getEntries());
        });
        loadClientResources(reload.listeners());
        // 3. The server: levels, data reload listeners, commands; then the player logs in.
        server = MinecraftServer.create(seed);
        server.setSingleplayerProfile(profile);
        server.loadDimensions();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        AddReloadListenerEvent data = new AddReloadListenerEvent(server.registryAccess());
        MinecraftForge.EVENT_BUS.post(data);
        PreparableReloadListener.runNow(server.getAdvancements(), server.getResourceManager());
        LootModifierManager.loadFromClasspath();
        for (PreparableReloadListener l : data.getListeners()) PreparableReloadListener.runNow(l, server.getResourceManager());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        login();
    }

    public static Game current() { return current; }

    /**
     * The client's resources load as at the game's start: the loading overlay is up while the reload
     * listeners run, one a frame, and takes itself down in the frame after the reload is done. What each
     * frame drew is printed.
     */
    private void loadClientResources(List<PreparableReloadListener> listeners) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        int[] ran = {0};
        ReloadInstance reload = new ReloadInstance() {
            @Override public CompletableFuture<?> done() { return done; }
            @Override public float getActualProgress() { return listeners.isEmpty() ? 1f : ran[0] / (float) listeners.size(); }
        };
        mc.setOverlay(new LoadingOverlay(mc, reload, error -> {}, false));
        for (int frames = 0; mc.getOverlay() != null && frames <= listeners.size() + 2; frames++) {
            frame();
            for (GuiGraphics.DrawnText t : GuiGraphics.lastFrame()) emit("[overlay]   " + t.text());
            if (ran[0] < listeners.size()) PreparableReloadListener.runNow(listeners.get(ran[0]++), mc.getResourceManager());
            else done.complete(null);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerRenderer(EntityType<?> type, Object provider) {
        mc.f_91060_.entityRenderDispatcher().register((EntityType) type, (net.minecraft.client.renderer.entity.EntityRendererProvider) provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerBlockRenderer(Object type, Object provider) {
        mc.f_91060_.blockEntityRenderDispatcher().register((net.minecraft.world.level.block.entity.BlockEntityType) type,
                (net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider) provider);
    }

    /** What the game shows goes to the output: chat, action bar, sounds, screens, the window title, entities. */
    private void hooks() {
        ServerPlayer.messageSink = (p, message, overlay) -> emit((overlay ? "[action bar" : "[chat") + to(p) + "] " + message.getString());
        ServerPlayer.soundSink = (p, sound, source, volume, pitch) -> emit("[sound" + to(p) + "] " + sound.m_11660_());
        ServerPlayer.menuSink = (p, menu, title) -> {
            emit("[menu" + to(p) + "] " + (menu == null ? "closed" : title == null ? "" : title.getString()));
            if (p == player) showMenu(menu, title);
        };
        MinecraftServer.consoleHook = c -> emit("[server] " + c.getString());
        Level.soundHook = s -> { if (!s.level().isClientSide()) emit("[sound] " + s.sound().m_11660_()); };
        Level.entityHook = (what, e) -> emit("[entity " + what + "] " + describe(e));
        Minecraft.SCREEN_LOG = this::emit;
        com.mojang.blaze3d.platform.Window.LOG = this::emit;
        Minecraft.KEY_ACTION = a -> emit("[key action] " + a);
        SoundManager.LOG = this::emit;
        net.minecraft.client.gui.components.ChatComponent.LOG = this::emit;
        net.minecraft.client.gui.Gui.LOG = this::emit;
        net.minecraft.client.gui.components.toasts.ToastComponent.LOG = this::emit;
        net.minecraft.client.Screenshot.LOG = this::emit;
        net.minecraft.client.gui.screens.TitleScreen.MENU_ACTION = a -> emit("[menu] " + a);
        net.minecraft.client.multiplayer.ClientPacketListener.COMMANDS = this::command;
        net.minecraft.client.multiplayer.ClientPacketListener.CHAT = this::say;
        net.minecraft.client.gui.screens.DeathScreen.RESPAWN = this::respawn;
        net.minecraft.client.gui.screens.InBedChatScreen.WAKE = this::wake;
        net.minecraft.server.network.ServerGamePacketListenerImpl.packetSink = (p, packet) -> {
            if (p == player) applyToClient(packet);
            else emit("[packet" + to(p) + "] " + packet);
        };
    }

    /** What is shown to another player than the local one is marked with their name. */
    private String to(ServerPlayer p) { return p == player ? "" : " to " + p.getGameProfile().getName(); }

    /** The client shows an opened chest menu's screen and drops it when the server closes the menu, as the game's packets do. */
    private void showMenu(net.minecraft.world.inventory.AbstractContainerMenu menu, Component title) {
        if (mc.f_91074_ == null) return;
        if (menu instanceof net.minecraft.world.inventory.ChestMenu chest)
            mc.setScreen(new net.minecraft.client.gui.screens.inventory.ContainerScreen(chest, player.getInventory(), title));
        else if (menu == null && mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen) mc.setScreen(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyToClient(net.minecraft.network.protocol.Packet packet) {
        emit("[packet] " + packet);
        if (mc != null && mc.getConnection() != null) packet.handle(mc.getConnection());
    }

    /** The dead player comes back at the spawn, as the respawn button does. */
    public void respawn() {
        if (player == null || player.isAlive()) return;
        ServerPlayer old = player;
        ServerLevel level = server.overworld();
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.KILLED);
        player = new ServerPlayer(server, level, profile);
        player.restoreFrom(old, false);
        player.setConnection(old.connection);
        player.setPermissionLevel(4);
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        server.getPlayerList().replacePlayer(old, player);
        level.addRespawnedPlayer(player);
        ServerPlayer local = player;
        LocalNetwork.setLocalPlayer(() -> local);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        mc.joinWorld(player);
        emit("[respawn] at " + blockPos(player));
    }

    private void emit(String line) { synchronized (lines) { lines.add(line); } echo.accept(line); }

    /** The lines shown since the last take(). */
    public List<String> take() {
        synchronized (lines) { List<String> out = new ArrayList<>(lines); lines.clear(); return out; }
    }

    public ServerPlayer player() { return player; }
    public MinecraftServer server() { return server; }
    public Minecraft client() { return mc; }
    public ServerLevel level() { return player.serverLevel(); }

    // ---- the player comes and goes ----

    /** The player logs in as an operator at the overworld spawn (or where they logged out). */
    public void login() {
        if (player != null) throw new IllegalStateException("Already logged in");
        server.getPlayerList().op(profile);
        player = arrive(profile, saved, null);
        player.setPermissionLevel(4);
        ServerPlayer local = player;
        LocalNetwork.setLocalPlayer(() -> local);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        mc.joinWorld(player);
        LocalNetwork.runAll();
        emit("[login] " + profile.getName() + " in " + player.serverLevel().dimension().location() + " at " + blockPos(player));
    }

    /**
     * A player of the profile enters: in the level they left and where they were (else at the spawn), or at
     * the given place; placed on the server with the chunks around them loaded.
     */
    private ServerPlayer arrive(GameProfile who, CompoundTag saved, Vec3 at) {
        ServerLevel level = levelOf(saved);
        ServerPlayer p = new ServerPlayer(server, level, who);
        if (saved != null) p.load(saved);
        else {
            BlockPos spawn = level.getSharedSpawnPos();
            p.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        }
        if (at != null) p.moveTo(at.x, at.y, at.z, 0f, 0f);
        server.getPlayerList().placeNewPlayer(p);
        level.loadChunksAround(p.blockPosition(), 4);
        return p;
    }

    /** A player leaves the server; what they carry and the level they are in are kept for their return. */
    private CompoundTag depart(ServerPlayer p) {
        CompoundTag tag = p.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", p.serverLevel().dimension().location().toString());
        server.getPlayerList().remove(p);
        return tag;
    }

    /** The level a saved player comes back to: the one they left, else the overworld. */
    private ServerLevel levelOf(CompoundTag saved) {
        if (saved == null || !saved.contains("Dimension")) return server.overworld();
        ServerLevel at = server.getLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation(saved.getString("Dimension"))));
        return at != null ? at : server.overworld();
    }

    /**
     * A second player logs in as a LAN guest does: where they left (else at the spawn), or at the given
     * place; everyone is told they joined, then the game's login event fires.
     */
    public ServerPlayer join(String name, Vec3 at) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already playing");
        ServerPlayer guest = arrive(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name), guests.get(name), at);
        server.getPlayerList().broadcastSystemMessage(Component.translatable("multiplayer.player.joined", guest.getDisplayName())
                .withStyle(net.minecraft.ChatFormatting.YELLOW), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(guest));
        emit("[join] " + name + " in " + guest.serverLevel().dimension().location() + " at " + blockPos(guest));
        return guest;
    }

    /** A guest logs out: everyone is told they left, the game's logout event fires; what they carry is kept for their next join. */
    public void leave(String name) {
        ServerPlayer guest = server.getPlayerList().getPlayerByName(name);
        if (guest == null || guest == player) throw new IllegalArgumentException("No guest called " + name);
        server.getPlayerList().broadcastSystemMessage(Component.translatable("multiplayer.player.left", guest.getDisplayName())
                .withStyle(net.minecraft.ChatFormatting.YELLOW), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(guest));
        guests.put(name, depart(guest));
        emit("[leave] " + name);
    }

    /** The player logs out; what they carry is kept for the next login. */
    public void logout() {
        if (player == null) throw new IllegalStateException("Not logged in");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved = depart(player);
        LocalNetwork.runAll();
        mc.leaveWorld();
        LocalNetwork.clear();
        player = null;
        emit("[logout]");
    }

    /** Stops the server as the game does on quit. */
    public void quit() {
        if (player != null) logout();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    // ---- time ----

    /** One tick: the server tick (levels, entities, players), the client tick, then one frame. */
    public void tick() {
        TickEvent.Phase start = TickEvent.Phase.START, end = TickEvent.Phase.END;
        LocalNetwork.runServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(start, () -> true, server));
        server.beginTick();
        for (ServerLevel level : server.getAllLevels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, start, level, () -> true));
            level.tick(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, end, level, () -> true));
        }
        sleepThrough();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(end, () -> true, server));
        mc.syncWithServer();
        LocalNetwork.runClient();
        mc.clientTick();
        frame();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** When every player has slept long enough the night is skipped and they wake, as the game does. */
    private void sleepThrough() {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty() || !players.stream().allMatch(p -> p.isSleepingLongEnough())) return;
        ServerLevel overworld = server.overworld();
        long time = overworld.getDayTime();
        overworld.setDayTime(time + 24000L - time % 24000L);
        for (ServerPlayer p : List.copyOf(players)) p.stopSleepInBed(false, true);
    }

    /** One frame: render tick, camera and fog, sky, level stages, renderers near the player, GUI, screen. */
    public GuiGraphics frame() {
        float partial = 1.0F;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partial));
        GuiGraphics g;
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            Camera camera = mc.f_91063_.getMainCamera();
            camera.setup(mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.f_91074_, false, partial);
            MinecraftForge.EVENT_BUS.post(lastAngles = new ViewportEvent.ComputeCameraAngles(mc.f_91063_, camera, partial, camera.getYRot(), camera.getXRot(), 0f));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mc.f_91063_, camera, partial, 70.0, true));
            // The fog colour starts from the dimension's effects, as the game's fog does from the sky and biome colour.
            DimensionSpecialEffects effects = DimensionSpecialEffects.forId(mc.f_91073_.dimensionType().effectsLocation());
            net.minecraft.world.phys.Vec3 fog = new net.minecraft.world.phys.Vec3(0.5, 0.6, 0.9);
            if (effects != null) fog = effects.m_5927_(fog, 1.0F);
            MinecraftForge.EVENT_BUS.post(lastFogColor = new ViewportEvent.ComputeFogColor(camera, partial, (float) fog.x, (float) fog.y, (float) fog.z));
            // Where the effects say the air is foggy the fog closes in, to half the view distance.
            boolean foggy = effects != null && effects.m_5781_(mc.f_91074_.getBlockX(), mc.f_91074_.getBlockZ());
            MinecraftForge.EVENT_BUS.post(lastFog = new ViewportEvent.RenderFog(FogType.NONE, camera, partial,
                    foggy ? 192f * 0.05f : 0f, foggy ? 96f : 192f, com.mojang.blaze3d.shaders.FogShape.SPHERE));
            PoseStack pose = new PoseStack();
            Matrix4f projection = new Matrix4f();
            Frustum frustum = new Frustum();
            if (effects != null) {
                effects.renderSky(mc.f_91073_, renderTick, partial, pose, camera, projection, false, () -> {});
                effects.renderClouds(mc.f_91073_, renderTick, partial, pose, camera.getPosition().x, camera.getPosition().y, camera.getPosition().z, projection);
            }
            stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, partial, camera, frustum);
            Vec3 at = mc.f_91074_.position();
            List<Entity> near = mc.f_91073_.getEntities((Entity) null, new net.minecraft.world.phys.AABB(at, at).inflate(128), e -> true);
            List<BlockEntity> blocks = new ArrayList<>();
            BlockPos c = mc.f_91074_.blockPosition();
            for (BlockEntity be : mc.f_91073_.blockEntities()) if (be.getBlockPos().distSqr(c) < 64 * 64) blocks.add(be);
            mc.f_91060_.renderEntities(near, blocks, partial, pose);
            stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, partial, camera, frustum);
            stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partial, camera, frustum);
        }
        g = mc.renderGui(partial);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partial));
        renderTick++;
        return g;
    }

    /** The camera angles, fog colour and fog distances of the last frame, as the listeners left them (null before one in a world). */
    public ViewportEvent.ComputeCameraAngles lastCameraAngles() { return lastAngles; }
    public ViewportEvent.ComputeFogColor lastFogColor() { return lastFogColor; }
    public ViewportEvent.RenderFog lastFog() { return lastFog; }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partial, Camera camera, Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, mc.f_91060_, pose, projection, renderTick, partial, camera, frustum));
    }

    // ---- actions ----

    /** A command line as the player types it (with or without the slash); its output and failures come back as chat. */
    public void command(String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), cmd);
    }

    /** A chat line from the player. */
    public void say(String text) {
        // The event carries the message body; the chat type puts the sender's name around it when broadcast.
        ServerChatEvent event = new ServerChatEvent(player, text, Component.literal(text));
        if (!MinecraftForge.EVENT_BUS.post(event))
            server.getPlayerList().broadcastSystemMessage(Component.translatable("chat.type.text", player.getDisplayName(), event.getMessage()), false);
    }

    /**
     * Gives n of an item (by id, "minecraft:" if no namespace) as the game's /give does: into the inventory,
     * onto matching stacks first, then the first free slot; what does not fit drops at the player. The
     * player then holds it (its hotbar slot is selected, as with the number key). Returns the held stack.
     */
    public ItemStack give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(id(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
        emit("[give] " + count + " " + ForgeRegistries.ITEMS.getKey(item));
        return hold(item);
    }

    /** Selects the first hotbar slot holding the item, unless the hand holds it already. */
    private ItemStack hold(Item item) {
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        for (int i = 0; i < net.minecraft.world.entity.player.Inventory.SELECTION_SIZE && !inventory.getSelected().is(item); i++)
            if (inventory.items.get(i).is(item)) inventory.selected = i;
        return player.getMainHandItem();
    }

    /** A shift-click on a slot of the open chest menu: the stack moves into the player's inventory, and the player holds it. */
    public ItemStack takeSlot(int slot) {
        if (!(player.containerMenu instanceof net.minecraft.world.inventory.ChestMenu menu)) { emit("[take] no chest open"); return ItemStack.EMPTY; }
        ItemStack moved = menu.quickMoveStack(player, slot);
        emit("[take] " + (moved.isEmpty() ? "nothing" : moved.getCount() + " " + ForgeRegistries.ITEMS.getKey(moved.getItem())) + " from slot " + slot);
        if (!moved.isEmpty()) hold(moved.getItem());
        return moved;
    }

    /** The held item's tooltip as the client builds it, Forge's ItemTooltipEvent included; a scrambled line is marked. */
    public List<Component> tooltip() {
        ItemStack held = mc.f_91074_.getItemInHand(InteractionHand.MAIN_HAND);
        List<Component> lines = held.isEmpty() ? List.of() : held.getTooltipLines(mc.f_91074_, net.minecraft.world.item.TooltipFlag.NORMAL);
        for (Component line : lines) emit("[tooltip] " + line.getString() + (line.getStyle().isObfuscated() ? " (obfuscated)" : ""));
        return lines;
    }

    /** Uses the item in the main hand, as a right click in the air. */
    public InteractionResult use() {
        // The client's half first, as the game does: the event, then the item's use on the client's level.
        if (mc.f_91074_ != null && mc.f_91073_ != null
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(mc.f_91074_, InteractionHand.MAIN_HAND))) {
            ItemStack held = mc.f_91074_.getItemInHand(InteractionHand.MAIN_HAND);
            if (!held.isEmpty()) held.getItem().m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        }
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        var result = stack.getItem().m_7203_(player.level(), player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, result.m_19095_());
        return result.m_19089_();
    }

    /** A right click on a block: the block's use, then the held item's useOn. */
    public InteractionResult useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        BlockState state = player.level().getBlockState(pos);
        InteractionResult r = state.m_60664_(player.level(), player, InteractionHand.MAIN_HAND, hit);
        if (r.consumesAction()) return r;
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) return r;
        return stack.getItem().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** The player breaks a block: left click, the break event, then the block's own break steps and drops. */
    public boolean breakBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        Block block = state.getBlock();
        BlockEntity be = level.getBlockEntity(pos);
        block.m_5707_(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) block.m_6240_(level, player, pos, state, be, player.getMainHandItem().copy());
        emit("[break] " + ForgeRegistries.BLOCKS.getKey(block) + " at " + pos.toShortString() + (removed ? "" : " (kept)"));
        return removed;
    }

    /** The player places a block (by id) at a position; the place event may undo it. */
    public boolean place(BlockPos pos, String blockId) {
        Block block = ForgeRegistries.BLOCKS.getValue(id(blockId));
        if (block == null) throw new IllegalArgumentException("Unknown block " + blockId);
        Level level = player.level();
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        BlockState against = level.getBlockState(pos.below());
        level.setBlock(pos, block.defaultBlockState(), 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player))) {
            snapshot.restore(true);
            emit("[place] " + blockId + " at " + pos.toShortString() + " undone");
            return false;
        }
        block.m_6402_(level, pos, block.defaultBlockState(), player, new ItemStack(block.asItem()));
        emit("[place] " + ForgeRegistries.BLOCKS.getKey(block) + " at " + pos.toShortString());
        return true;
    }

    /** The player lies down in a bed at pos (a bed is put there if none). */
    public boolean sleep(BlockPos pos) {
        if (!(player.level().getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.BedBlock))
            player.level().setBlock(pos, net.minecraft.world.level.block.Blocks.RED_BED.defaultBlockState(), 3);
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5);
        var problem = player.startSleepInBed(pos);
        emit(problem.isPresent() ? "[sleep] " + problem.get().name().toLowerCase(Locale.ROOT) : "[sleep] asleep");
        return problem.isEmpty();
    }

    public void wake() {
        if (player.isSleeping()) player.stopSleepInBed(true, true);
        emit("[wake]");
    }

    /** The drop key: one item (or the whole stack) from the hand is thrown; Forge's ItemTossEvent may take it back. */
    public net.minecraft.world.entity.item.ItemEntity toss(boolean all) {
        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) { emit("[toss] nothing in hand"); return null; }
        ItemStack thrown = hand.split(all ? hand.getCount() : 1);
        net.minecraft.world.entity.item.ItemEntity item = player.drop(thrown, true);
        emit("[toss] " + thrown.getCount() + " " + ForgeRegistries.ITEMS.getKey(thrown.getItem()) + (item == null ? " (kept)" : ""));
        return item;
    }

    /** A right click on an entity (by id number, or the nearest of a type): Forge's EntityInteract event, then the mob's own answer. */
    public InteractionResult interact(String what) {
        Entity target = find(what);
        if (target == null) { emit("[interact] nothing called " + what); return InteractionResult.PASS; }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        InteractionResult r = MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult()
                : target instanceof Mob mob ? mob.mobInteract(player, InteractionHand.MAIN_HAND) : InteractionResult.PASS;
        emit("[interact] " + describe(target) + " " + r);
        return r;
    }

    /** The player hits an entity (by id number, or the nearest of a type). */
    public boolean attack(String what) {
        Entity target = find(what);
        if (target == null) { emit("[attack] nothing called " + what); return false; }
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
        target.m_6469_(player.damageSources().playerAttack(player), (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
        emit("[attack] " + describe(target));
        return true;
    }

    /** Spawns an entity of a type (by id) at a position, or beside the player. */
    public Entity spawn(String typeId, Vec3 at) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(typeId));
        if (type == null) throw new IllegalArgumentException("Unknown entity type " + typeId);
        ServerLevel level = player.serverLevel();
        Entity e = type.m_20615_(level);
        if (e == null) throw new IllegalArgumentException("Cannot make " + typeId);
        Vec3 p = at != null ? at : player.position().add(2, 0, 0);
        e.moveTo(p.x, p.y, p.z, 0f, 0f);
        if (e instanceof Mob mob) mob.m_6518_(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null, null);
        level.addFreshEntity(e);
        return e;
    }

    /** Teleports the player, to another dimension if named. */
    public void tp(double x, double y, double z, String dimension) {
        ServerLevel to = player.serverLevel();
        if (dimension != null) {
            to = server.getLevel(ResourceKey.create(Registries.DIMENSION, id(dimension)));
            if (to == null) { emit("[tp] no dimension " + dimension); return; }
        }
        player.teleportTo(to, x, y, z, player.getYRot(), player.getXRot());
        to.loadChunksAround(player.blockPosition(), 4);
        mc.syncWithServer();
        emit("[tp] " + to.dimension().location() + " " + blockPos(player));
    }

    /** Rolls a loot table (the stand-in has no vanilla tables: it starts empty) and applies the global loot modifiers. */
    public List<ItemStack> loot(String table) {
        LootContext context = new LootContext(player.serverLevel(), player.getRandom(), 0f, id(table));
        List<ItemStack> out = ForgeHooks.modifyLoot(id(table), new ObjectArrayList<>(), context);
        for (ItemStack s : out) emit("[loot] " + s.getCount() + " " + ForgeRegistries.ITEMS.getKey(s.getItem()) + (s.hasTag() ? " " + s.getTag() : ""));
        if (out.isEmpty()) emit("[loot] nothing");
        return out;
    }

    public void entities() {
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getAllEntities()) if (e != player) emit("[entities] " + describe(e));
    }

    public void describePlayer() {
        emit("[player] " + profile.getName() + " in " + player.serverLevel().dimension().location() + " at " + blockPos(player)
                + " health " + player.getHealth() + "/" + player.getMaxHealth()
                + (player.isSleeping() ? " asleep" : "") + " holding " + player.getMainHandItem().getCount() + " "
                + ForgeRegistries.ITEMS.getKey(player.getMainHandItem().getItem()) + " day time " + player.level().getDayTime());
    }

    public void screen() { for (String s : mc.describeScreen()) emit("[screen] " + s); }

    public void click(String text) { emit("[click] " + mc.clickButton(text)); }

    public void key(String mapping) { emit("[key] " + mc.pressKey(mapping)); }

    /** Runs one action line as the start reads it; returns false for quit. */
    public boolean act(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 0 || w[0].isEmpty()) return true;
        try {
            switch (w[0]) {
                case "quit" -> { quit(); return false; }
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "say" -> say(line.trim().substring(3).trim());
                case "give" -> give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                case "use" -> emit("[use] " + use());
                case "useon" -> emit("[useon] " + useOn(pos(w, 1)));
                case "break" -> breakBlock(pos(w, 1));
                case "place" -> place(pos(w, 1), w[4]);
                case "sleep" -> sleep(pos(w, 1));
                case "wake" -> wake();
                case "respawn" -> respawn();
                case "attack" -> attack(w[1]);
                case "interact" -> interact(w[1]);
                case "toss" -> toss(w.length > 1 && w[1].equals("all"));
                case "spawn" -> emit("[spawn] " + describe(spawn(w[1], w.length > 4 ? Vec3.atBottomCenterOf(pos(w, 2)) : null)));
                case "tp" -> tp(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), w.length > 4 ? w[4] : null);
                case "logout" -> logout();
                case "login" -> login();
                case "loot" -> loot(w[1]);
                case "entities" -> entities();
                case "player" -> describePlayer();
                case "screen" -> screen();
                case "click" -> click(line.trim().substring(5).trim());
                case "key" -> key(w[1]);
                case "tooltip" -> tooltip();
                case "take" -> takeSlot(Integer.parseInt(w[1]));
                case "join" -> join(w[1], w.length > 4 ? Vec3.atBottomCenterOf(pos(w, 2)) : null);
                case "leave" -> leave(w[1]);
                default -> {
                    if (w[0].startsWith("/")) command(line.trim());
                    else emit("[error] unknown action " + w[0]);
                }
            }
            LocalNetwork.runAll();
        } catch (RuntimeException e) {
            emit("[error] " + e);
        }
        return true;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static ResourceLocation id(String id) {
        return id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id);
    }

    private static String blockPos(Entity e) { return e.blockPosition().toShortString(); }

    private Entity find(String what) {
        if (what.matches("\\d+")) return player.level().getEntity(Integer.parseInt(what));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(what));
        Entity best = null;
        for (Entity e : player.serverLevel().getAllEntities())
            if (e != player && e.isAlive() && e.getType() == type && (best == null || e.distanceToSqr(player) < best.distanceToSqr(player))) best = e;
        return best;
    }

    private static String describe(Entity e) {
        return "#" + e.getId() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.getType()) + " at " + e.blockPosition().toShortString();
    }

    public static void main(String[] args) throws IOException {
        Game game = new Game(args.length > 0 ? Long.parseLong(args[0]) : 0L, Path.of("."), System.out::println);
        game.take();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (!game.act(line)) break;
            game.take();
        }
        System.exit(0);
    }
}
