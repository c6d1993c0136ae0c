// Stand-in for the host's PlayerList: the players on the server, by id and name, their operator status, advancement progress and broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public int getPlayerCount() { return players.size(); }
    /**
     * Always 8 in this stub; in Minecraft the limit is given when the list is built from the
     * server's settings.
     */
    public int getMaxPlayers() { return 8; }
    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    /** Login: the player joins the list and its level (the start fires Forge's login event after). */
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        if (player.level() instanceof ServerLevel level) level.addNewPlayer(player);
    }
    /** Logout: the player leaves its level and the list. */
    public void remove(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) level.removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }
    /** Swaps in a new player object for the same profile (respawn). */
    public void replacePlayer(ServerPlayer old, ServerPlayer now) {
        int i = players.indexOf(old);
        if (i >= 0) players.set(i, now); else players.add(now);
    }
    /**
     * Saves nothing here, unlike Minecraft, which writes each player's data to disk.
     */
    public void saveAll() {}

    /** A player's advancement progress, kept by id across logout, login and respawn; it follows the newest player object. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
        a.setPlayer(player);
        return a;
    }

    /**
     * Operators are kept by profile name only, unlike Minecraft's op list, which matches the
     * profile and stores a permission level.
     */
    public void op(GameProfile profile) { ops.add(profile.getName()); }
    public void deop(GameProfile profile) { ops.remove(profile.getName()); }
    public boolean isOp(GameProfile profile) { return profile != null && ops.contains(profile.getName()); }
    /**
     * Sends nothing here, whereas Minecraft sends the player's permission level to its client.
     */
    public void sendPlayerPermissionLevel(ServerPlayer player) {}

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message, overlay);
    }

    public List<ServerPlayer> m_11314_() { return getPlayers(); }
    public ServerPlayer m_11259_(UUID id) { return getPlayer(id); }
    public ServerPlayer m_11255_(String name) { return getPlayerByName(name); }
    public int m_11309_() { return getPlayerCount(); }
    public int m_11310_() { return getMaxPlayers(); }
    public String[] m_11291_() { return getPlayerNamesArray(); }
    public void m_11286_(ServerPlayer player) { remove(player); }
    public void m_11302_() { saveAll(); }
    public void m_5749_(GameProfile profile) { op(profile); }
    public void m_5750_(GameProfile profile) { deop(profile); }
    public boolean m_11303_(GameProfile profile) { return isOp(profile); }
    public void m_11289_(ServerPlayer player) { sendPlayerPermissionLevel(player); }
    public void m_240416_(Component message, boolean overlay) { broadcastSystemMessage(message, overlay); }
    public MinecraftServer m_7873_() { return getServer(); }
}
