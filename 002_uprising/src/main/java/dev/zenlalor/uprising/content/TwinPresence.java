/*
 * Shows a tab-list entry for a player's twin to the owner and to nearby eligible players, and
 * tracks who can see it. show starts an audience and sync adds or removes viewers to match who is
 * near now. hide sends removals and forgets the audience, while message and visibleOwners only
 * read it. The state is kept per server identity, then per owner UUID, then per viewer UUID. It is
 * pruned on logout and dropped when the server stops.
 */
package dev.zenlalor.uprising.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Per-viewer tab-list visibility of a player's twin. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class TwinPresence {
    /**
     * The owner is always in its own viewer map, and visibleOwners relies on this to find which
     * map belongs to which owner.
     */
    private static final Map<MinecraftServer, Map<UUID, Map<UUID, ServerPlayer>>> AUDIENCES = new IdentityHashMap<>();

    private TwinPresence() {}

    public static UUID id(ServerPlayer p) {
        // A name-based UUID derived from the owner's UUID, so the same owner always gets the same
        // twin id and remove can target it without storing it.
        return UUID.nameUUIDFromBytes(("patch-twin:" + p.m_20148_()).getBytes(StandardCharsets.UTF_8));
    }

    private static void add(ServerPlayer owner, ServerPlayer viewer) {
        GameProfile profile = new GameProfile(id(owner),
                GlitchDirector.twin(owner.m_36316_().getName(), owner.m_20148_()));
        profile.getProperties().putAll(owner.m_36316_().getProperties());
        // This ServerPlayer only carries the profile into the update packet.
        ServerPlayer visual = new ServerPlayer(owner.f_8924_, owner.m_284548_(), profile);
        viewer.f_8906_.m_9829_((Packet<?>) ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(visual)));
    }

    private static void remove(ServerPlayer owner, ServerPlayer viewer) {
        viewer.f_8906_.m_9829_((Packet<?>) new ClientboundPlayerInfoRemovePacket(List.of(id(owner))));
    }

    public static void show(ServerPlayer owner) {
        Map<UUID, Map<UUID, ServerPlayer>> audiences = AUDIENCES.computeIfAbsent(owner.f_8924_, ignored -> new HashMap<>());
        if (audiences.containsKey(owner.m_20148_())) hide(owner);
        // Fetched again because hide drops the server's map when it becomes empty, which would
        // leave the earlier reference detached.
        audiences = AUDIENCES.computeIfAbsent(owner.f_8924_, ignored -> new HashMap<>());
        audiences.put(owner.m_20148_(), new LinkedHashMap<>());
        sync(owner);
    }

    public static void sync(ServerPlayer owner) {
        Map<UUID, Map<UUID, ServerPlayer>> server = AUDIENCES.get(owner.f_8924_);
        if (server == null) return;
        Map<UUID, ServerPlayer> viewers = server.get(owner.m_20148_());
        if (viewers == null) return;
        Map<UUID, ServerPlayer> current = new LinkedHashMap<>();
        current.put(owner.m_20148_(), owner);
        // Candidates are players in the owner's level who are not removed, are eligible, and are
        // within 48 blocks (squared distance 2304).
        for (ServerPlayer p : owner.m_284548_().m_6907_())
            if (p != owner && !p.m_213877_() && VeilDirector.eligible(p) && p.m_20280_(owner) <= 48 * 48)
                current.put(p.m_20148_(), p);

        // Compares the old viewers with the current ones: with {A,B} before and {A,C} now, B gets
        // a remove packet, C gets an add packet, and A gets nothing.
        for (ServerPlayer p : new ArrayList<>(viewers.values()))
            if (!current.containsKey(p.m_20148_())) { remove(owner, p); viewers.remove(p.m_20148_()); }
        for (ServerPlayer p : current.values())
            if (!viewers.containsKey(p.m_20148_())) { add(owner, p); viewers.put(p.m_20148_(), p); }
    }

    /** Sends the text to everyone who sees the owner's twin, or to the owner alone if there is no audience. */
    public static void message(ServerPlayer owner, Component text) {
        Map<UUID, Map<UUID, ServerPlayer>> server = AUDIENCES.get(owner.f_8924_);
        Map<UUID, ServerPlayer> viewers = server == null ? null : server.get(owner.m_20148_());
        if (viewers == null) { owner.m_213846_(text); return; }
        // Iterates over a copy and skips removed players.
        for (ServerPlayer p : new ArrayList<>(viewers.values()))
            if (!p.m_213877_()) p.m_213846_(text);
    }

    /** Owners whose twins this viewer can see, nearest first. */
    public static List<ServerPlayer> visibleOwners(ServerPlayer viewer) {
        Map<UUID, Map<UUID, ServerPlayer>> server = AUDIENCES.get(viewer.f_8924_);
        if (server == null) return List.of();
        List<ServerPlayer> out = new ArrayList<>();
        for (Map<UUID, ServerPlayer> viewers : server.values()) {
            if (!viewers.containsKey(viewer.m_20148_())) continue;
            for (ServerPlayer owner : viewers.values()) {
                Map<UUID, ServerPlayer> mine = viewers;
                // The owner is the entry whose own viewer map is this map. The viewer's own twin
                // is skipped, and only the first match is taken.
                if (mine != server.get(owner.m_20148_()) || owner == viewer) continue;
                if (owner.m_9236_() != viewer.m_9236_() || owner.m_20280_(viewer) > 48 * 48) continue;
                out.add(owner); break;
            }
        }
        // Nearest first, by squared distance to the viewer.
        out.sort(Comparator.comparingDouble(viewer::m_20280_));
        return out;
    }

    public static void hide(ServerPlayer owner) {
        Map<UUID, Map<UUID, ServerPlayer>> server = AUDIENCES.get(owner.f_8924_);
        Map<UUID, ServerPlayer> viewers = server == null ? null : server.remove(owner.m_20148_());
        // With no audience, the removal is sent only to the owner.
        if (viewers == null) { remove(owner, owner); }
        else for (ServerPlayer p : viewers.values()) if (!p.m_213877_()) remove(owner, p);
        // Drops the server's map once no audiences remain.
        if (server != null && server.isEmpty()) AUDIENCES.remove(owner.f_8924_);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Map<UUID, Map<UUID, ServerPlayer>> server = AUDIENCES.get(p.f_8924_);
        if (server == null) return;
        if (server.containsKey(p.m_20148_())) GlitchDirector.stopTwin(p);
        // Read again so that any change stopTwin made is seen.
        server = AUDIENCES.get(p.f_8924_);
        // Removes the player as a viewer from every remaining audience.
        if (server != null) for (Map<UUID, ServerPlayer> viewers : server.values()) viewers.remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) { AUDIENCES.remove(event.getServer()); }
}
