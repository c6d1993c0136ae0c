package dev.zenlalor.uprising.presentation;

/**
 * Motion of one arm reaching out of a seam: the wrist path, the elbow, the
 * hand frame and the finger chains, all as functions of the arm's age in ticks.
 */
public final class SeamArmMotion {

    private SeamArmMotion() {}

    /** Ticks until the arm is fully withdrawn. */
    public static final int LIFE = 70;

    /** Shoulder position the arm grows from. */
    public static final ColossusMotion.P ROOT = new ColossusMotion.P(0.0, 0.0, -0.35);

    // ---- timing (ticks) -----------------------------------------------------

    /** End of the slow opening probe. */
    public static final int PROBE = 8;
    /** Fingers start closing. */
    public static final int REACH = 20;
    /** Start of the jolt while holding. */
    public static final int GRAB = 22;
    /** Start of the searching sweep. */
    public static final int SEARCH = 34;
    /** Start of the withdrawal. */
    public static final int RETRACT = 46;

    /** Upper arm and forearm lengths. */
    public static final double UPPER = 1.25;
    public static final double FORE = 1.2;
    /** Reach at the start of the probe. */
    public static final double REST = 0.45;

    // ---- fingers ---------------------------------------------------------------

    /** Sideways offset of each finger's base. */
    static final double[] SIDE = { -0.10, -0.034, 0.034, 0.096 };
    /** Length scale of each finger. */
    static final double[] LONG = { 0.95,   1.10,   1.02,  0.78  };
    /** Phalanx lengths, base to tip. */
    static final double[] PHAL = { 0.17, 0.120, 0.090 };
    /** Per-finger curl delay, in units of three ticks. */
    static final double[] LAG  = { 0.00, 0.13, 0.27, 0.45 };
    /** Per-finger curl offset. */
    static final double[] BIAS = { 0.08, -0.060, 0.12, 0.26 };

    /**
     * Clamps to 0..1. The easing and phase-blend weights below depend on it.
     */
    static double clamp(double v) { return Math.max(0.0, Math.min(1.0, v)); }
    static double smooth(double t) { return ColossusMotion.smooth(t); }
    static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    static double backOut(double k) {
        final double c1 = 1.70158, c3 = c1 + 1.0;
        k = clamp(k);
        // Overshooting ease. It is 0 at k = 0 and 1 at k = 1, and rises above 1 before it settles.
        return 1.0 + c3 * Math.pow(k - 1.0, 3) + c1 * Math.pow(k - 1.0, 2);
    }

    /** Eases from the previous phase into the next over three ticks centred
     * on {@code at}, so a hand-off stays continuous. */
    static double into(double a, double at) { return smooth((a - at + 1.5) / 3.0); }

    // ---- reach: how far past the seam the wrist is ------------------------------

    /** Distance from the root to the wrist over the life of the arm. */
    public static double reach(double age) {
        // Grows from REST (0.45) to 0.6. That is out's value at backOut = 0, so the hand-off at
        // PROBE has no jump.
        double probe  = 0.45 + 0.15 * smooth(age / PROBE);
        // Settles at 0.6 + 1.75 = 2.35. The cap trims the overshoot so the wrist goes at most 0.09
        // past that.
        double out    = Math.min(2.4400000000000004, 0.6 + 1.75 * backOut((age - PROBE) / 12.0));
        double jolt   = Math.sin(Math.PI * clamp((age - GRAB) / 6.0));
        double grab   = 2.30 - 0.25 * jolt + 0.015 * Math.sin(age * 2.7);
        double search = 2.15 + 0.05 * Math.sin((age - SEARCH) * 0.5);
        double back   = lerp(2.15, 0.05, smooth((age - RETRACT) / 24.0));
        // Each later blend takes over around its own phase start. Keep them in time order, or an
        // earlier phase will override a later one.
        double d = lerp(probe, out, into(age, PROBE));
        d = lerp(d, grab, into(age, REACH));
        d = lerp(d, search, into(age, SEARCH));
        d = lerp(d, back, into(age, RETRACT));
        // From LIFE on, the arm stays at 0.05, the fully withdrawn value that back ends on.
        return age >= LIFE ? 0.05 : d;
    }

    /** Reach normalised to 0..1 from its starting length. */
    public static float extension(float age) {
        // 1.99 is 2.44 - REST, so the capped peak reach maps to 1 and REST maps to 0.
        return (float) clamp((reach(age) - REST) / 1.9900000000000004);
    }

    // ---- grip ----------------------------------------------------------------

    /** Average finger curl, normalised to 0 (open) .. 1 (closed). */
    public static float grip(float age) {
        double c = 0.0;
        for (int f = 0; f < 4; f++) c += curl(age, f);
        // Curl runs from -0.12 (open) to about 1.23 (closed). Adding 0.12 and dividing by 1.35
        // maps that range to 0..1.
        return (float) clamp((c / 4.0 + 0.12) / 1.35);
    }

    /** Curl of one finger: fidgets while probing, opens, closes on the grab,
     * gropes while searching and hooks while withdrawing. */
    static double curl(double age, int f) {
        double probe = 0.5 + 0.45 * Math.sin(age * 0.9 + f * 1.3);
        double open = -0.12;
        // Each finger's close is shifted 1.1 ticks after the previous finger's, so finger 3's is
        // centred 3.3 ticks later than finger 0's.
        double close = -0.12 + 1.35 * smooth((age - (REACH + f * 1.1)) / 4.0) + 0.04 * Math.sin(age * 3.0 + f);
        double grope = 0.55 + 0.35 * Math.sin((age - SEARCH) * 0.8 + f * 1.1);
        // The hook tightens from 0.7 to 1.15, easing over 12 ticks from ten ticks into the
        // withdrawal.
        double hook = lerp(0.7, 1.15, smooth((age - RETRACT - 10.0) / 12.0));
        double c = lerp(probe, open, into(age, 9.0));
        c = lerp(c, close, into(age, REACH));
        c = lerp(c, grope, into(age, SEARCH));
        return lerp(c, hook, into(age, RETRACT));
    }

    /** Finger fan angle: spread wide before the grab, narrow afterwards. */
    static double spread(double age) {
        double s = 0.12;
        s = lerp(s, 0.62, into(age, 10.0));
        s = lerp(s, 0.12, into(age, 21.0));
        s = lerp(s, 0.16, into(age, SEARCH));
        return lerp(s, 0.08, into(age, RETRACT));
    }

    // ---- the heading: sweeps open, snaps shut, gropes, drags --------------------

    /** Unit direction from the root to the wrist. */
    static ColossusMotion.P heading(double age) {
        // k runs 0..1 over the 12 ticks after PROBE, so the sideways and upward bulge rises and
        // falls back within the opening sweep.
        double k = clamp((age - PROBE) / 12.0);
        double x = 0.22 * Math.sin(Math.PI * k) * (1.0 - k * 0.5);
        double y = 0.14 * Math.sin(Math.PI * k) - 0.04;
        // The sweep: only while it searches.
        double search = Math.sin((age - SEARCH) / 12.0 * Math.PI * 2.0) * 0.32
                * into(age, SEARCH) * (1.0 - into(age, RETRACT));
        // Sideways drift while withdrawing.
        double drag = 0.18 * Math.sin(Math.PI * clamp((age - RETRACT) / 24.0));
        double wob = 0.030 * Math.sin(age * 0.37) + 0.020 * Math.sin(age * 0.91);
        // z is fixed at 1 before normalising, so x and y only tilt the heading, which always
        // points into +z. The search term completes one cycle every 12 ticks, which is exactly
        // SEARCH to RETRACT.
        return new ColossusMotion.P(x + search + drag + wob,
                y + 0.030 * Math.cos(age * 0.53), 1.0).unit();
    }

    /** Wrist position for the current phase. */
    public static ColossusMotion.P wrist(double age) {
        return ROOT.add(heading(age).mul(reach(age)));
    }

    /** Elbow placed so both segments have the same length (half of
     * {@link #UPPER} plus {@link #FORE}), bent towards a hint direction. */
    public static ColossusMotion.P elbow(double age) {
        ColossusMotion.P w = wrist(age);
        ColossusMotion.P mid = ROOT.add(w).mul(0.5);
        ColossusMotion.P axis = w.sub(ROOT).unit();
        double half = w.sub(ROOT).length() / 2.0;
        // 1.225 is (UPPER + FORE) / 2, the length both segments are given.
        double l = 1.225;
        // Reach never exceeds 2.44, so half stays below 1.225 and the arm keeps a bend. At full
        // reach, h = sqrt(1.225² - 1.22²) ≈ 0.11.
        double h = Math.sqrt(Math.max(0.0, l * l - half * half));
        ColossusMotion.P hint = new ColossusMotion.P(0.55 + 0.15 * Math.sin(age * 0.21), 0.8, 0.0);
        // Removing the hint's component along the axis leaves a bend direction perpendicular to
        // the arm. The hint has no z part while the axis always points into +z, so the hint never
        // lies along it.
        ColossusMotion.P bend = hint.sub(axis.mul(hint.dot(axis))).unit();
        return mid.add(bend.mul(h));
    }

    /** Point on the arm at {@code u} (0 root, 1 wrist): a quadratic Bezier
     * whose control point makes the curve pass through the elbow at u = 0.5. */
    public static ColossusMotion.P arm(double age, double u) {
        ColossusMotion.P r = ROOT;
        ColossusMotion.P w = wrist(age);
        ColossusMotion.P e = elbow(age);
        // With c = 2e - (r + w) / 2, the curve at u = 0.5 is 0.25r + 0.5c + 0.25w = e.
        ColossusMotion.P c = e.mul(2.0).sub(r.add(w).mul(0.5));
        double v = 1.0 - u;
        return r.mul(v * v).add(c.mul(2.0 * u * v)).add(w.mul(u * u));
    }

    // ---- links -------------------------------------------------------------

    /** Hand frame: forward, right and up axes, lifted and rolled by phase. */
    public static ColossusMotion.P[] frame(double age) {
        final ColossusMotion.P w = wrist(age);
        final ColossusMotion.P e = elbow(age);
        // Forward averages the forearm direction and the heading.
        ColossusMotion.P f = w.sub(e).unit().add(heading(age)).unit();
        double roll = 0.25 * Math.sin(Math.PI * clamp((age - PROBE) / 12.0))
                + 0.35 * Math.sin((age - SEARCH) * 0.45) * into(age, SEARCH) * (1.0 - into(age, RETRACT));
        ColossusMotion.P up0 = new ColossusMotion.P(0.0, 1.0, 0.0);
        ColossusMotion.P right = up0.cross(f).unit();
        ColossusMotion.P up = f.cross(right).unit();
        // Lift pitches the hand up to 0.95 rad around tick 11, then eases to 0.7, 0.25 and finally
        // -0.15 around tick 52.
        double lift = 0.95 * into(age, 11.0);
        lift = lerp(lift, 0.7, into(age, 24.0));
        lift = lerp(lift, 0.25, into(age, SEARCH));
        lift = lerp(lift, -0.15, into(age, 52.0));
        // This pitches about the right axis. f2 is taken before up is overwritten, so both come
        // from the unpitched frame.
        ColossusMotion.P f2 = f.mul(Math.cos(lift)).add(up.mul(Math.sin(lift)));
        up = up.mul(Math.cos(lift)).sub(f.mul(Math.sin(lift)));
        // This rolls about the pitched forward axis, using the already pitched up.
        ColossusMotion.P r2 = right.mul(Math.cos(roll)).add(up.mul(Math.sin(roll)));
        ColossusMotion.P u2 = up.mul(Math.cos(roll)).sub(right.mul(Math.sin(roll)));
        return new ColossusMotion.P[] { f2, r2, u2 };
    }

    /** Joint positions of finger {@code f}, base first; finger 4 is the thumb. */
    public static ColossusMotion.P[] finger(double age, int f) {
        ColossusMotion.P w = wrist(age);
        ColossusMotion.P[] fr = frame(age);
        ColossusMotion.P fw = fr[0];
        ColossusMotion.P rt = fr[1];
        ColossusMotion.P up = fr[2];
        // Five points: the base, the knuckle, then the ends of the three phalanges.
        ColossusMotion.P[] out = new ColossusMotion.P[5];
        // The thumb follows the averaged grip rather than its own curl.
        if (f == 4) {
            double c = clamp(grip((float) age));
            out[0] = w.add(rt.mul(-0.03));
            out[1] = w.add(rt.mul(-0.085)).add(fw.mul(0.06)).add(up.mul(-0.02));
            ColossusMotion.P dir = fw.mul(0.6).add(rt.mul(-0.75 + 0.55 * c)).add(up.mul(-0.25 - 0.35 * c)).unit();
            out[2] = out[1].add(dir.mul(0.11));
            ColossusMotion.P d2 = dir.add(rt.mul(0.35 * c)).add(up.mul(-0.2 * c)).unit();
            out[3] = out[2].add(d2.mul(0.08));
            out[4] = out[3].add(d2.add(rt.mul(0.3 * c)).unit().mul(0.06));
            return out;
        }
        // (f - 1.5) / 1.5 gives -1, -1/3, 1/3 and 1 for fingers 0..3, fanning them symmetrically.
        double splay = spread(age) * (f - 1.5) / 1.5;
        // LAG is scaled by 3 into ticks, so finger 3 curls 1.35 ticks behind finger 0. Values of f
        // outside 0..4 throw on the array lookups.
        double c = curl(age - LAG[f] * 3.0, f) + BIAS[f];
        out[0] = w.add(rt.mul(SIDE[f] * 0.35));
        out[1] = w.add(fw.mul(0.14)).add(rt.mul(SIDE[f] * (1.0 + splay * 0.6))).add(up.mul(0.01 * (f % 2)));
        ColossusMotion.P dir = fw.mul(Math.cos(splay)).add(rt.mul(Math.sin(splay))).unit();
        // Each phalanx bends further than the last.
        double pitch = 0.0;
        for (int j = 0; j < 3; j++) {
            // Pitch accumulates, so each phalanx bends relative to the previous one.
            pitch += c * (j == 0 ? 0.8 : j == 1 ? 1.1 : 0.85) + 0.05 * Math.sin(age * 1.7 + f * 2.3 + j * 1.1)
                    + 0.03 * Math.sin(age * 0.63 + f);
            ColossusMotion.P d = dir.mul(Math.cos(pitch)).add(up.mul(-Math.sin(pitch)));
            // For example, finger 1's first phalanx is 0.17 × 1.10 × 1.3 ≈ 0.243 long.
            out[j + 2] = out[j + 1].add(d.mul(PHAL[j] * LONG[f] * 1.3));
        }
        return out;
    }

    /** Point along the palm's centre line at {@code u}. */
    public static ColossusMotion.P palm(double age, double u) {
        ColossusMotion.P w = wrist(age);
        ColossusMotion.P f = frame(age)[0];
        // Runs from 0.04 behind the wrist at u = 0 to 0.16 ahead of it at u = 1.
        return w.add(f.mul(-0.04 + 0.2 * u));
    }

    // ---- shape space -------------------------------------------------------

    /** Arm radius at {@code u}: thick at the shoulder, tapering to the wrist,
     * with beads at the elbow and the wrist. */
    public static double armRadius(double u) {
        // About 0.113 at the shoulder and 0.080 at the wrist, with 0.06-wide beads at u = 0.5 and
        // u = 1.
        return 0.068 + 0.045 * Math.pow(1.0 - u, 1.5)
                + 0.030 * Math.exp(-Math.pow((u - 0.5) / 0.06, 2))
                + 0.012 * Math.exp(-Math.pow((u - 1.0) / 0.06, 2));
    }

    /** Palm radius at {@code u}: swells in the middle and narrows towards the fingers. */
    public static double palmRadius(double u) {
        // The radius is 0.030 at u = 0 and stays flat at 0.030 once u passes about 0.87.
        return 0.030 + 0.040 * Math.sin(Math.PI * Math.min(1.0, u * 1.15)) * (1.0 - 0.35 * u);
    }

    /** Catmull-Rom through the control points, with the end points repeated. */
    public static ColossusMotion.P along(ColossusMotion.P[] ctrl, double u) {
        // Needs at least two points; n counts segments.
        int n = ctrl.length - 1;
        // Kept just below n so that i + 1 stays in range and u = 1 lands at the end of the last
        // segment.
        double x = Math.max(0.0, Math.min(n - 1e-9, u * n));
        int i = (int) x; double t = x - i;
        // Clamping the neighbour indices repeats the end points.
        ColossusMotion.P a = ctrl[Math.max(0, i - 1)];
        ColossusMotion.P b = ctrl[i], c = ctrl[i + 1];
        ColossusMotion.P d = ctrl[Math.min(n, i + 2)];
        double t2 = t * t, t3 = t2 * t;
        // Uniform Catmull-Rom: this yields b at t = 0 and c at t = 1.
        return b.mul(2).add(c.sub(a).mul(t))
                .add(a.mul(2).sub(b.mul(5)).add(c.mul(4)).sub(d).mul(t2))
                .add(b.mul(3).sub(a).sub(c.mul(3)).add(d).mul(t3))
                .mul(0.5);
    }

    /** Finger radius, base to tip, with a bead at every joint. */
    public static double fingerRadius(int f, double u) {
        // The thumb is thickest. The outer fingers get 0.0255 against 0.0285 for the middle two.
        double base = f == 4 ? 0.036 : 0.030 - 0.003 * Math.abs(f - 1.5);
        // The 0.04 floor keeps the root term at 0.2 or more, so the tip stays rounded. Beads sit
        // at u = 0.30, 0.55 and 0.76.
        return base * (1.0 - 0.45 * u) * Math.sqrt(Math.max(0.04, 1.0 - Math.pow(u, 6)))
                + 0.006 * Math.exp(-Math.pow((u - 0.30) / 0.06, 2))
                + 0.006 * Math.exp(-Math.pow((u - 0.55) / 0.06, 2))
                + 0.005 * Math.exp(-Math.pow((u - 0.76) / 0.05, 2));
    }

}
