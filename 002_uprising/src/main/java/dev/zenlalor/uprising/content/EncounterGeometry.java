/*
 * Holds the spatial helpers for hunter encounters. One tests whether a player is looking at an
 * entity through clear blocks, and one searches for a standing spot at a distance from an anchor.
 * When one hunter assaults, the others tied to that player are removed. Another turns torches into
 * dead torches, subject to protection checks and a game rule.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EncounterGeometry {
    /**
     * Two points are tested: the box centre and, for a HunterEntity, a point at 0.9 of its
     * visualSize above its position. Either counts if it is within 64 blocks, farther than 0.1
     * from the eye, within a cone whose cosine exceeds 0.965, and reached by an unobstructed
     * block-collider ray.
     */
    public static boolean observed(ServerPlayer player, Entity entity) {
        Vec3 center = entity.m_20191_().m_82399_();
        Vec3 face = entity instanceof HunterEntity switcher
                ? entity.m_20182_().m_82520_(0, switcher.visualSize() * 0.90, 0) : center;
        for (Vec3 point : new Vec3[] {center, face}) {
            Vec3 delta = point.m_82546_(player.m_146892_());
            if (delta.m_82556_() < 64.0 * 64.0 && delta.m_82556_() > 0.01
                    && player.m_20154_().m_82541_().m_82526_(delta.m_82541_()) > 0.965
                    && player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), point,
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_()
                            == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a free spot on solid ground about {@code range} blocks from the anchor,
     * near {@code angle}, more than seven blocks from the player; null if none.
     */
    public static BlockPos findStanding(ServerPlayer player, BlockPos anchor, double range, double angle, float height) {
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < 16; i++) {
            // Candidate angles alternate sides and widen by 0.22 radians per pair. Indices 0 and 1
            // both try the angle itself, and index 15 reaches 1.54 radians below it.
            double theta = angle + (i % 2 == 0 ? 1 : -1) * (i / 2) * 0.22;
            int x = (int) Math.floor(anchor.m_123341_() + 0.5 + Math.cos(theta) * range);
            int z = (int) Math.floor(anchor.m_123343_() + 0.5 + Math.sin(theta) * range);
            if (!level.m_46805_(new BlockPos(x, anchor.m_123342_(), z))) continue;
            // The search alternates up and down to 14 blocks; at dy = 0 the anchor height is
            // checked twice.
            for (int dy = 0; dy <= 14; dy++) for (int y : new int[] {anchor.m_123342_() + dy, anchor.m_123342_() - dy}) {
                BlockPos pos = new BlockPos(x, y, z);
                // A spot needs a collision shape below, no fluid, a clear box 0.76 wide and height
                // tall, and a squared distance above 49, which is seven blocks.
                if (!level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()
                        && level.m_6425_(pos).m_76178_()
                        && level.m_45772_(new AABB(x + 0.12, y, z + 0.12, x + 0.88, y + height, z + 0.88))
                        && player.m_20275_(x + 0.5, y, z + 0.5) > 49.0) return pos;
            }
        }
        return null;
    }

    public static void onAssault(ServerPlayer player, HunterEntity source) {
        // The search covers the player's box grown by 128 blocks and keeps the assaulting hunter.
        for (HunterEntity switcher : player.m_284548_().m_6443_(HunterEntity.class,
                player.m_20191_().m_82400_(128.0), other -> other != source && other.belongs(player.m_20148_()))) {
            switcher.m_146870_();
        }
    }

    /** Swaps a torch or wall torch for its dead variant; false when nothing was changed. */
    public static boolean darken(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (HorrorDirector.protectedAt(player) || !level.m_46805_(pos)
                || !level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
        BlockState state = level.m_8055_(pos);
        // Refuses to touch protected terrain.
        if (TerrainCorrection.blockedByProtection(player, pos, state)) return false;
        // A wall torch keeps its facing property when swapped, and the method returns the result
        // of the set-block call.
        if (state.m_60713_(Blocks.f_50081_)) return level.m_7731_(pos, Content.DEAD_TORCH.get().m_49966_(), 3);
        if (state.m_60713_(Blocks.f_50082_)) return level.m_7731_(pos, Content.DEAD_WALL_TORCH.get().m_49966_()
                .m_61124_(WallTorchBlock.f_58119_, state.m_61143_(WallTorchBlock.f_58119_)), 3);
        return false;
    }
}
