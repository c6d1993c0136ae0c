/*
 * Schedules the twin joke for each player once per session: tick starts a Session with a due time,
 * and once that time passes and the player is free of other scenes it calls force. force starts
 * the twin through GlitchDirector and flags the joke in the player's saved scene tag. Sessions are
 * kept only in memory, per server and then per player UUID. They are dropped on login, logout and
 * server stop, and login also clears the saved scene keys. markOffered sets the flag that stops
 * tick from forcing the joke again.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class TwinJoke {
    private TwinJoke() {}

    /**
     * Keyed by server identity, so each server instance has its own sessions.
     */
    private static final Map<MinecraftServer, Map<UUID, Session>> SESSIONS = new IdentityHashMap<>();

    private static final class Session {
        final long due;
        boolean offered;

        Session(long due) { this.due = due; }
    }

    private static Map<UUID, Session> sessions(ServerPlayer p) {
        return SESSIONS.computeIfAbsent(p.f_8924_, k -> new HashMap<>());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        CompoundTag s = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
        // Clear twin, joke and dialogue scene state left over from an earlier session.
        for (String key : new String[] {
                "g_twin", "g_twin_at", "g_joke",
                "g_joke_wait", "g_dlg_queue", "g_dlg_due"
        }) s.m_128473_(key);
        // With the session gone, the next tick picks a fresh due time.
        sessions(p).remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sessions(p).remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { SESSIONS.remove(event.getServer()); }

    public static void tick(ServerPlayer p, long t) {
        if (!GlitchConfig.on(GlitchConfig.TWIN) || !GlitchConfig.on(GlitchConfig.CHAT)) return;
        // The first tick creates the session, due at t plus 180 plus a random amount bounded by
        // 181, so t=1000 gives 1180 or later. Later ticks reuse it, so the delay is picked once
        // per session.
        Session session = sessions(p).computeIfAbsent(p.m_20148_(), ignored -> new Session(t + 180 + p.m_217043_().m_188503_(181)));
        CompoundTag s = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
        // A present g_twin key means a twin is already running, so a second one is not forced.
        if (!session.offered && t >= session.due && !s.m_128441_("g_twin") && VeilDirector.eligible(p)
                && !StoryDirector.active(p) && !EncounterDirector.active(p)) force(p);
    }

    public static boolean force(ServerPlayer p) {
        if (!GlitchConfig.on(GlitchConfig.CHAT) || !GlitchDirector.startTwin(p)) return false;
        // Flag the joke scene for the twin that has just started.
        UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes.m_128379_("g_joke", true);
        // Creates a session with due 0 only if none exists, so an existing session keeps its due
        // time and offered flag.
        sessions(p).computeIfAbsent(p.m_20148_(), ignored -> new Session(0));
        UprisingSavedData.get(p.f_8924_).m_77762_();
        return true;
    }

    public static void markOffered(ServerPlayer p) {
        sessions(p).computeIfAbsent(p.m_20148_(), ignored -> new Session(0)).offered = true;
    }

    public static void clearInactive(ServerPlayer p) {
        // Stops the twin only when the g_twin key shows one is active.
        if (UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes.m_128441_("g_twin"))
            GlitchDirector.stopTwin(p);
    }
}
