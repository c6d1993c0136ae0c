// Stand-in for the host's Minecraft: the client of the one integrated game.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// Holds the local player and its level (views of the server's), the open screen and overlay, font, options,
// window, sound manager, HUD and renderers. Start hooks: init(dir), joinWorld(serverPlayer)/leaveWorld(),
// syncWithServer(), clientTick(), renderGui(partialTick), pressKey(name), clickButton(text),
// fireInteraction(button), describeScreen(), SCREEN_LOG, KEY_ACTION.
public class Minecraft {
    /** Where screen changes are reported ("[screen] ..."); the start may replace it. */
    public static Consumer<String> SCREEN_LOG = line -> System.out.println(line);

    private static Minecraft instance;
    private static final Font SHARED_FONT = new Font();

    /** level */
    public ClientLevel f_91073_;
    public ClientLevel level;
    /** player */
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    /** screen */
    public Screen f_91080_;
    public Screen screen;
    /** font */
    public final Font f_91062_ = SHARED_FONT;
    public final Font font = f_91062_;
    /** options */
    public final Options f_91066_;
    public final Options options;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    public final GameRenderer gameRenderer;
    /** levelRenderer */
    public final LevelRenderer f_91060_;
    public final LevelRenderer levelRenderer;
    /** particleEngine */
    public final ParticleEngine f_91061_;
    public final ParticleEngine particleEngine;
    /** gameDirectory */
    public final File f_91069_;
    public final File gameDirectory;
    /** gui */
    public final Gui f_91065_;
    public final Gui gui;
    /** hitResult: what the crosshair points at; the start may set it. */
    public HitResult f_91077_;
    public HitResult hitResult;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ToastComponent toasts = new ToastComponent();
    private final RenderBuffers renderBuffers;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderTarget mainRenderTarget;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Thread gameThread = Thread.currentThread();
    private final java.util.Map<net.minecraft.world.level.Level, ClientLevel> views = new java.util.HashMap<>();
    private ResourceManager resourceManager;
    private ClientPacketListener connection;
    private Overlay overlay;
    private Entity cameraEntity;
    private float partialTick;
    private int frames;

    protected Minecraft(File gameDirectory) {
        this.f_91069_ = this.gameDirectory = gameDirectory;
        this.f_91066_ = this.options = new Options();
        this.f_91063_ = this.gameRenderer = new GameRenderer();
        this.renderBuffers = new RenderBuffers();
        this.f_91060_ = this.levelRenderer = new LevelRenderer(gameRenderer.m_109153_(), renderBuffers);
        this.f_91061_ = this.particleEngine = new ParticleEngine();
        this.f_91065_ = this.gui = new ForgeGui(this);
        this.mainRenderTarget = new RenderTarget(window.m_85441_(), window.m_85442_());
        this.resourceManager = ResourceManager.classPath("assets");
    }

    /** Makes the client (once) and returns it. */
    public static synchronized Minecraft init(File gameDirectory) {
        if (instance == null) instance = new Minecraft(gameDirectory);
        return instance;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return instance; }

    /** The font of the client, or a plain one before it exists. */
    public static Font font() { return instance != null ? instance.f_91062_ : SHARED_FONT; }

    // ---- world wiring (start) ----

    public void setLevel(ClientLevel level) {
        this.f_91073_ = this.level = level;
        f_91061_.m_107342_(level);
    }

    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = this.player = player;
        this.cameraEntity = player;
    }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void setHitResult(HitResult hit) { this.f_91077_ = this.hitResult = hit; }

    /**
     * The local player joins the world as a view of the server's player: a connection whose player list
     * holds it, a client level showing its level, and a LocalPlayer following it. Fires
     * ClientPlayerNetworkEvent.LoggingIn and closes any screen.
     */
    public LocalPlayer joinWorld(Player serverPlayer) {
        ClientPacketListener conn = new ClientPacketListener();
        conn.addPlayerInfo(new PlayerInfo(serverPlayer.getGameProfile(), false));
        setConnection(conn);
        ClientLevel cl = viewOf(serverPlayer.level());
        setLevel(cl);
        LocalPlayer lp = new LocalPlayer(this, cl, conn, serverPlayer.getGameProfile());
        lp.follow(serverPlayer);
        setPlayer(lp);
        syncWithServer();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(lp));
        m_91152_(null);
        return lp;
    }

    /** The player leaves: ClientPlayerNetworkEvent.LoggingOut, sounds stop, no level, the title screen opens. */
    public void leaveWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        soundManager.m_120407_();
        setPlayer(null);
        setLevel(null);
        setConnection(null);
        views.clear();
        cameraEntity = null;
        m_91152_(null);
    }

    /** The client level showing a server level (one per level, made on first use). */
    public ClientLevel viewOf(net.minecraft.world.level.Level serverLevel) {
        return views.computeIfAbsent(serverLevel, ClientLevel::new);
    }

    /**
     * Brings the client up to the server: the level view follows the player's dimension, the local player
     * copies the server player's state, and the camera goes to the camera entity's eyes. The start calls it
     * every tick, after the server tick and before clientTick().
     */
    public void syncWithServer() {
        if (f_91074_ == null || f_91074_.source() == null) return;
        net.minecraft.world.level.Level sl = f_91074_.source().level();
        if (f_91073_ == null || f_91073_.serverLevel() != sl) {
            ClientLevel cl = viewOf(sl);
            setLevel(cl);
            f_91074_.setLevel(cl);
        }
        f_91074_.syncFrom();
        if (cameraEntity == null) cameraEntity = f_91074_;
        f_91063_.m_109153_().setup(cameraEntity, !f_91066_.m_92176_().m_90612_(), partialTick);
    }

    // ---- screens and overlay ----

    /** setScreen: fires ScreenEvent.Opening, calls removed on the old screen and init on the new one. */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        } else if (screen == null && f_91074_ != null && f_91074_.m_21224_()) {
            screen = new DeathScreen(null, false);
        }
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        this.f_91080_ = this.screen = screen;
        if (screen != null) {
            screen.m_7284_();
            KeyMapping.m_90854_();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
        if (screen != old) {
            SCREEN_LOG.accept(screen == null ? "[screen] closed" : "[screen] " + describe(screen));
        }
        m_91341_();
    }
    public void setScreen(Screen screen) { m_91152_(screen); }

    public static String describe(Screen screen) {
        String title = screen.m_96636_() == null ? "" : screen.m_96636_().getString();
        return screen.getClass().getSimpleName() + (title.isEmpty() ? "" : " \"" + title + "\"");
    }

    /** getOverlay */
    public Overlay m_91265_() { return overlay; }
    public Overlay getOverlay() { return overlay; }

    /** setOverlay: a change is reported like a screen's ("[overlay] ..."). */
    public void m_91150_(Overlay overlay) {
        if (overlay != this.overlay) SCREEN_LOG.accept(overlay == null ? "[overlay] closed" : "[overlay] " + overlay.getClass().getSimpleName());
        this.overlay = overlay;
    }
    public void setOverlay(Overlay overlay) { m_91150_(overlay); }

    /** isPaused: a pausing screen or overlay is open. */
    public boolean m_91104_() {
        return (f_91080_ != null && f_91080_.m_7043_()) || (overlay != null && overlay.m_7859_());
    }
    public boolean isPaused() { return m_91104_(); }

    // ---- services ----

    /** getWindow */
    public Window m_91268_() { return window; }
    public Window getWindow() { return window; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }
    public SoundManager getSoundManager() { return soundManager; }

    /** getMusicManager */
    public MusicManager m_91397_() { return musicManager; }
    public MusicManager getMusicManager() { return musicManager; }

    /** getToasts */
    public ToastComponent m_91300_() { return toasts; }
    public ToastComponent getToasts() { return toasts; }

    /** getConnection: null while no world is joined */
    public ClientPacketListener m_91403_() { return connection; }
    public ClientPacketListener getConnection() { return connection; }

    /** getResourceManager: the class path's assets/ unless the start sets another */
    public ResourceManager m_91098_() { return resourceManager; }
    public ResourceManager getResourceManager() { return resourceManager; }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return f_91060_.entityRenderDispatcher(); }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return m_91290_(); }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainRenderTarget; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /** getCameraEntity */
    public Entity m_91288_() { return cameraEntity; }
    public Entity getCameraEntity() { return cameraEntity; }

    /** setCameraEntity */
    public void m_91118_(Entity entity) { this.cameraEntity = entity; }
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    /** getFrameTime: the partial tick of the frame */
    public float m_91296_() { return partialTick; }
    public float getFrameTime() { return partialTick; }

    /** getDeltaFrameTime */
    public float m_91297_() { return partialTick; }
    public float getDeltaFrameTime() { return partialTick; }

    public float getPartialTick() { return partialTick; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

    /** updateTitle */
    public void m_91341_() { window.m_85422_(createTitle()); }
    public void updateTitle() { m_91341_(); }

    private String createTitle() {
        return "Minecraft* 1.20.1" + (f_91073_ != null ? " - Singleplayer" : "");
    }

    /** hasSingleplayerServer / isLocalServer: always one integrated game. */
    public boolean m_91090_() { return true; }
    public boolean m_91091_() { return true; }

    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == gameThread; }

    /** execute: runs the task at the next client tick (at once if already inside one on this thread). */
    public void execute(Runnable task) {
        synchronized (tasks) { tasks.add(task); }
    }

    /** tell */
    public void m_6937_(Runnable task) { execute(task); }

    /** submit: same as execute. */
    public void submit(Runnable task) { execute(task); }

    /** Runs the queued tasks. */
    public void runAllTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }

    // ---- start hooks: a client tick and a GUI frame ----

    /**
     * One client tick as the game runs it: ClientTickEvent START; queued tasks; the death and in-bed screens
     * (opened when the player is dead or sleeping, the bed screen told when the player woke up); the open
     * screen's tick; with no screen, the vanilla key mappings (handleKeybinds); the client's own entities,
     * particles and the sound manager; ClientTickEvent END; then keys held by the start are let go.
     */
    public void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        runAllTasks();
        if (f_91080_ == null && f_91074_ != null) {
            if (f_91074_.m_21224_()) m_91152_(null);
            else if (f_91074_.m_5803_() && f_91073_ != null) m_91152_(new InBedChatScreen());
        } else if (f_91080_ instanceof InBedChatScreen bed && f_91074_ != null && !f_91074_.m_5803_()) {
            bed.m_263570_();
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        if (overlay == null && f_91080_ == null && f_91074_ != null) handleKeybinds();
        if (f_91073_ != null && !m_91104_()) {
            f_91073_.tickClientEntities();
            f_91061_.m_107388_();
        }
        musicManager.m_120183_();
        soundManager.m_120389_(m_91104_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        KeyMapping.m_90854_();
    }

    /** Where vanilla key actions that act on the world are reported ("use", "attack", "drop"...); the start may replace it. */
    public static Consumer<String> KEY_ACTION = action -> System.out.println("[key action] " + action);

    /** handleKeybinds: the clicks of the vanilla mappings that the mod's tick listeners did not take. */
    private void handleKeybinds() {
        Options o = f_91066_;
        while (o.f_92103_.m_90859_()) o.m_92157_(o.m_92176_().m_90614_());
        while (o.f_92092_.m_90859_()) KEY_ACTION.accept("inventory");
        while (o.f_92093_.m_90859_()) KEY_ACTION.accept("swap_offhand");
        while (o.f_92094_.m_90859_()) KEY_ACTION.accept("drop");
        while (o.f_92098_.m_90859_()) if (f_91080_ == null) m_91152_(new net.minecraft.client.gui.screens.ChatScreen(""));
        while (o.f_92100_.m_90859_()) if (f_91080_ == null) m_91152_(new net.minecraft.client.gui.screens.ChatScreen("/"));
        while (o.f_92096_.m_90859_()) if (!fireInteraction(0).isCanceled()) KEY_ACTION.accept("attack");
        while (o.f_92095_.m_90859_()) if (!fireInteraction(1).isCanceled()) KEY_ACTION.accept("use");
        while (o.f_92097_.m_90859_()) if (!fireInteraction(2).isCanceled()) KEY_ACTION.accept("pick_block");
    }

    /**
     * Draws the GUI part of a frame: the HUD (RenderGuiEvent.Pre, each vanilla layer between
     * RenderGuiOverlayEvent.Pre and Post, the debug text when shown, RenderGuiEvent.Post) unless the GUI is
     * hidden, then the open screen, then the overlay. The text drawn becomes GuiGraphics.lastFrame().
     */
    public GuiGraphics renderGui(float partialTick) {
        this.partialTick = partialTick;
        frames++;
        GuiGraphics.beginFrame();
        GuiGraphics g = new GuiGraphics(this);
        int w = window.m_85445_(), h = window.m_85446_();
        try {
            if (!f_91066_.f_92062_ && f_91074_ != null) {
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) {
                    for (VanillaGuiOverlay layer : VanillaGuiOverlay.values()) {
                        if (layer == VanillaGuiOverlay.DEBUG_TEXT && !f_91066_.f_92063_) continue;
                        if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, layer.type()))) continue;
                        if (layer == VanillaGuiOverlay.DEBUG_TEXT) debugText(g, partialTick);
                        else layer.type().overlay().render((net.minecraftforge.client.gui.overlay.ForgeGui) f_91065_, g, partialTick, w, h);
                        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, layer.type()));
                    }
                    MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
                }
            }
            if (f_91080_ != null) {
                Screen s = f_91080_;
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, -1, -1, partialTick))) {
                    s.m_88315_(g, -1, -1, partialTick);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, -1, -1, partialTick));
                }
            }
            if (overlay != null) overlay.m_88315_(g, -1, -1, partialTick);
        } finally {
            GuiGraphics.endFrame();
        }
        return g;
    }

    private void debugText(GuiGraphics g, float partialTick) {
        ArrayList<String> left = new ArrayList<>();
        ArrayList<String> right = new ArrayList<>();
        left.add("Minecraft 1.20.1");
        Entity e = cameraEntity != null ? cameraEntity : f_91074_;
        if (e != null) {
            int bx = (int) Math.floor(e.m_20185_()), by = (int) Math.floor(e.m_20186_()), bz = (int) Math.floor(e.m_20189_());
            left.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
            left.add(String.format(Locale.ROOT, "Block: %d %d %d [%d %d %d]", bx, by, bz, bx & 15, by & 15, bz & 15));
            left.add(String.format(Locale.ROOT, "Chunk: %d %d %d in %d %d %d", bx & 15, by & 15, bz & 15, bx >> 4, by >> 4, bz >> 4));
        }
        MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(g, partialTick, left, right));
        int y = 2;
        for (String line : left) {
            if (line != null && !line.isEmpty()) g.m_280056_(f_91062_, line, 2, y, 0xE0E0E0, false);
            y += 9;
        }
        y = 2;
        for (String line : right) {
            if (line != null && !line.isEmpty()) g.m_280056_(f_91062_, line, window.m_85445_() - 2 - f_91062_.m_92895_(line), y, 0xE0E0E0, false);
            y += 9;
        }
    }

    /** Frames drawn through renderGui. */
    public int frames() { return frames; }

    /**
     * A key press by mapping name (see KeyMapping.find) or key name ("escape", "enter", "up", "pagedown",
     * "f5", a letter or digit). InputEvent.Key is fired. With a screen open the key goes to the screen, as in
     * the game; otherwise every mapping on that key gets a click and is held until the end of the next
     * client tick. Returns what happened, for the host to print.
     */
    public String pressKey(String name) {
        KeyMapping m = KeyMapping.find(name);
        int code = m != null ? m.getKey().getValue() : keyCode(name);
        if (code == -1) return "no key or key mapping \"" + name + "\"";
        String what = m != null ? m.m_90860_() : name;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.Key(code, 0, 1, 0));
        if (f_91080_ != null) {
            boolean taken = f_91080_.m_7933_(code, 0, 0);
            return "key " + what + " to screen" + (taken ? "" : " (not taken)");
        }
        if (m != null) m.press();
        else for (KeyMapping k : KeyMapping.ALL.values()) if (k.getKey().getValue() == code && k.getKey().getType() == com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM) k.press();
        return "key " + what + " pressed";
    }

    /** GLFW key code for a key name, or -1. */
    public static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        if (n.length() == 1) {
            char c = Character.toUpperCase(n.charAt(0));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) return c;
        }
        if (n.matches("f([1-9]|1[0-2])")) return 290 + Integer.parseInt(n.substring(1)) - 1;
        return switch (n) {
            case "escape", "esc" -> 256;
            case "enter", "return" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "space" -> 32;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "pageup" -> 266;
            case "pagedown" -> 267;
            case "shift", "leftshift" -> 340;
            case "control", "ctrl", "leftcontrol" -> 341;
            default -> -1;
        };
    }

    /**
     * The attack (0), use (1) or pick-block (2) key as the game fires it before acting:
     * InputEvent.InteractionKeyMappingTriggered with the main hand. Returns the event: when it is cancelled the
     * start skips the action; whether the hand swings is shouldSwingHand().
     */
    public net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered fireInteraction(int button) {
        KeyMapping key = button == 0 ? f_91066_.f_92096_ : button == 1 ? f_91066_.f_92095_ : f_91066_.f_92097_;
        var event = new net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered(button, key,
                net.minecraft.world.InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Clicks a button of the open screen by its text; see Screen.clickButton. */
    public String clickButton(String text) {
        if (f_91080_ == null) return "no screen open";
        return f_91080_.clickButton(text);
    }

    /** The open screen and the text it drew in the last frame, one line each. */
    public List<String> describeScreen() {
        List<String> out = new ArrayList<>();
        out.add(f_91080_ == null ? "no screen" : describe(f_91080_));
        for (GuiGraphics.DrawnText t : GuiGraphics.lastFrame()) out.add("  " + t.text());
        if (f_91080_ instanceof net.minecraft.client.gui.screens.inventory.ContainerScreen c) for (String s : c.slots()) out.add("  " + s);
        if (f_91080_ != null) for (String b : f_91080_.buttons()) out.add("  [" + b + "]");
        return out;
    }
}
