/*
 * Queues block positions for a jagged crater and removes them gradually across ticks. crater
 * computes the cells and appends them in dig order to an insertion-ordered set. tick takes
 * positions from the front, skips those that fail its checks, and either launches a block as
 * debris or sets it to air. Large craters grant a small debris budget for later ticks to spend,
 * and a stored tick time limits the rumble sound to one every 10 ticks.
 */
package dev.zenlalor.uprising.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RitualDestruction {
    /**
     * Insertion order is dig order, and a duplicate from an overlapping crater keeps its first
     * place.
     */
    private final LinkedHashSet<BlockPos> queue = new LinkedHashSet<>();
    private long nextDebrisSound;
    /**
     * Number of falling-block launches still allowed, raised by 4 for each large crater and never
     * above 6.
     */
    private int debrisBudget;
    private Vec3 burstCenter = Vec3.f_82478_;

    public int pending() {
        return queue.size();
    }

    public void crater(BlockPos center, int radius, int depth) {
        // Example: two radius-6 craters in a row give min(6,4)=4 and then min(6,8)=6, and the
        // burst center follows the latest crater.
        if (radius >= 5) {
            debrisBudget = Math.min(6, debrisBudget + 4);
            burstCenter = Vec3.m_82512_(center);
        }
        ArrayList<BlockPos> cells = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double angle = Math.atan2(z, x);
                // The rim factor ranges from 0.83 to 1.17 with angle and is seeded by the center x
                // and z, so each crater's outline differs but is the same for the same spot.
                double rim = 1D + 0.10D * Math.sin(angle * 5D + center.m_123341_() * 0.17D)
                    + 0.07D * Math.cos(angle * 9D + center.m_123343_() * 0.13D);
                double d = (x * x + z * z) / (radius * radius * rim * rim);
                if (d > 1D) continue;
                // tooth is -1, 0 or 1 for each column and roughens the floor.
                int tooth = Math.floorMod(x * 7349 + z * 9151 + center.m_123341_() * 31 + center.m_123343_() * 17, 3) - 1;
                // Example with depth 4: at the center d=0 gives a cut of 4±1, and at x=3, z=0 of
                // radius 6 with rim 1, d=0.25 gives 4·0.75^0.65≈3.3, so 3±1. The cut is never
                // below 1, and each column is cleared from that depth up to 3 above the center.
                int cut = Math.max(1, (int) (depth * Math.pow(1D - d, 0.65D)) + tooth);
                for (int y = -cut; y <= 3; y++) cells.add(center.m_7918_(x, y, z));
            }
        }
        // The vertical offset is weighted by 2·radius², so the layers nearest the center height
        // are queued first, each from the middle outward. For radius 6 one layer step adds 72,
        // which is more than any distance inside a layer.
        cells.sort(Comparator.comparingDouble(pos -> Math.abs(pos.m_123342_() - center.m_123342_()) * radius * radius * 2
            + pos.m_123331_(center)));
        // Once 24,000 positions are pending, the remaining cells of this crater are dropped.
        for (BlockPos pos : cells) if (queue.size() < 24_000) queue.add(pos);
    }

    public int tick(ServerPlayer target, RitualBossEntity boss) {
        ServerLevel level = target.m_284548_();
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            queue.clear();
            return 0;
        }
        int examined = 0, broken = 0;
        Vec3 lastBroken = null;
        int debrisCount = debrisBudget > 0
            ? level.m_45976_(FallingBlockEntity.class, boss.m_20191_().m_82400_(160D)).size() : 24;
        scan:
        for (Iterator<BlockPos> it = queue.iterator(); it.hasNext() && examined++ < 96 && broken < 32; ) {
            BlockPos pos = it.next();
            it.remove();
            if (!level.m_46805_(pos) || pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_()) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_155947_() || !level.m_6425_(pos).m_76178_()
                || state.m_60800_(level, pos) < 0F || TerrainCorrection.blockedByProtection(target, pos, state)) continue;
            lastBroken = Vec3.m_82512_(pos);
            // Debris is only launched from blocks that passed every check above.
            if (debrisBudget > 0 && pos.m_123342_() >= burstCenter.f_82480_ - 3D && debrisCount < 24) {
                FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, state);
                falling.f_31943_ = false;
                Vec3 outward = Vec3.m_82512_(pos).m_82546_(burstCenter).m_82542_(1D, 0D, 1D).m_82541_();
                // A block straight above or below the burst center has no horizontal direction, so
                // it is pushed along +x.
                if (outward.m_82556_() < 0.01D) outward = new Vec3(1D, 0D, 0D);
                // The launch speed is 0.6 outward plus 0.70 to 1.10 upward.
                falling.m_20256_(outward.m_82490_(0.60D).m_82520_(0D, 0.70D + level.f_46441_.m_188500_() * 0.40D, 0D));
                debrisBudget--;
                debrisCount++;
                broken++;
                // A launched block counts as broken and skips the air placement below.
                continue scan;
            }
            // A block is counted only when the set call reports a change.
            if (level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) broken++;
        }
        // A throttled rumble instead of one sound per broken block.
        if (broken > 0 && lastBroken != null && level.m_46467_() >= nextDebrisSound) {
            nextDebrisSound = level.m_46467_() + 10L;
            boss.effect("rift_debris", lastBroken, 0.25F);
        }
        // The returned count includes debris launches.
        return broken;
    }

    public void clear() {
        queue.clear();
    }
}
