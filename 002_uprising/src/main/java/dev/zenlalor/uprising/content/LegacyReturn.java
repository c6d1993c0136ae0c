/*
 * Returns a player from the uprising:matrix dimension to their saved origin, and resets their
 * saved scene state once. migrate reads the player's saved data and resolves a target level and
 * position, falling back whenever either is unusable. It then teleports the player and clears the
 * matrix flag.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class LegacyReturn {
    public static void migrate(ServerPlayer p) {
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // The player counts as retired either when the saved flag is set or when they are standing
        // in that dimension, even if the flag was lost.
        boolean retired = d.inMatrix || p.m_9236_().m_46472_().m_135782_().toString().equals("uprising:matrix");
        if (retired) {
            // An origin string that does not parse gives a null id, and so a null level, which is
            // handled below.
            ResourceLocation id = ResourceLocation.m_135820_(d.origin); ServerLevel w = id == null ? null : p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            // A missing level, or an origin that points back into the matrix, is replaced by the
            // server's fallback level, so the player is never sent back into the matrix.
            if (w == null || w.m_46472_().m_135782_().toString().equals("uprising:matrix")) w = p.f_8924_.m_129783_();
            double x = d.ox, y = d.oy, z = d.oz;
            // Any non-finite coordinate, or a height outside the level's minimum and maximum,
            // counts as unusable.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || y < w.m_141937_() || y > w.m_151558_()) {
                // Fall back to the world spawn when the saved position is unusable.
                BlockPos b = w.m_220360_(); x = b.m_123341_() + 0.5; y = b.m_123342_(); z = b.m_123343_() + 0.5;
            }
            w.m_46745_(BlockPos.m_274561_(x, y, z));
            p.m_8999_(w, x, y, z, d.yaw, d.pitch);
            // Clearing the flag keeps the return from running again for an ordinary player.
            d.inMatrix = false;
        }
        // The patch_core marker makes this reset run once: unless it is already 3, scenes are
        // wiped and the next event is set 100 to 179 seconds ahead, for example seconds 500 gives
        // 600 to 679.
        if (d.scenes.m_128451_("patch_core") != 3) { d.scenes = new CompoundTag(); d.scenes.m_128405_("patch_core", 3); d.nextEvent = d.seconds + 100L + p.m_217043_().m_188503_(80); d.pursuitCooldownUntil = 0L; }
    }
}
