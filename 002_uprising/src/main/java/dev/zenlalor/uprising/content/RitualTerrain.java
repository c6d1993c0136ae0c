/*
 * Finds a ritual center over an altar and four surrounding points. plan returns null on the first
 * failing check; otherwise it lifts the center to the highest heightmap sample near the altar and
 * checks each of the four points from home.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class RitualTerrain {
    private RitualTerrain() {
    }

    public static Vec3 home(ServerLevel level, Vec3 center, int slot) {
        // Slots sit 90 degrees apart starting at 45 degrees; slot 0 lands about 36.8 blocks along
        // both x and z.
        double angle = slot * Math.PI / 2D + Math.PI / 4D;
        double x = center.f_82479_ + Math.cos(angle) * 52D;
        double z = center.f_82481_ + Math.sin(angle) * 52D;
        BlockPos pos = BlockPos.m_274561_(x, center.f_82480_, z);
        // If the check on pos fails, the point keeps the center's height.
        double y = level.m_46805_(pos) ? level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.m_123341_(), pos.m_123343_()) : center.f_82480_;
        return new Vec3(x, y, z);
    }

    public static Vec3 plan(ServerLevel level, BlockPos altar) {
        if (!level.m_46805_(altar)) return null;
        // Rejects an altar whose column surface is more than one block above it.
        if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                altar.m_123341_(), altar.m_123343_()) > altar.m_123342_() + 1)
            return null;
        int y = altar.m_123342_();
        // Seven offsets per axis (-18 to 18, step 6) give 49 sampled columns.
        for (int x = -18; x <= 18; x += 6) {
            for (int z = -18; z <= 18; z += 6) {
                BlockPos p = altar.m_7918_(x, 0, z);
                if (!level.m_46805_(p)) return null;
                y = Math.max(y, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        p.m_123341_(), p.m_123343_()));
            }
        }
        Vec3 center = new Vec3(altar.m_123341_() + 0.5D, y, altar.m_123343_() + 0.5D);
        // Keeps at least 66 blocks of room above the center.
        if (y + 66 >= level.m_151558_())
            return null;
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2D + Math.PI / 4D;
            BlockPos p = BlockPos.m_274561_(center.f_82479_ + Math.cos(a) * 52D, y,
                    center.f_82481_ + Math.sin(a) * 52D);
            if (!level.m_46805_(p)) return null;
            Vec3 home = home(level, center, i);
            if (home.f_82480_ + 66D >= level.m_151558_()
                    || home.f_82480_ <= level.m_141937_()) return null;
        }
        return center;
    }
}
