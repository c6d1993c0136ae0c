/*
 * Animates two legs from the creature's z movement. update() adds up distance travelled toward
 * negative z in phase 2. swing() and drop() turn that into a sway and a dip. plant() reads the
 * latest phase and travel to move each foot through alternating 10-unit strides before
 * WorldGodRig.contact pins it.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.god.WorldGodEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ThreadGait {
    private final double[] planted = new double[2];
    private final double[] start = new double[2];
    private final double[] end = new double[2];
    private final boolean[] swinging = new boolean[2];
    private double previousZ = Double.NaN;
    private double travel;
    private float moving;
    private int phase = -1;

    void update(WorldGodEntity e) {
        double z = e.m_20189_();
        // Re-plants both feet at rest on the first call, on a phase change, or after a z jump of
        // more than 8.
        if (phase != e.phase() || !Double.isFinite(previousZ) || Math.abs(z - previousZ) > 8) {
            phase = e.phase();
            travel = 0;
            for (int side = 0; side < 2; side++) {
                planted[side] = z - WorldGodRig.restTip(4, side).z;
                swinging[side] = false;
            }
            previousZ = z;
        }
        double speed = phase == 2 ? Math.max(0, Math.min(0.8, previousZ - z)) : 0;
        // Eases toward 1 or 0 by 30 percent per update, so the sway fades in and out.
        moving += ((speed > 0.003 ? 1 : 0) - moving) * 0.3f;
        travel += speed;
        previousZ = z;
    }

    float swing() {
        return (float)Math.sin((travel / 10.0) * Math.PI * 2) * 0.22f * moving;
    }

    float drop() {
        return -(float)Math.abs(Math.sin((travel / 10.0) * Math.PI * 2)) * 0.22f * moving;
    }

    void plant(WorldGodEntity e, Matrix4f[] world) {
        for (int side = 0; side < 2; side++) {
            Vector3f tip = WorldGodRig.restTip(4, side);
            if (phase == 2) {
                // The two sides are half a stride apart, and each foot swings during the last 38
                // percent of its cycle. For example, travel 13 puts side 1 at cycle 0.8, t ≈ 0.47
                // and eased ≈ 0.46.
                double cycle = (travel / 10.0 + side * 0.5) % 1.0;
                if (cycle >= 0.62) {
                    if (!swinging[side]) {
                        start[side] = planted[side];
                        // The target lies the rest of the cycle's distance ahead, plus 2.6.
                        end[side] = e.m_20189_() - (1.0 - cycle) * 10.0 - 2.6;
                        swinging[side] = true;
                    }
                    double t = (cycle - 0.62) / 0.38;
                    double eased = t * t * (3 - 2 * t);
                    planted[side] = start[side] + (end[side] - start[side]) * eased;
                    tip.y += (float)Math.sin(Math.PI * t) * 2.7f;
                } else if (swinging[side]) {
                    // Snapping to end leaves the foot exactly where the swing aimed.
                    planted[side] = end[side];
                    swinging[side] = false;
                }
                tip.z = (float)(e.m_20189_() - planted[side]);
            }
            WorldGodRig.contact(world, 4, side, tip, 1f, 16);
        }
    }
}
