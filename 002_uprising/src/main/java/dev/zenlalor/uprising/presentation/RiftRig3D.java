/*
 * Computes the rift's pose as three Euler angles per joint and turns them into world matrices.
 * pose layers idle sway driven by worldT, a fixed rest spread and one stage block driven by age
 * and gestureAge into an array laid out as joint * 3 + axis. matrices then chains those angles
 * through PARENT, using pivots from pivot(). The curve helpers shape the timing, and settle is
 * also used by RiftPerformance.rise.
 */
package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;

/// The rift as an eighteen-joint forward-kinematics rig: each joint rotates about its pivot and
/// is composed onto its parent's world matrix.
public final class RiftRig3D {
    public static final int JOINTS = 18; // 0 hub, 1 head, 2..17 four arms of four joints each

    /// Parent joint per joint, and pivot positions in source-image pixels (converted by pivot()).
    private static final int[] PARENT = {-1, 0, 0, 2, 3, 4, 0, 6, 7, 8, 0, 10, 11, 12, 0, 14, 15, 16};
    private static final float[][] PIX = {{540,285},{517,178},{500,187},{390,205},{290,157},{235,220},
            {540,183},{640,110},{727,133},{748,182},{500,205},{428,267},{440,341},{478,378},{552,208},{610,255},{715,290},{733,330}};
    public static final double REST_YAW = 20.0;
    public static final double REST_PITCH = 14.0;

    public static float[] pivot(int i) {
        // Converts pixels to model units at 60 per 1024 pixels, centred on x = 540 and with image
        // y flipped upward. Joint 0 at (540, 285) becomes (0, about 14.70, 0), and joint 5 gets x
        // = -305 × 60 / 1024 ≈ -17.87.
        return new float[]{(PIX[i][0] - 540f) * 60f / 1024f, (0.44f - PIX[i][1] / 1024f) * 60f + 5f, 0f};
    }

    private static float ease(double p) { return (float) ColossusMotion.smooth(p); }
    private static float rad(double deg) { return (float) (deg * Math.PI / 180.0); }

    /// Convenience overload: default wind-up of 64 ticks, no slot, neutral approach.
    public static float[] pose(int stage, float age, int gesture, float gestureAge, double worldT) {
        return pose(stage, age, gesture, gestureAge, worldT, 64, -1, 0, 0);
    }

    private static double clamp(double x) { return Math.max(0, Math.min(1, x)); }
    /**
     * Zero for x <= 0 and peaks at exactly 1 when x = k; for example impulse(9, 9) = 1 and
     * impulse(18, 9) = 2/e ≈ 0.74.
     */
    private static double impulse(double x, double k) { return x <= 0 ? 0 : x / k * Math.exp(1 - x / k); }
    /**
     * A sine of the given period whose amplitude falls by a factor of e every fall ticks; zero for
     * x <= 0.
     */
    private static double ring(double x, double fall, double period) { return x <= 0 ? 0
            : Math.exp(-x / fall) * Math.sin(2 * Math.PI * x / period); }

    /// Eases from 0 to 1, overshoots by up to 8.5% and returns to exactly 1 from x = 1.6 on.
    public static double settle(double x) {
        if (x <= 0) return 0;
        if (x >= 1.6) return 1;
        double rise = ColossusMotion.smooth(Math.min(1, x / 0.62));
        // The squared rebound peaks at x = 1.11, where (x - 0.62) / 0.98 = 0.5, and is 0 again at
        // x = 1.6, where it meets the early return.
        double rebound = x <= 0.62 ? 0 : Math.sin(Math.PI * (x - 0.62) / 0.98);
        return rise + 0.085 * rebound * rebound;
    }

    /// Attack phrase: winds up to 1 at `latency`, then falls to -0.6 over the following 36 ticks.
    public static double phrase(double age, double latency) {
        if (age <= 0) return 0;
        if (age <= latency) {
            double progress = age / latency;
            // The subtracted term is an anticipation dip in the first third of the wind-up; at
            // progress 1/6 it removes 0.12 × 5/6 = 0.1. After latency + 36, relief stays clamped
            // at 1, so the phrase holds at -0.6.
            return Math.pow(ColossusMotion.smooth(progress), 1.25)
                    - 0.12 * Math.sin(Math.PI * Math.min(1, progress * 3)) * (1 - progress);
        }
        double relief = clamp((age - latency) / 36);
        return 1 - 1.6 * relief * relief;
    }

    public static double follow(double age) { return -0.6 * (1 - ColossusMotion.smooth(age / 26)); }
    public static double jolt(double age) { return impulse(age, 4.5) + 0.42 * ring(age, 16, 23); }
    public static double flinch(double age) { return impulse(age, 3.5); }
    public static double sag(double age) {
        return ColossusMotion.smooth(age / 14) * (1 - ColossusMotion.smooth((age - 34) / 66));
    }

    /// Asymmetric breathing wave.
    private static double breath(double age, double period) {
        double cycle = 2 * Math.PI * age / period;
        // The inner 0.38 × sin term advances the phase early in each period, so the crest comes
        // before a quarter period and the fall is slower. The result stays within -1 to 1.
        return Math.sin(cycle + 0.38 * Math.sin(cycle));
    }

    /// Full pose: per-joint XYZ angles in radians. `wind` is the attack wind-up length, `slot`
    /// picks the leading arm pair (negative: chosen by gesture), `fwd`/`lat` bias the lean
    /// towards the approach direction.
    public static float[] pose(int stage, float age, int gesture, float gestureAge, double worldT, int wind, int slot, double fwd, double lat) {
        float[] local = new float[JOINTS * 3];
        // Idle motion runs on worldT rather than stage age, so it carries on across stage changes.
        // Stage 2 slows the breath period from 96 to 150.
        double t = worldT / 20;
        double cycle = worldT;
        double briefed = stage == 2 ? 150 : 96;
        double b = breath(worldT, briefed);
        double drift = Math.sin(t * 0.13) * 1.0 + Math.sin(t * 0.051 + 1.3) * 0.7;
        // Idle sway of hub and head.
        local[0] = rad(Math.sin(t * 0.72) * 1.0 + Math.sin(t * 0.29 + 0.6) * 0.6 - b * 1.5);
        local[1] = rad(Math.sin(t * 0.31) * 1.6 + Math.sin(t * 0.113) * 1.1);
        local[2] = rad(Math.sin(t * 0.47) * 1.1 + drift * 1.8);
        local[3] = rad(Math.sin(t * 0.81 + 0.4) * 2.2 + breath(worldT - 8, briefed) * 1.1);
        local[4] = rad(Math.sin(t * 0.37) * 9 + Math.sin(t * 0.137 + 2) * 4);
        local[5] = rad(Math.sin(t * 0.53 + 1) * 4 - drift * 1.2);
        for (int frond = 0; frond < 4; ++frond) {
            int first = 2 + frond * 4;
            double side = frond % 2 == 0 ? 1 : -1;
            for (int joint = 0; joint < 4; ++joint) {
                int d = (first + joint) * 3;
                // Outer joints follow the breath with a growing delay.
                double lag = cycle - 6 - joint * 5;
                // Joint 0 breathes 6 ticks behind the hub and each further joint 5 ticks more, so
                // the tip lags by 21 ticks.
                double lagBreath = breath(lag, briefed);
                local[d]     = rad(Math.sin(t * (0.71 + joint * 0.13) - joint * 0.65 + frond * 1.7) * (2.6 + joint * 1.1)
                        + Math.sin(t * 0.23 - joint * 0.4 + frond) * (1 + joint * 0.6));
                local[d + 1] = rad(Math.sin(t * 0.48 - joint * 0.8 + frond) * (3.5 + joint * 1.6)
                        + Math.sin(t * 0.171 - joint * 0.5 + frond * 2) * 1.2);
                local[d + 2] = rad(side * (Math.sin(t * 0.66 - joint * 0.45 + frond * 1.2) * (3.4 + joint * 1.6)
                        + (1.5 + joint * 0.7) * lagBreath));
            }
        }
        // Rest spread: the upper arm pair and the lower arm pair get different base offsets.
        for (int frond = 0; frond < 4; ++frond) {
            double side = frond % 2 == 0 ? 1 : -1;
            // Arms 0 and 1 (joints 2 to 9) form the first pair. Each joint's offset rides on its
            // parent's rotation, so a first-pair arm bends about 20 + 3 × 8.4 = 45.2 degrees about
            // Y from base to tip.
            boolean right = frond < 2;
            for (int joint = 0; joint < 4; ++joint) {
                int d = 2 + frond * 4 + joint;
                if (right) {
                    local[d * 3 + 1] += rad(side * (joint == 0 ? 20 : 8.4));
                    local[d * 3] += rad(joint == 0 ? -4 : 3);
                } else {
                    local[d * 3] += rad(joint == 0 ? 14 : 5.32);
                    local[d * 3 + 1] += rad(side * (joint == 0 ? -6 : 4));
                }
            }
        }
        if (stage == 0) {
            // Unfolding from a folded crouch, with three pulls and arms opening one after another.
            double open = settle((age - 150) / 330.0);
            double blink = impulse(age - 140, 9) + impulse(age - 300, 9) + impulse(age - 470, 10) * 1.2;
            local[0] += rad(20 * (1 - open) + blink * 5);
            local[3] += rad(18 * (1 - settle((age - 420) / 150.0)) - blink * 7);
            local[5] += rad(Math.sin(age * 0.09) * 5 * (1 - open));
            for (int l = 0; l < 4; ++l) {
                int first = 2 + l * 4;
                double side = l % 2 == 0 ? 1 : -1;
                // Each arm starts 32 ticks after the previous one and settles over a span 20 ticks
                // shorter, and kick delays each joint by another 12. Arm 3's tip starts at 150 +
                // 96 + 36 = 282 and settles at 282 + 1.6 × 240 = 666.
                double wake = settle((age - 150 - l * 32) / (300.0 - l * 20));
                double hinge = 1 - wake;
                for (int j = 0; j < 4; ++j) {
                    double kick = 1 - settle((age - 150 - l * 32 - j * 12) / (300.0 - l * 20));
                    local[(first + j) * 3] += rad((l < 2 ? -16 : 18) * kick + blink * (4 + j * 2));
                    local[(first + j) * 3 + 1] += rad(side * 20 * hinge);
                    local[(first + j) * 3 + 2] += rad(side * (j == 0 ? 34 : -18) * kick);
                }
            }
            // The snap fires only from stage age 560. Joint j's impulse is delayed by 2.5 × j
            // ticks and peaks 9 ticks after that, so the motion travels outward.
            if (gesture == 2 && age >= 560) {
                // Sharp snap of all arms, rippling outwards along each arm.
                double snap = gestureAge;
                for (int l = 0; l < 4; ++l) {
                    int first = 2 + l * 4;
                    double side = l % 2 == 0 ? 1 : -1;
                    for (int j = 0; j < 4; ++j) {
                        double lash = impulse(snap - j * 2.5, 9) + 0.3 * ring(snap - j * 2.5, 22, 30);
                        local[(first + j) * 3] += rad(lash * (10 + j * 3));
                        local[(first + j) * 3 + 2] += rad(side * lash * (6 + j * 2));
                    }
                }
                local[0] += rad(7 * impulse(snap - 2, 10));
                local[3] += rad(-6 * impulse(snap, 8) + 3 * ring(snap, 20, 28));
            }
        }
        if (stage == 1) {
            double act = gestureAge;
            boolean invoke = gesture == 1 || gesture == 2;
            boolean slap = gesture == 4;
            // Which arm pair leads: by slot parity, otherwise by gesture.
            int lead = slot >= 0 ? slot % 2 : (gesture == 1 ? 0 : 1);
            for (int l = 0; l < 4; ++l) {
                int first = 2 + l * 4;
                double side = l % 2 == 0 ? 1 : -1;
                boolean leading = l % 2 == lead;
                double unison = leading ? 1.0 : 0.45;
                for (int j = 0; j < 4; ++j) {
                    double limb = j * 2.6;
                    // Gestures 1 and 2 follow phrase with the wind-up length, gesture 4 follows
                    // follow plus jolt, and gesture 3 follows flinch and sag. Each joint outward
                    // is delayed 2.6 ticks more, and reach scales joint 3 by 1.66.
                    double rise = invoke ? phrase(act - limb, wind) : (slap ? follow(act - limb) : 0);
                    double beat = slap ? jolt(act - limb) : 0;
                    double flinched = gesture == 3 ? flinch(act - limb) : 0;
                    double collapse = gesture == 3 ? sag(act - limb) : 0;
                    double reach = 1 + j * 0.22; // outer joints move further
                    local[(first + j) * 3] += rad(((-18 + j * 5) * rise * unison
                            + (9 - j * 2) * beat * 1.25
                            - (6 + j * 3) * flinched) * reach);
                    local[(first + j) * 3 + 1] += rad(side * rise * (10 + j * 4) * unison * reach);
                    local[(first + j) * 3 + 2] += rad(side * ((j == 0 ? -22 : 12) * rise * unison + 8 * beat
                            + 9 * collapse + 14 * flinched * (j == 0 ? 1 : -0.5)
                            + Math.sin(act * 1.3 + j) * 1.2 * collapse) * reach);
                }
            }
            // Hub and head follow the same phrase, the head slightly delayed.
            double rise = invoke ? phrase(act, wind) : (slap ? follow(act) : 0);
            double beat = slap ? jolt(act) : 0;
            double flinched = gesture == 3 ? flinch(act) : 0;
            double collapse = gesture == 3 ? sag(act) : 0;
            // crest is the same curve 5 ticks later. It drives the head, turning it toward the
            // leading pair by up to 20 degrees.
            double crest = invoke ? phrase(act - 5, wind) : (slap ? follow(act - 5) : 0);
            local[0] += rad(-10 * rise + 13 * beat + 11 * collapse + 8 * flinched);
            local[3] += rad(5 * crest - 11 * jolt(act - 3) * (slap ? 1 : 0)
                    + 18 * collapse - 12 * flinched + Math.sin(act * 1.1) * 1.5 * collapse);
            local[4] += rad((lead == 0 ? -1 : 1) * crest * 20);
            // Lean towards the approach direction while attacking or recovering from a hit.
            double approach = invoke ? Math.max(0, phrase(act, wind))
                    : slap ? Math.max(0, 1 - ColossusMotion.smooth(act / 40)) * 0.4 : 0;
            // approach is the positive part of the attack phrase, or for a slap up to 0.4, fading
            // over about 40 ticks. The short overload passes fwd and lat as 0, so it never leans.
            local[1] += rad(lat * 14 * approach);
            local[2] += rad(-lat * 5 * approach);
            local[0] += rad(fwd * 4 * approach);
            local[5] += rad(3 * beat * (lead == 0 ? 1 : -1));
        }
        if (stage == 2) {
            // Collapse with an early decaying shake.
            double wince = ring(age - 165, 22, 34);
            // shiver falls by a factor of e every 38 ticks and is cut off at age 110, where
            // exp(-110/38) ≈ 0.055 is still left, so the shake ends with a small step.
            double shiver = Math.exp(-age / 38.0) * (age < 110 ? 1 : 0);
            // Uses the same weights and start ages as stage 2 of RiftPerformance.rise, so hub and
            // head sag in time with the sinking figure.
            double wane = 0.58 * settle((age - 6) / 70.0) + 0.42 * settle((age - 92) / 80.0);
            local[0]  += rad(13 * wane + Math.sin(age * 0.93) * 5 * shiver);
            local[2]  += rad(Math.sin(age * 1.21 + 1) * 4 * shiver);
            local[3]  += rad(27 * wane + 7 * Math.sin(age * 1.37) * shiver + 5 * wince);
            // Multiplying shrinks the idle head Y sway to 35% instead of adding to it.
            local[4]  *= 0.35f;
            local[5]  += rad(-9 * wane);
            for (int l = 0; l < 4; ++l) {
                int first = 2 + l * 4;
                double side = l % 2 == 0 ? 1 : -1;
                for (int j = 0; j < 4; ++j) {
                    double turn = 0.58 * settle((age - 6 - j * 4) / 70.0) + 0.42 * settle((age - 92 - j * 5) / 80.0);
                    local[(first + j) * 3] += rad(8 * turn + Math.sin(age * (1.1 + j * 0.2) + l) * 4 * shiver);
                    local[(first + j) * 3 + 1] += rad(side * 9 * turn);
                    local[(first + j) * 3 + 2] += rad(side * (l < 2 ? 20 : -11) * turn);
                }
            }
            // Alternating reaching cycle of the arm pairs, 100 ticks per cycle.
            if (age >= 200 && age < 520) {
                // searched is the position within the current 100-tick cycle. Odd arms are shifted
                // by half a cycle, so one pair lifts while the other presses down. blend fades in
                // over 25 ticks from age 200 and out from age 480.
                double searched = (age - 200) % 100 / 100.0;
                double blend = ColossusMotion.smooth((age - 200) / 25) * (1 - ColossusMotion.smooth((age - 480) / 40));
                for (int l = 0; l < 4; ++l) {
                    int first = 2 + l * 4;
                    double side = l % 2 == 0 ? 1 : -1;
                    double alt = l % 2 == 0 ? searched : (searched + 0.5) % 1;
                    double lift = Math.sin(2 * Math.PI * alt);
                    double down = Math.max(0, -lift);
                    for (int j = 0; j < 4; ++j) {
                        local[(first + j) * 3] += rad((-14 * Math.max(0, lift) + 10 * down) * (1 + j * 0.25) * blend);
                        local[(first + j) * 3 + 2] += rad(side * 6 * lift * blend);
                    }
                }
                double rakeI = impulse((age - 200) % 100, 14);
                local[0] += rad(5 * rakeI * blend);
                local[3] -= rad(4 * rakeI * blend);
            }
            if (age >= 500 && age < 560) {
                // g peaks at age 525 and is 0 from 550 to 560.
                double g = Math.sin(clamp((age - 500) / 50.0) * Math.PI);
                local[0] -= rad(6 * g);
                local[3] -= rad(12 * g);
            }
            // Speaking nods every 80 ticks; every seventh line also twitches two arm tips.
            if (age >= 600 && age < 1560) {
                double at = (age - 600) % 80;
                int index = (int) ((age - 600) / 80);
                double flame = impulse(at, 10) - 0.35 * impulse(at - 26, 12);
                local[3] += rad(-4.5 * flame + Math.sin(at / 80 * Math.PI) * 1.2);
                local[0] += rad(-1.5 * flame);
                if (index % 7 == 3) {
                    double sigil = ring(at - 40, 10, 9);
                    local[2] += rad(sigil * 3);
                    for (int l = 0; l < 4; l += 2) local[(2 + l * 4 + 3) * 3] += rad(sigil * 9);
                }
            }
            if (age >= 1660) {
                // From age 1660, where RitualSceneMath.fog also starts fading, the head drops and
                // every arm curls, the outer joints more.
                double limp = ColossusMotion.smooth((age - 1660) / 100.0);
                local[3] -= rad(30 * limp);
                local[0] -= rad(10 * limp);
                for (int l = 0; l < 4; ++l) {
                    int first = 2 + l * 4;
                    double side = l % 2 == 0 ? 1 : -1;
                    for (int j = 0; j < 4; ++j) {
                        local[(first + j) * 3]     += rad(-(14 + j * 6) * limp);
                        local[(first + j) * 3 + 2] += rad(side * -(10 + j * 4) * limp);
                    }
                }
            }
        }
        return local;
    }

    public static Matrix4f[] matrices(float[] local) {
        // Pivots are in rest-pose model space, so each joint rotates about its pivot there, and
        // multiplying by the parent's world matrix carries that pivot along. Each result maps
        // rest-pose points to posed points. Because parents have smaller indices,
        // world[PARENT[joint]] is filled before it is read.
        Matrix4f[] world = new Matrix4f[JOINTS];
        for (int joint = 0; joint < JOINTS; ++joint) {
            float[] p = pivot(joint);
            Matrix4f chain = new Matrix4f().translate(p[0], p[1], p[2])
                    .rotateXYZ(local[joint * 3], local[joint * 3 + 1], local[joint * 3 + 2])
                    .translate(-p[0], -p[1], -p[2]);
            world[joint] = PARENT[joint] < 0 ? chain : new Matrix4f(world[PARENT[joint]]).mul(chain);
        }
        return world;
    }
}
