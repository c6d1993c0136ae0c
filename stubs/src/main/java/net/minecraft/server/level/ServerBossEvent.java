// Stand-in for the host's ServerBossEvent: a boss bar on the server with the players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }

    /**
     * No packets go to players here. In Minecraft, adding a player to a visible bar, removing one,
     * or changing visibility updates what they see.
     */
    public void addPlayer(ServerPlayer p) { if (!players.contains(p)) players.add(p); }
    public void removePlayer(ServerPlayer p) { players.remove(p); }
    public void removeAllPlayers() { players.clear(); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }

    public void m_6543_(ServerPlayer p) { addPlayer(p); }
    public void m_6539_(ServerPlayer p) { removePlayer(p); }
    public void m_7706_() { removeAllPlayers(); }
    public Collection<ServerPlayer> m_8324_() { return getPlayers(); }
    public boolean m_8323_() { return isVisible(); }
    public void m_8321_(boolean v) { setVisible(v); }
}
