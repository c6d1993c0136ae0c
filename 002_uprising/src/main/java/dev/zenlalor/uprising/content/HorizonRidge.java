/*
 * Searches the land around a player for a ridge crest with room to place something of the given
 * size behind it. find casts seven rays fanned to one randomly chosen side of the facing
 * direction. Along each ray it probes distances from 80 to 176 blocks. surface() supplies the
 * ground points and returns null where its checks fail. The first probe that passes the height,
 * flatness, placement and sight-line tests becomes a Site, and null means no probe passed.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class HorizonRidge {
    /**
     * root is the anchor sunk below and behind the crest. yaw faces back along the ray toward the
     * player. left and right are the flanking ground points used in the flatness test.
     */
    public record Site(Vec3 root, float yaw, Vec3 left, Vec3 right) {}

    public static Site find(ServerPlayer p, float size) {
        ServerLevel w = p.m_284548_();
        double base = Math.atan2(p.m_20154_().f_82481_, p.m_20154_().f_82479_);
        double sign = p.m_217043_().m_188499_() ? 1.0 : -1.0;
        for (int ray = 0; ray < 7; ray++) {
            // The offsets from the base angle run 0.24, 0.43, and so on up to 0.24 + 6 × 0.19 =
            // 1.38 radians, all on the side picked by sign.
            double angle = base + sign * (0.24 + ray * 0.19);
            double dx = Math.cos(angle), dz = Math.sin(angle);
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, -dz));
            double rightX = -dz, rightZ = dx;
            for (int distance = 80; distance <= 176; distance += 16) {
                double x = p.m_20185_() + dx * distance, z = p.m_20189_() + dz * distance;
                Vec3 crest = surface(p, x, z);
                // The crest must sit between 10 blocks and 0.40 × size above the player. For size
                // 100 that window is +10 to +40.
                if (crest == null || crest.f_82480_ < p.m_20186_() + 10 || crest.f_82480_ > p.m_20186_() + size * 0.40) continue;
                Vec3 beyond = surface(p, x + dx * 16, z + dz * 16);
                // Ground 16 blocks further out may not rise more than 3 above the crest, so the
                // crest is a high point and not a slope still climbing.
                if (beyond != null && beyond.f_82480_ > crest.f_82480_ + 3.0) continue;
                double spread = size * 0.20;
                Vec3 left = surface(p, x - rightX * spread, z - rightZ * spread);
                Vec3 right = surface(p, x + rightX * spread, z + rightZ * spread);
                if (left == null || right == null) continue;
                double top = Math.max(crest.f_82480_, Math.max(left.f_82480_, right.f_82480_));
                // This is the flatness test. For size 100 the flanks sit 20 blocks to each side,
                // and the highest of the three points minus the lower flank must not exceed 6.5.
                if (top - Math.min(left.f_82480_, right.f_82480_) > size * 0.065) continue;
                double behind = size * 0.14;
                // The root lies 0.14 × size past the crest and 0.48 × size below the top, so for
                // size 100 it is 14 blocks out and 48 down.
                Vec3 root = new Vec3(x + dx * behind, top - size * 0.48, z + dz * behind);
                if (!w.m_6857_().m_61937_(BlockPos.m_274446_(root))) continue;
                // Skip the site if nearer terrain along the ray would hide it
                boolean occluded = false;
                // Samples the ground at 1/6 to 5/6 of the probe distance. For size 100, a sample
                // more than 11 above top rejects the site.
                for (int i = 1; i <= 5; i++) {
                    Vec3 near = surface(p, p.m_20185_() + dx * distance * i / 6.0, p.m_20189_() + dz * distance * i / 6.0);
                    if (near != null && near.f_82480_ > top + size * 0.11) { occluded = true; break; }
                }
                if (!occluded) return new Site(root, yaw, left, right);
            }
        }
        return null;
    }

    private static Vec3 surface(ServerPlayer p, double x, double z) {
        ServerLevel w = p.m_284548_();
        BlockPos b = BlockPos.m_274561_(x, p.m_20186_(), z);
        if (!w.m_46805_(b) || !w.m_6857_().m_61937_(b)) return null;
        int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, b.m_123341_(), b.m_123343_());
        // Rejects heights within two blocks of either level bound read here.
        if (y <= w.m_141937_() + 2 || y >= w.m_151558_() - 2) return null;
        BlockPos at = new BlockPos(b.m_123341_(), y - 1, b.m_123343_());
        // Both state checks on the block just under the heightmap top must pass. The returned
        // point keeps the probe's x and z and sits 0.08 above the heightmap height.
        return w.m_6425_(at).m_76178_() && !w.m_8055_(at).m_60812_(w, at).m_83281_()
                ? new Vec3(x, y + 0.08, z) : null;
    }
}
