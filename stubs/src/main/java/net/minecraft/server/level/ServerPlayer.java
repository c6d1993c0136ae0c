// Stand-in for the host's ServerPlayer: the local player on the server: messages, sounds and packets to hooks, teleports, game mode, permission.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** What the game shows the player as text: chat lines (overlay=false) and the action bar (overlay=true). */
    public interface MessageSink {
        void show(ServerPlayer player, Component message, boolean overlay);
    }
    /** A container screen opened for the player (menu null when it closes). */
    public interface MenuSink {
        void open(ServerPlayer player, AbstractContainerMenu menu, Component title);
    }
    /** A sound played to this player only. */
    public interface SoundSink {
        void play(ServerPlayer player, SoundEvent sound, SoundSource source, float volume, float pitch);
    }

    /** Set by the start; by default chat and action-bar text is printed to standard output. */
    public static MessageSink messageSink = (player, message, overlay) ->
            System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    /** Set by the start; by default the sound id is printed. */
    public static SoundSink soundSink = (player, sound, source, volume, pitch) ->
            System.out.println("[sound] " + sound + " (" + source + ", " + volume + ", " + pitch + ")");

    /** Set by the start; by default the opened screen's title is printed. */
    public static MenuSink menuSink = (player, menu, title) ->
            System.out.println(menu == null ? "[screen closed]" : "[screen] " + (title == null ? "" : title.getString()));

    public final MinecraftServer server;
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl connection;
    public ServerGamePacketListenerImpl f_8906_;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private int containerCounter;
    private Component tabListName;
    private boolean tabListNameSet;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level == null ? BlockPos.ZERO : level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.f_8924_ = server;
        setConnection(new ServerGamePacketListenerImpl(this));
        this.advancements = server != null ? server.getPlayerList().getPlayerAdvancements(this) : new PlayerAdvancements(this);
    }

    /** Sets both names of the connection field to the same object. */
    public void setConnection(ServerGamePacketListenerImpl c) {
        this.connection = c;
        this.f_8906_ = c;
        if (c != null) c.setPlayer(this);
    }
    private ServerGamePacketListenerImpl conn() {
        // The mod may assign either name; the last one assigned is used.
        if (f_8906_ != connection) {
            if (f_8906_ == null) f_8906_ = connection; else connection = f_8906_;
        }
        return connection;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerLevel m_284548_() { return serverLevel(); }
    @Override public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public PlayerAdvancements m_8960_() { return getAdvancements(); }

    // ---- messages, sounds, packets ----
    @Override
    public void m_213846_(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) {
        if (message != null) messageSink.show(this, message, overlay);
    }
    public void m_240418_(Component message, boolean overlay) { sendSystemMessage(message, overlay); }
    @Override
    public void m_5661_(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (sound != null) soundSink.play(this, sound, source, volume, pitch);
    }
    /** Sends a packet to this player's client (through ServerGamePacketListenerImpl.packetSink). */
    public void sendPacket(net.minecraft.network.protocol.Packet<?> packet) { conn().send(packet); }

    // ---- menus ----
    /** A written book in the hand: the client is told to open its book screen. */
    @Override
    public void openItemGui(net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        if (stack.is(net.minecraft.world.item.Items.WRITTEN_BOOK))
            sendPacket(new net.minecraft.network.protocol.game.ClientboundOpenBookPacket(hand));
    }
    /** Opens the provider's menu (the client shows its screen through menuSink). */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = ++containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuSink.open(this, menu, provider.getDisplayName());
        return OptionalInt.of(id);
    }
    @Override
    public void closeContainer() {
        boolean open = containerMenu != inventoryMenu;
        super.closeContainer();
        if (open) menuSink.open(this, null, null);
    }

    // ---- game mode and permission ----
    public GameType getGameMode() { return gameMode; }
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        var a = getAbilities();
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!a.mayfly) a.flying = false;
        if (mode == GameType.SPECTATOR) a.flying = true;
        a.instabuild = mode == GameType.CREATIVE;
        a.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.mayBuild = !mode.isBlockPlacingRestricted();
        onUpdateAbilities();
        return true;
    }
    public boolean m_143403_(GameType mode) { return setGameMode(mode); }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    /** The start makes the local player an operator (level 4). */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override public int getPermissionLevel() { return permissionLevel; }
    @Override
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- names ----
    /** Forge's PlayerEvent.TabListNameFormat decides the name in the player list. */
    public Component getTabListDisplayName() {
        if (!tabListNameSet) {
            PlayerEvent.TabListNameFormat ev = new PlayerEvent.TabListNameFormat(this);
            MinecraftForge.EVENT_BUS.post(ev);
            tabListName = ev.getDisplayName();
            tabListNameSet = true;
        }
        return tabListName;
    }
    public Component m_8957_() { return getTabListDisplayName(); }
    public void refreshTabListName() { tabListNameSet = false; }

    // ---- movement between places ----
    /**
     * Teleport, possibly to another level: the player leaves the old level's list, joins the new one
     * and Forge's PlayerChangedDimensionEvent is fired.
     */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yaw, float pitch) { m_8999_(to, x, y, z, yaw, pitch); }
    public void m_8999_(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        stopRiding();
        ServerLevel from = serverLevel();
        if (to == from) {
            conn().teleport(x, y, z, yaw, pitch);
            return;
        }
        if (isSleeping()) stopSleepInBed(true, true);
        ResourceKey<Level> fromKey = from == null ? null : from.dimension();
        if (from != null) from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        revive();
        setLevel(to);
        moveTo(x, y, z, yaw, pitch);
        to.addDuringCommandTeleport(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, to.dimension()));
    }
    @Override
    public void m_6021_(double x, double y, double z) { conn().teleport(x, y, z, getYRot(), getXRot()); }

    public BlockPos getRespawnPosition() { return respawnPosition; }
    public BlockPos m_8961_() { return getRespawnPosition(); }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public ResourceKey<Level> m_8963_() { return getRespawnDimension(); }
    public void setRespawnPosition(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean message) {
        respawnDimension = pos == null ? Level.OVERWORLD : dim;
        respawnPosition = pos;
    }
    public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean message) {
        setRespawnPosition(dim, pos, angle, forced, message);
    }

    // ---- sleep ----
    /**
     * The bed's sleep attempt (the game returns an Either; here an empty Optional means asleep):
     * Forge's PlayerSleepInBedEvent, distance, SleepingTimeCheckEvent (night by default), then the
     * respawn point is set and the player lies down.
     */
    public java.util.Optional<BedSleepingProblem> startSleepInBed(BlockPos pos) {
        net.minecraftforge.event.entity.player.PlayerSleepInBedEvent ev =
                new net.minecraftforge.event.entity.player.PlayerSleepInBedEvent(this, java.util.Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(ev);
        if (ev.getResultStatus() != null) return java.util.Optional.of(ev.getResultStatus());
        if (isSleeping() || !isAlive()) return java.util.Optional.of(BedSleepingProblem.OTHER_PROBLEM);
        if (Math.abs(getX() - (pos.getX() + 0.5)) > 3.0 || Math.abs(getY() - pos.getY()) > 2.0
                || Math.abs(getZ() - (pos.getZ() + 0.5)) > 3.0) {
            return java.util.Optional.of(BedSleepingProblem.TOO_FAR_AWAY);
        }
        BlockPos before = respawnPosition;
        setRespawnPosition(serverLevel().dimension(), pos, getYRot(), false, true);
        if (!pos.equals(before)) sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        net.minecraftforge.event.entity.player.SleepingTimeCheckEvent check =
                new net.minecraftforge.event.entity.player.SleepingTimeCheckEvent(this, java.util.Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(check);
        var r = check.getResult();
        boolean ok = r == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || r != net.minecraftforge.eventbus.api.Event.Result.DENY && !level().m_46461_();
        if (!ok) return java.util.Optional.of(BedSleepingProblem.NOT_POSSIBLE_NOW);
        startSleeping(pos);
        serverLevel().updateSleepingPlayerList();
        return java.util.Optional.empty();
    }

    // ---- death and respawn ----
    /** On death the game's death message is shown (as chat), then the drops run. */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = dead;
        super.m_6667_(source);
        if (!wasDead && dead) sendSystemMessage(source.getLocalizedDeathMessage(this), false);
    }
    /**
     * Copies what survives a respawn from the old player (the start calls this on the new player,
     * then fires PlayerEvent.Clone and PlayerRespawnEvent).
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.gameMode);
        permissionLevel = old.permissionLevel;
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        boolean keepInventory = level().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_);
        if (keepEverything || keepInventory || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (keepEverything) {
            setHealth(old.getHealth());
            getFoodData().setFoodLevel(old.getFoodData().getFoodLevel());
        }
        if (old.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        }
    }
    public void m_9015_(ServerPlayer old, boolean keepEverything) { restoreFrom(old, keepEverything); }
    public void disconnect() { conn().disconnect(Component.translatable("multiplayer.disconnect.generic")); }
}
