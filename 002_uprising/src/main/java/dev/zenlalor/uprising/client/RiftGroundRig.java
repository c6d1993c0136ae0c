/*
 * Keeps four planted foot positions per boss and draws a claw tube from each support root down to
 * its foot. update advances the foot state at most once per game tick. A foot with no position is
 * placed at its resting point. A foot whose resting point has drifted more than 3.5 away starts a
 * 24-tick arcing step, and each foot is only checked during its own 20-tick window of an 80-tick
 * cycle. draw reads that state, builds cubic curves through support, bend, wrist and foot, and
 * hands them to OrganicTubeMesh for the skin, vein and talon tubes.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.presentation.ColossusMotion;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Four ground claws reaching from the Rift's support roots to planted feet on the terrain.
 * Each foot stays planted until its resting point drifts too far, then steps over in an arc.
 */
public final class RiftGroundRig {
    /**
     * Keyed weakly by boss, so an entity's state can be collected once nothing else holds the
     * entity; reset clears it all.
     */
    private static final Map<RitualBossEntity, Feet> CACHE = new WeakHashMap<>();

    public static void reset() {
        CACHE.clear();
    }

    /**
     * Resting point of the i-th foot: on a circle of radius 12 around the boss, snapped to the
     * terrain surface when the chunk is loaded.
     */
    private static Vec3 desired(RitualBossEntity e, int i) {
        // Quarter-turn spacing plus a 0.7 radian offset, so i = 1 gives about 2.27 rad; draw and
        // RiftSolidModel.supportRoot use the same formula, so each foot lines up with its root.
        double angle = i * Math.PI / 2 + 0.7;
        double radius = 12;
        double x = e.m_20185_() + Math.cos(angle) * radius;
        double z = e.m_20189_() + Math.sin(angle) * radius;
        BlockPos probe = BlockPos.m_274561_(x, e.m_20186_(), z);
        // The boss's own height is the fallback when the probed column is not loaded.
        double y = e.m_20186_();
        if (e.m_9236_().m_46805_(probe))
            y = e.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, probe.m_123341_(), probe.m_123343_());
        return new Vec3(x, y + 0.08, z);
    }

    private static Feet update(RitualBossEntity e) {
        Feet feet = CACHE.computeIfAbsent(e, ignored -> new Feet());
        long tick = e.m_9236_().m_46467_();
        // draw runs every frame, but the feet may advance only once per tick.
        if (feet.tick == tick)
            return feet;
        for (int i = 0; i < 4; i++) {
            // First sighting plants the foot straight at its resting point, with no step
            // animation.
            if (feet.planted[i] == null)
                feet.planted[i] = desired(e, i);
            if (feet.began[i] >= 0) {
                double duration = 24;
                // Progress runs from 0 to 1 over 24 ticks; 12 ticks after the start t = 0.5, where
                // sin(t·π)·1.5 raises the foot its full 1.5 above the eased line from the start
                // point to the end point.
                double t = Math.min(1, (tick - feet.began[i]) / duration);
                feet.planted[i] = feet.from[i].m_165921_(feet.to[i], ColossusMotion.smooth(t))
                        .m_82520_(0, Math.sin(t * Math.PI) * 1.5, 0);
                // -1 marks the foot idle, which lets the else branch look for a new step from the
                // next tick on.
                if (t >= 1)
                    feet.began[i] = -1;
            } else if (Math.floorMod(tick + i * 20L, 80L) < 20) {
                Vec3 next = desired(e, i);
                // A step starts only when the drift exceeds 3.5, compared squared against 12.25;
                // smaller drift leaves the foot where it is.
                if (next.m_82557_(feet.planted[i]) > 3.5 * 3.5) {
                    feet.from[i] = feet.planted[i];
                    feet.to[i] = next;
                    feet.began[i] = tick;
                }
            }
        }
        feet.tick = tick;
        return feet;
    }

    public static void draw(RitualBossEntity e, float partial, PoseStack pose, MultiBufferSource buffers, int light,
            float alpha, float energy) {
        Feet ground = update(e);
        for (int i = 0; i < 4; i++) {
            int index = i;
            ColossusMotion.P support = RiftSolidModel.supportRoot(e, i);
            // Turns the stored planted point into the same offset frame that supportRoot returns,
            // so both curve ends share one space.
            Vec3 footPoint = ground.planted[i].m_82546_(e.m_20182_());
            ColossusMotion.P foot = new ColossusMotion.P(footPoint.f_82479_, footPoint.f_82480_, footPoint.f_82481_);
            double angle = i * Math.PI / 2 + 0.7;
            ColossusMotion.P outward = new ColossusMotion.P(Math.cos(angle), 0, Math.sin(angle));
            double v = e.m_9236_().m_46467_() + 1;
            // First control point, pushed 5 outward from the root and raised 1.2, with a slow
            // ±0.30 sway phase-shifted by i per claw.
            ColossusMotion.P bend = support.add(outward.mul(5.0))
                    .add(new ColossusMotion.P(0.0, 1.2 + Math.sin(v * 0.018 + i) * 0.30, 0.0));
            // Second control point, 2.5 back toward the body and 3.3 above the foot, so the curve
            // comes down onto the foot from above.
            ColossusMotion.P wrist = foot.sub(outward.mul(2.5)).add(new ColossusMotion.P(0.0, 3.3, 0.0));

            OrganicTubeMesh.Curve path = t -> ColossusMotion.bezier(support, bend, wrist, foot, t);
            int rings = RiftClientConfig.quality() == RiftClientConfig.Quality.PERFORMANCE ? 20 : 28;
            OrganicTubeMesh.draw(e, "ground-claw" + i, pose, buffers, RitualRenderers.SKIN, path, rings, 10, 0.20f,
                    alpha, light, false, partial);
            // The vein overlay is drawn only within 64 of the camera, full-bright at a quarter of
            // alpha times energy.
            if (e.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()) < 64 * 64)
                OrganicTubeMesh.draw(e, "ground-claw" + i, pose, buffers, RitualRenderers.VEINS, path, rings, 10, 0.20f,
                        alpha * energy * 0.25f, 0xF000F0, true, partial);

            for (int finger = 0; finger < 2; finger++) {
                int split = finger;
                OrganicTubeMesh.Curve talonPath = t -> {
                    // Each talon starts 80% of the way along the claw curve and ends at a tip 1.4
                    // beyond the foot, shifted ±0.5 sideways, perpendicular to outward, for
                    // fingers 0 and 1.
                    ColossusMotion.P blend = ColossusMotion.bezier(support, bend, wrist, foot, 0.80);
                    ColossusMotion.P tip = foot.add(outward.mul(1.4)).add(new ColossusMotion.P(
                            Math.sin(angle) * (0.5 - split), 0.12, -Math.cos(angle) * (0.5 - split)));
                    return ColossusMotion.bezier(blend, foot.add(new ColossusMotion.P(0, 1.7, 0)), tip, tip, t);
                };
                OrganicTubeMesh.draw(e, "ground-talon" + index + "-" + split, pose, buffers, RitualRenderers.SKIN,
                        talonPath, 9, 6, 0.06f, alpha, light, false, partial);
            }
        }
    }

    /**
     * began holds the step's start tick, or -1 when idle; from and to matter only while a step
     * runs; a tick of Long.MIN_VALUE forces the first update to run.
     */
    private static final class Feet {
        long tick = Long.MIN_VALUE;
        Vec3[] planted = new Vec3[4];
        Vec3[] from = new Vec3[4];
        Vec3[] to = new Vec3[4];
        long[] began = { -1, -1, -1, -1 };
    }
}
