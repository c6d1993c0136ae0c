/*
 * Keeps one per-player "quiet until" deadline in the scenes tag of the UprisingSavedData record
 * and compares it with that record's seconds counter. ready and remaining only read it, and hold
 * can push it later but never earlier.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.server.level.ServerPlayer;

/**
 * A single "not before" clock kept in the player's scene data, measured in the player's
 * tracked seconds.
 */
public final class Pace {
    private static final String KEY = "quiet_until";

    private Pace() {
    }

    public static boolean ready(ServerPlayer p) {
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        return d.seconds >= d.scenes.m_128454_(KEY);
    }

    public static long remaining(ServerPlayer p) {
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // Clamped so a passed deadline reports 0, never a negative wait.
        return Math.max(0L, d.scenes.m_128454_(KEY) - d.seconds);
    }

    public static void hold(ServerPlayer p, int seconds) {
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // Takes the later of the stored deadline and now plus seconds: with seconds=100 and a
        // stored 150, hold(30) keeps 150 and hold(80) sets 180; negative input counts as 0.
        d.scenes.m_128356_(KEY, Math.max(d.scenes.m_128454_(KEY), d.seconds + Math.max(0, seconds)));
    }
}
