// Stand-in for the host's ClientboundPlayerInfoUpdatePacket: add or change entries of the client's player list.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, @Nullable Component displayName) {
        /**
         * This stub fixes latency at 0 and display name at null; the game reads the player's
         * latency and tab-list display name, and its entries also carry game mode and chat
         * session.
         */
        static Entry of(ServerPlayer p) { return new Entry(p.getGameProfile().getId(), p.getGameProfile(), true, 0, null); }
    }

    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = new ArrayList<>();
        for (ServerPlayer p : players) entries.add(Entry.of(p));
    }
    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.ADD_PLAYER, Action.INITIALIZE_CHAT,
                Action.UPDATE_GAME_MODE, Action.UPDATE_LISTED, Action.UPDATE_LATENCY, Action.UPDATE_DISPLAY_NAME), players);
    }
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) { return createPlayerInitializing(players); }

    public EnumSet<Action> actions() { return actions; }
    public List<Entry> entries() { return entries; }
    public List<Entry> newEntries() { return actions.contains(Action.ADD_PLAYER) ? entries : List.of(); }

    @Override public void handle(ClientGamePacketListener listener) { listener.handlePlayerInfoUpdate(this); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("player info update " + actions + ":");
        for (Entry e : entries) b.append(' ').append(e.profile().getName());
        return b.toString();
    }
}
