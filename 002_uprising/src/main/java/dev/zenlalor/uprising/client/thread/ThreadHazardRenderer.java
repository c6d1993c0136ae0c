/*
 * Draws the boss fight's floor hazards in world space after translucent blocks, reading the boss,
 * state and attack plan from ThreadClient each frame. render draws only in phases 1 to 3, offsets
 * the pose by the camera position, may draw a phase-three seal marker, and then draws each visible
 * hazard only when the plan's serial matches the state's. draw picks colour, alpha and height for
 * one hazard and dispatches on its shape to helpers that all end in quad and vertex writes into
 * one buffer of a single render type. Both exit paths after setup repeat the same closing pair of
 * calls on the buffers and the stack, so any new early return must keep that pairing.
 */
package dev.zenlalor.uprising.client.thread;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.client.WorldGodRenderer;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.god.thread.ThreadGeometry;
import dev.zenlalor.uprising.god.thread.ThreadHazard;
import dev.zenlalor.uprising.network.ThreadPlanPacket;
import dev.zenlalor.uprising.network.ThreadStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class ThreadHazardRenderer {
    /**
     * Base height of the hazard layer; draw adds small per-hazard and per-part offsets above it so
     * that overlapping shapes sit at distinct heights.
     */
    private static final float FLOOR = 65.035F;
    /**
     * Segment count for a full 360-degree circle; arcs get a proportional share of at least two,
     * so a 90-degree arc uses 16.
     */
    private static final int SEGMENTS = 64;

    private ThreadHazardRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Only this stage draws; events for every other stage return at once.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        WorldGodEntity boss = ThreadClient.boss();
        ThreadStatePacket state = ThreadClient.state();
        ThreadPlanPacket plan = ThreadClient.plan();
        // Without a boss or state, or outside phases 1 to 3, nothing is drawn; plan may still be
        // null past this check.
        if (boss == null || state == null || boss.phase() < 1 || boss.phase() > 3) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        PoseStack stack = e.getPoseStack();
        Vec3 camera = e.getCamera().m_90583_();
        stack.m_85836_();
        // Vertices are given in world coordinates, so the stack is shifted by the negated camera
        // position to place them relative to the view.
        stack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        RenderType type = RenderType.m_110473_(WorldGodRenderer.WHITE);
        VertexConsumer out = buffers.m_6299_(type);
        PoseStack.Pose pose = stack.m_85850_();
        // The seal marker draws only while the boss is not exposed and does not depend on the
        // plan; it sits 19 units from the fixed point (0, -188) at seal times 90 degrees, so seal
        // 2 gives 180 degrees.
        if (boss.phase() == 3 && boss.exposed() == 0) {
            ThreadGeometry.Point center = new ThreadGeometry.Point(0, -188).add(ThreadGeometry.radial(19, boss.seal() * 90));
            ring(out, pose, center, 4.10, 0.11, 0, 360, 0xd8c7a4, 0.78F, 65.053F);
            ring(out, pose, center, 3.65, 0.035, 0, 360, 0xd8c7a4, 0.50F, 65.055F);
            for (int i = 0; i < 4; i++) {
                ThreadGeometry.Point a = center.add(ThreadGeometry.radial(3.00, i * 90)), b = center.add(ThreadGeometry.radial(4.75, i * 90));
                line(out, pose, a, b, 0.045, 0xe8d4a5, 0.80F, 65.055F);
            }
        }
        // A missing plan, or one whose serial differs from the state's, skips the hazards, but a
        // seal marker already written still passes through the same closing calls.
        if (plan == null || plan.serial() != state.serial()) {
            buffers.m_109912_(type);
            stack.m_85849_();
            return;
        }
        // The hazard clock includes the partial tick, so hazards move smoothly between ticks.
        double tick = ThreadClient.attackTime(e.getPartialTick());
        for (ThreadHazard h : plan.hazards()) {
            if (h.visible(tick)) {
                draw(out, pose, h, tick);
            }
        }
        buffers.m_109912_(type);
        stack.m_85849_();
    }

    /**
     * A hazard is live while dangerous; before that, anticipation raises its alpha, and after
     * expiry all its parts fade out over 8 ticks.
     */
    private static void draw(VertexConsumer out, PoseStack.Pose pose, ThreadHazard h, double tick) {
        boolean live = h.dangerous(tick);
        double prep = h.anticipation(tick);
        // Fade after expiry: 4 ticks past it gives 1 - 4/8 = 0.5, and 8 or more ticks give 0.
        float decay = tick >= h.expiry()
                ? (float) Math.max(0, 1 - (tick - h.expiry()) / 8)
                : 1;
        boolean high;
        // If reading the config throws IllegalStateException, high contrast falls back to off.
        try {
            high = RiftClientConfig.THREAD_HIGH_CONTRAST.get();
        } catch (IllegalStateException missing) {
            high = false;
        }
        // Live hazards are pale when parryable and red otherwise; pending ones check counter, then
        // jumpable, then high contrast, then parryable, in that order.
        int color = live
                ? h.parryable() ? 0xfff0c2 : 0xe64b58
                : h.counter() ? 0xf0d29b
                : h.jumpable() ? 0xdad0b4
                : high ? 0xf4ebde : h.parryable() ? 0xe4b774 : 0xcc8d75;
        // Live hazards use 0.84; pending ones ramp from 0.25, so prep 0.5 gives 0.25 + 0.26 =
        // 0.51, and the expiry fade then multiplies the result.
        float alpha = (float) ((live ? 0.84 : 0.25 + prep * 0.52) * decay);
        // Filled areas and outlines extend this far beyond the hazard's own radius or width.
        double inset = 0.28;
        // Each id raises the layer by id mod 5 times 0.003, so id 7 sits 0.006 above FLOOR and
        // neighbouring ids draw at different heights.
        float y = FLOOR + h.id() % 5 * 0.003F;
        switch (h.shape()) {
            case DISC -> {
                disc(out, pose, h.center(), h.radius() + inset, color, alpha * 0.14F, y);
                ring(out, pose, h.center(), h.radius() + inset, live ? 0.16 : 0.095, 0, 360, color, alpha, y + 0.007F);
                if (!live) {
                    // A pending disc gets an inner ring that shrinks from the full outline toward
                    // the centre as prep rises to 1.
                    ring(out, pose, h.center(), (h.radius() + inset) * (1 - prep), 0.035,
                            0, 360, color, alpha * 0.70F, y + 0.008F);
                }
            }
            case RING -> {
                ring(out, pose, h.center(), h.radius(), h.width() + inset, 0, 360, color, alpha * 0.17F, y);
                ring(out, pose, h.center(), h.radius() + h.width() + inset, 0.065, 0, 360, color, alpha, y + 0.007F);
                // The inner edge is clamped at zero for a band that is wider than its radius.
                ring(out, pose, h.center(), Math.max(0, h.radius() - h.width() - inset), 0.065, 0, 360, color, alpha, y + 0.007F);
            }
            case WAVE -> {
                // The wave grows outward by sweep times progress, so radius 2, sweep 10 and
                // progress 0.3 give 5.
                double radius = h.radius() + h.sweep() * h.progress(tick);
                ring(out, pose, h.center(), radius, h.width() + inset, 0, 360, color, alpha * 0.32F, y);
                ring(out, pose, h.center(), radius - h.width() - inset, 0.060, 0, 360, color, alpha, y + 0.008F);
                ring(out, pose, h.center(), radius + h.width() + inset, 0.060, 0, 360, color, alpha, y + 0.008F);
                if (!live) {
                    // While pending, a faint ring at constant alpha marks radius plus sweep, the
                    // radius the wave reaches at progress 1.
                    ring(out, pose, h.center(), h.radius() + h.sweep(), 0.035, 0, 360, color, 0.13F, y);
                }
            }
            case LINE -> {
                markedLine(out, pose, h.center(), h.end(), h.width() + inset, color, alpha, y);
                // Lines with tone 1 add a vertical beam, and only while live.
                if (live && h.tone() == 1) {
                    beam(out, pose, h.center(), h.end(), color, alpha * 0.34F);
                }
            }
            case CROSS -> {
                // Two lines cross at the centre, at angle and at angle plus 90, each reaching
                // radius on both sides.
                markedLine(out, pose, h.center().add(ThreadGeometry.radial(h.radius(), h.angle())),
                        h.center().add(ThreadGeometry.radial(h.radius(), h.angle() + 180)), h.width() + inset, color, alpha, y);
                markedLine(out, pose, h.center().add(ThreadGeometry.radial(h.radius(), h.angle() + 90)),
                        h.center().add(ThreadGeometry.radial(h.radius(), h.angle() + 270)), h.width() + inset, color, alpha, y + 0.002F);
            }
            case SECTOR -> {
                sector(out, pose, h.center(), h.radius() + inset, h.angle() - h.sweep() / 2, h.sweep(), color, alpha * 0.17F, y);
                ring(out, pose, h.center(), h.radius() + inset, 0.085, h.angle() - h.sweep() / 2, h.sweep(), color, alpha, y + 0.008F);
                // The wedge's two straight edges run from the centre to angle minus half the sweep
                // and to angle plus half the sweep.
                for (int side : new int[]{-1, 1}) {
                    line(
                            out,
                            pose,
                            h.center(),
                            h.center().add(ThreadGeometry.radial(
                                    h.radius() + inset,
                                    h.angle() + side * h.sweep() / 2
                            )),
                            0.065,
                            color,
                            alpha,
                            y
                    );
                }
            }
            case SWEEP -> {
                // currentAngle places the moving arm from angle, sweep and progress; while
                // pending, the whole swept area is shaded faintly underneath.
                double current = ThreadGeometry.currentAngle(h.angle(), h.sweep(), h.progress(tick));
                if (!live) {
                    sector(out, pose, h.center(), h.radius(), h.angle(), h.sweep(), color, 0.035F, y);
                }
                ThreadGeometry.Point tip = h.center().add(ThreadGeometry.radial(h.radius(), current));
                markedLine(out, pose, h.center(), tip, h.width() + inset, color, alpha, y + 0.008F);
            }
            default -> {
            }
        }
    }

    /**
     * Draws a capsule: a faint band of half-width half, two outline strips offset by the normal,
     * and half-disc caps at both ends.
     */
    private static void markedLine(
            VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point a,
            ThreadGeometry.Point b, double half, int c, float alpha, float y
    ) {
        line(out, p, a, b, half, c, alpha * 0.17F, y);
        // Length is floored at 0.001 so that equal endpoints do not divide by zero; the normal is
        // the direction turned 90 degrees in the x-z plane and scaled to half.
        double length = Math.max(0.001, a.distance(b));
        ThreadGeometry.Point normal = new ThreadGeometry.Point(
                -(b.z() - a.z()) / length * half,
                (b.x() - a.x()) / length * half
        );
        line(out, p, a.add(normal), b.add(normal), 0.065, c, alpha, y + 0.005F);
        line(out, p, a.add(normal.scale(-1)), b.add(normal.scale(-1)), 0.065, c, alpha, y + 0.005F);
        double heading = Math.toDegrees(Math.atan2(b.z() - a.z(), b.x() - a.x()));
        // Each cap spans 180 degrees, starting 90 degrees to either side of the line's heading,
        // one at each end.
        sector(out, p, a, half, heading + 90, 180, c, alpha * 0.17F, y);
        sector(out, p, b, half, heading - 90, 180, c, alpha * 0.17F, y);
        ring(out, p, a, half, 0.065, heading + 90, 180, c, alpha, y + 0.005F);
        ring(out, p, b, half, 0.065, heading - 90, 180, c, alpha, y + 0.005F);
    }

    private static void disc(VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point c, double radius, int rgb, float alpha, float y) {
        sector(out, p, c, radius, 0, 360, rgb, alpha, y);
    }

    private static void sector(
            VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point c,
            double radius, double start, double span, int rgb, float alpha, float y
    ) {
        // A 180-degree span gives 32 segments; a 5-degree span would give 0 and is raised to 2.
        int count = Math.max(2, (int) (SEGMENTS * Math.abs(span) / 360));
        for (int i = 0; i < count; i++) {
            ThreadGeometry.Point a = c.add(ThreadGeometry.radial(radius, start + span * i / count));
            ThreadGeometry.Point b = c.add(ThreadGeometry.radial(radius, start + span * (i + 1) / count));
            // The last two corners coincide, so each quad is a triangle from the centre to one arc
            // segment.
            quad(out, p, c, b, a, a, y, rgb, alpha);
        }
    }

    /**
     * wd is applied on both sides, so the band is 2 * wd wide: radius 3 and wd 0.5 span 2.5 to
     * 3.5, with the inner edge clamped at 0.
     */
    private static void ring(
            VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point c,
            double radius, double wd, double start, double span, int rgb, float alpha, float y
    ) {
        // A negative radius draws nothing; WAVE can pass one when its inner edge falls below zero.
        if (radius < 0) {
            return;
        }
        int count = Math.max(2, (int) (SEGMENTS * Math.abs(span) / 360));
        for (int i = 0; i < count; i++) {
            double a0 = start + span * i / count, a1 = start + span * (i + 1) / count;
            quad(
                    out,
                    p,
                    c.add(ThreadGeometry.radial(Math.max(0, radius - wd), a0)),
                    c.add(ThreadGeometry.radial(Math.max(0, radius - wd), a1)),
                    c.add(ThreadGeometry.radial(radius + wd, a1)),
                    c.add(ThreadGeometry.radial(radius + wd, a0)),
                    y,
                    rgb,
                    alpha
            );
        }
    }

    /**
     * A straight strip of total width 2 * half, built from the same floored normal as markedLine.
     */
    private static void line(
            VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point a,
            ThreadGeometry.Point b, double half, int rgb, float alpha, float y
    ) {
        double length = Math.max(0.001, a.distance(b));
        ThreadGeometry.Point normal = new ThreadGeometry.Point(
                -(b.z() - a.z()) / length * half,
                (b.x() - a.x()) / length * half
        );
        quad(out, p, a.add(normal), b.add(normal), b.add(normal.scale(-1)), a.add(normal.scale(-1)), y, rgb, alpha);
    }

    /**
     * A vertical quad from height 65.3 to 68 that stands on the segment a to b, independent of
     * FLOOR.
     */
    private static void beam(VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point a, ThreadGeometry.Point b, int rgb, float alpha) {
        vertex(out, p, a, 65.3F, rgb, alpha);
        vertex(out, p, a, 68, rgb, alpha);
        vertex(out, p, b, 68, rgb, alpha);
        vertex(out, p, b, 65.3F, rgb, alpha);
    }

    private static void quad(
            VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point a,
            ThreadGeometry.Point b, ThreadGeometry.Point c, ThreadGeometry.Point d,
            float y, int rgb, float alpha
    ) {
        vertex(out, p, a, y, rgb, alpha);
        vertex(out, p, b, y, rgb, alpha);
        vertex(out, p, c, y, rgb, alpha);
        vertex(out, p, d, y, rgb, alpha);
    }

    /**
     * Colour is split from 0xRRGGBB, and alpha is capped at 1 before scaling, so 1.2 still gives
     * 255; every vertex uses texture coordinate (0.5, 0.5) and normal (0, 1, 0).
     */
    private static void vertex(VertexConsumer out, PoseStack.Pose p, ThreadGeometry.Point point, float y, int rgb, float alpha) {
        out.m_252986_(p.m_252922_(), (float) point.x(), y, (float) point.z())
                .m_6122_(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, (int) (Math.min(1, alpha) * 255))
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(p.m_252943_(), 0, 1, 0)
                .m_5752_();
    }
}
