// Stand-in for the host's ClientPacketListener: the player list, and commands/chat handed to the start.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

// The client's end of the connection; keeps the player list and hands typed commands and chat to the start
// through hooks.
public class ClientPacketListener implements net.minecraft.network.protocol.game.ClientGamePacketListener {
    /** Runs a command (without the slash) as the local player; the start sets it. */
    public static Consumer<String> COMMANDS = command -> System.out.println("[command] /" + command);
    /** Sends a chat line as the local player; the start sets it. */
    public static Consumer<String> CHAT = text -> System.out.println("[say] " + text);

    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();

    public ClientPacketListener() {}

    /** getPlayerInfo(UUID) */
    public PlayerInfo m_104949_(UUID id) { return playerInfos.get(id); }
    public PlayerInfo getPlayerInfo(UUID id) { return m_104949_(id); }

    /** getPlayerInfo(name) */
    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfos.values()) if (info.m_105312_().getName().equals(name)) return info;
        return null;
    }
    public PlayerInfo getPlayerInfo(String name) { return m_104938_(name); }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() { return playerInfos.values(); }
    public Collection<PlayerInfo> getOnlinePlayers() { return m_105142_(); }

    /** getOnlinePlayerIds */
    public Collection<UUID> m_105143_() { return playerInfos.keySet(); }

    /** sendCommand */
    public void m_246623_(String command) { COMMANDS.accept(command); }
    public void sendCommand(String command) { m_246623_(command); }

    /** sendUnsignedCommand */
    public boolean m_246200_(String command) { COMMANDS.accept(command); return true; }

    /** sendChat */
    public void m_246175_(String text) { CHAT.accept(text); }
    public void sendChat(String text) { m_246175_(text); }

    // ---- start hooks: the player list ----

    public void addPlayerInfo(PlayerInfo info) { playerInfos.put(info.m_105312_().getId(), info); }

    public void removePlayerInfo(UUID id) { playerInfos.remove(id); }

    /** Entries the server adds join the player list (the tab list). */
    @Override
    public void handlePlayerInfoUpdate(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket packet) {
        for (var entry : packet.newEntries()) addPlayerInfo(new PlayerInfo(entry.profile(), false));
    }

    /** The server says to open the book in a hand: a written book there is shown in the book screen. */
    @Override
    public void handleOpenBook(net.minecraft.network.protocol.game.ClientboundOpenBookPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.f_91074_ == null) return;
        net.minecraft.world.item.ItemStack stack = mc.f_91074_.getItemInHand(packet.getHand());
        if (stack.is(net.minecraft.world.item.Items.WRITTEN_BOOK))
            mc.setScreen(new net.minecraft.client.gui.screens.inventory.BookViewScreen(
                    net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess.m_98308_(stack)));
    }

    @Override
    public void handlePlayerInfoRemove(net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket packet) {
        for (UUID id : packet.profileIds()) removePlayerInfo(id);
    }
}
