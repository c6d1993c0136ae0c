/*
 * Builds a fixed 69-bone skeleton during class initialization, poses it procedurally for each
 * frame, and generates a mesh whose vertices are tied to those bones. Bones live in the shared
 * static BONES list and are referred to by index. Every parent is added before its children, so
 * one forward pass can compose the world matrices. sample() resets a Pose, writes Euler angles and
 * offsets from the phase and time inputs, and calls Pose.update() to build matrices. It then lets
 * reach() correct the arm chains against those matrices. mesh() feeds primitives through a Builder
 * that emits four indices per quad.
 */
package dev.zenlalor.uprising.presentation;

import java.util.ArrayList;
import java.util.List;

/** Strict hierarchical skeleton and exact procedural shell. */
public final class PunisherRig {
    /**
     * Immutable 3-vector. Every operation returns a new instance, and sub is computed as adding b
     * scaled by -1.
     */
    public record V(double x, double y, double z) {
        public V add(V b) { return new V(x + b.x, y + b.y, z + b.z); }
        public V mul(double s) { return new V(x * s, y * s, z * s); }
        public V sub(V b) { return add(b.mul(-1.0)); }
        public V cross(V b) { return new V(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x); }
        /**
         * When the length is under 1e-9, the result is +Y instead of a division by zero, so a zero
         * vector normalizes to (0,1,0) rather than NaN.
         */
        public V unit() { double d = Math.sqrt(x * x + y * y + z * z); return d < 1.0e-9 ? new V(0, 1, 0) : mul(1.0 / d); }
    }
    /**
     * parent is an index into BONES, and only the root uses -1. offset is the rest translation in
     * the parent's frame, to which Pose.update() adds the animated offset.
     */
    public record Bone(String name, int parent, V offset) {}
    /**
     * Position and normal are relative to the bone whose index is stored, because the Builder
     * primitives are given bone-local coordinates.
     */
    public record Vertex(int bone, float x, float y, float z, float nx, float ny, float nz, float u, float v, int material) {}
    /**
     * indices come in groups of four, one group per quad, because Builder.grid and Builder.quad
     * each append exactly four indices per face.
     */
    public record Mesh(Vertex[] vertices, int[] indices) {}

    /**
     * Filled once, in field order, during class initialization through bone(). Its size fixes the
     * array lengths of every Pose, which update() then loops over.
     */
    public static final List<Bone> BONES = new ArrayList<>();
    /**
     * Each constant holds the index that bone() returned, so declaration order is BONES order:
     * root is 0, pelvis is 1, and so on down to pupil at 10.
     */
    public static final int ROOT = bone("root", -1, 0, 0, 0);
    public static final int HIP = bone("pelvis", ROOT, 0, 6.25, 0);
    public static final int LUMBAR = bone("lumbar", HIP, 0, .3, 0);
    public static final int SPINE = bone("spine", LUMBAR, 0, 1.15, 0);
    public static final int CHEST = bone("chest", SPINE, 0, 1.3, 0);
    public static final int NECK = bone("neck_base", CHEST, 0, 1.1, 0);
    public static final int THROAT = bone("neck_tip", NECK, 0, .72, 0);
    public static final int HEAD = bone("head", THROAT, 0, .67, 0);
    public static final int EYE = bone("eye", HEAD, 0, .23, .37);
    public static final int IRIS = bone("iris", EYE, 0, 0, .26);
    public static final int PUPIL = bone("pupil", IRIS, 0, 0, .037);
    /**
     * Per-side index tables, with 0 for the left and 1 for the right. They already exist when the
     * static block fills them, because static field initializers run in textual order before that
     * block.
     */
    public static final int[] ARM = new int[2], FORE = new int[2], HAND = new int[2],
            THIGH = new int[2], SHIN = new int[2], FOOT = new int[2];
    /**
     * Indexed as FINGER[side][finger][joint]: five fingers of three chained joints per hand.
     * Finger 4 has its own length and placement rules.
     */
    public static final int[][][] FINGER = new int[2][5][3];
    /**
     * Indexed as MANE[strand][segment]. Strands 0 to 2 sit on the negative-x side and strands 3 to
     * 5 on the positive side.
     */
    public static final int[][] MANE = new int[6][2];
    public static final int[] CROWN = new int[4];

    /**
     * Multipliers for the outer tips of the two head stars. star() reads entry i / 2 for even
     * point i, so five entries cover five tips.
     */
    private static final double[] STAR_OUTER = {1.14, 1.00, 1.06, .92, 1.00};
    private static final double[] STAR_INNER = {1.00, .88, .94, .82, .90};

    static {
        for (int side = 0; side < 2; side++) {
            // s mirrors the x offsets: left bones go to negative x and right bones to positive x.
            int s = side == 0 ? -1 : 1;
            String n = side == 0 ? "left_" : "right_";
            ARM[side] = bone(n + "upper_arm", CHEST, s * .66, .75, 0);
            FORE[side] = bone(n + "forearm", ARM[side], 0, -2.50, 0);
            HAND[side] = bone(n + "hand", FORE[side], 0, -2.65, 0);
            for (int f = 0; f < 5; f++) {
                int parent = HAND[side], rank = f;
                // Segment length per finger. For rank 1 it is .37 + (.07 - .4 * .04) = .424; rank
                // 0 gives .384, rank 2 gives .416, rank 3 gives .376, and finger 4 uses a fixed
                // .27.
                double length = rank == 4 ? .27 : .37 + (.07 - Math.abs(rank - 1.4) * .04);
                for (int j = 0; j < 3; j++) {
                    // Only the first joint is shifted sideways and down from the hand. Later
                    // joints hang one previous-segment length below their parent. Rank 0 starts at
                    // x = (0 - 1.5) * .12 = -.18 on both sides, so only finger 4 is mirrored, at s
                    // * .26.
                    FINGER[side][f][j] = bone(n + "finger_" + f + "_" + j, parent,
                            j == 0 ? (rank == 4 ? s * .26 : (rank - 1.5) * .12) : 0,
                            j == 0 ? (rank == 4 ? -.13 : -.46) : -length, 0);
                    // Each joint becomes the parent of the next, forming a three-link chain.
                    parent = FINGER[side][f][j];
                }
            }
            THIGH[side] = bone(n + "thigh", HIP, s * .32, -.13, 0);
            // The shin and foot rest offsets, 2.95 and 2.98, sum to the 5.93 leg length that the
            // knee solve in sample() relies on.
            SHIN[side] = bone(n + "shin", THIGH[side], 0, -2.95, 0);
            FOOT[side] = bone(n + "foot", SHIN[side], 0, -2.98, 0);
        }
        for (int i = 0; i < MANE.length; i++) {
            int s = i < 3 ? -1 : 1, k = i % 3;
            // k steps each strand outward, down and back. For example, i = 4 gives s = 1 and k =
            // 1, so the offset is (.53, .79, -.26).
            MANE[i][0] = bone("mane_" + i + "_0", CHEST, s * (.34 + k * .19), .98 - k * .19, -.16 - k * .10);
            MANE[i][1] = bone("mane_" + i + "_1", MANE[i][0], s * .10, -3.30, -.42);
        }
        for (int i = 0; i < CROWN.length; i++) {
            int s = i < 2 ? -1 : 1, k = i % 2;
            // For example, i = 3 gives s = 1 and k = 1, which places the bone at (.80, .17, -.12)
            // on the head.
            CROWN[i] = bone("crown_" + i, HEAD, s * (.42 + k * .38), .72 - k * .55, -.12);
        }
    }
    private PunisherRig() {}

    /**
     * Appends the bone and returns its index. A parent argument can only be an index that already
     * exists, so parents always precede children in BONES.
     */
    private static int bone(String n, int parent, double x, double y, double z) {
        int id = BONES.size(); BONES.add(new Bone(n, parent, new V(x, y, z))); return id;
    }

    public static final class Pose {
        /**
         * One row per bone. rotation holds X, Y and Z Euler angles in radians, offset is added to
         * the rest offset, and scale multiplies the bone's local axes.
         */
        public final double[][] rotation = new double[BONES.size()][3];
        public final double[][] offset = new double[BONES.size()][3];
        public final double[][] scale = new double[BONES.size()][3];
        /**
         * World matrices of 16 floats each, in column-major order with the translation in entries
         * 12 to 14. Only update() writes them.
         */
        public final float[][] matrices = new float[BONES.size()][16];
        /**
         * These three values are not read inside this class. sample() overwrites all three on
         * every call.
         */
        public float alpha = 1, size = 1, glow = 1;
        /**
         * Returns every bone to rest: zero rotation and offset, unit scale. alpha, size and glow
         * are left unchanged.
         */
        public void reset() { for (int i = 0; i < BONES.size(); i++) for (int a = 0; a < 3; a++) { rotation[i][a] = 0; offset[i][a] = 0; scale[i][a] = 1; } }
        /**
         * Composes world = parent world × local for each bone in BONES order. A single pass is
         * enough only because every parent index is lower than its child's, so the parent matrix
         * is already current.
         */
        public void update() {
            for (int i = 0; i < BONES.size(); i++) {
                Bone b = BONES.get(i); double[] r = rotation[i], q = scale[i], t = offset[i];
                // The local rotation is Rz·Ry·Rx, so X is applied first. Column 0, for example, is
                // Rz·Ry·(1,0,0) = (cy cz, cy sz, -sy). Each column is then scaled by its axis
                // factor, and column 3 carries rest offset plus animated offset.
                double cx = Math.cos(r[0]), sx = Math.sin(r[0]), cy = Math.cos(r[1]), sy = Math.sin(r[1]), cz = Math.cos(r[2]), sz = Math.sin(r[2]);
                float[] m = matrices[i];
                float[] local = {
                        (float) (cy * cz * q[0]), (float) (cy * sz * q[0]), (float) (-sy * q[0]), 0,
                        (float) ((sx * sy * cz - cx * sz) * q[1]), (float) ((sx * sy * sz + cx * cz) * q[1]), (float) (sx * cy * q[1]), 0,
                        (float) ((cx * sy * cz + sx * sz) * q[2]), (float) ((cx * sy * sz - sx * cz) * q[2]), (float) (cx * cy * q[2]), 0,
                        (float) (b.offset.x + t[0]), (float) (b.offset.y + t[1]), (float) (b.offset.z + t[2]), 1
                };
                // The root takes its local matrix as its world matrix. Every other entry
                // m[c*4+row] is the dot product of the parent's row with local column c.
                if (b.parent < 0) System.arraycopy(local, 0, m, 0, 16);
                else { float[] p = matrices[b.parent]; for (int c = 0; c < 4; c++) for (int row = 0; row < 4; row++)
                    m[c * 4 + row] = p[row] * local[c * 4] + p[4 + row] * local[c * 4 + 1] + p[8 + row] * local[c * 4 + 2] + p[12 + row] * local[c * 4 + 3]; }
            }
        }
        /**
         * Maps a bone-local point to rig space using the matrices from the last update(); the
         * bottom row is ignored. point(bone, 0, 0, 0) is that bone's origin, which is how reach()
         * reads the shoulder, elbow and hand.
         */
        public V point(int bone, double x, double y, double z) {
            float[] m = matrices[bone];
            return new V(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13], m[2] * x + m[6] * y + m[10] * z + m[14]);
        }
    }

    /**
     * Rebuilds one frame's pose in this order: reset, base idle angles, a block for phases 0 to 9
     * (other phase values get only the shared logic), then legs, lean, eyes, update(), and reach()
     * corrections for phases 2, 4 and 7. age feeds the continuous idle oscillators, time is read
     * by the phase blocks, stride scales the gait, and seed offsets several oscillators.
     */
    public static void sample(Pose pose, int phase, double time, double age, int seed, double gazeYaw, double gazePitch, double stride) {
        // Clearing first makes the result depend only on the arguments. Every later += builds on a
        // value written earlier in this same call.
        pose.reset();
        double[][] r = pose.rotation;
        // Breathing amplitude is ±.014. The chest applies half of it with the opposite sign, so
        // the torso arch partly cancels.
        double breath = Math.sin(age * .037 + seed) * .014;
        // Equals 1 only in phase 3, and it is used only to widen the eye jitter.
        double still = phase == 3 ? 1 : 0;
        r[LUMBAR][0] = -.075 + breath; r[SPINE][0] = .06; r[CHEST][0] = .025 - breath * .5;
        r[NECK][0] = .070; r[THROAT][0] = -.100;
        // Phase 7 passes 17 instead of 89 as the third saccade argument and raises the head-roll
        // gain from .13 to .32.
        double headJerk = PunisherMotion.saccade(age - 3, seed + 3, phase == 7 ? 17 : 89);
        r[HEAD][2] = headJerk * (phase == 7 ? .32 : .13);
        r[HEAD][1] = gazeYaw * .4 + PunisherMotion.saccade(age - 5, seed + 7, 117) * .13;
        r[HEAD][0] = gazePitch * .3;
        for (int s = 0; s < 2; s++) {
            int sg = s == 0 ? -1 : 1;
            r[ARM[s]][2] = sg * .08; r[FORE[s]][0] = -.12; r[HAND[s]][1] = sg * .12;
            // Each joint curls by a wave whose phase shifts with finger, side and joint, so the
            // fingers do not move in unison.
            for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) {
                r[FINGER[s][f][j]][0] = -.12 - .08 * Math.sin(age * .047 - f * .63 - s * .8 - j * .4);
                // First joints also splay. Fingers 0 to 3 fan from (0 - 1.5) * .055 = -.0825 to
                // .0825, and finger 4 turns -sg * .70.
                if (j == 0) r[FINGER[s][f][j]][2] = f == 4 ? -sg * .70 : (f - 1.5) * .055;
            }
        }
        for (int i = 0; i < MANE.length; i++) {
            // Per-strand offsets of 1.9 and 2.1 radians keep neighbouring strands out of step.
            double sway = Math.sin(age * .033 + i * 1.9 + seed * .01), sway2 = Math.cos(age * .027 + i * 2.1);
            r[MANE[i][0]][0] = .14 + sway * .07; r[MANE[i][0]][1] = sway2 * .09; r[MANE[i][0]][2] = sway * .11;
            r[MANE[i][1]][0] = .10 + Math.sin(age * .051 + i * 1.3) * .16; r[MANE[i][1]][2] = Math.cos(age * .043 + i) * .13;
        }
        // Crown bones sway around a base tilt of .10 on X and ±.16 on Z, signed by side.
        for (int i = 0; i < CROWN.length; i++) { double sw = Math.sin(age * .041 + i * 2.3 + seed * .03); r[CROWN[i]][0] = .10 + sw * .10; r[CROWN[i]][2] = (i < 2 ? -1 : 1) * .16 + sw * .08; }

        // The phase blocks set these four values, and later code applies them to many bones.
        // crouch lowers the hip and bends the legs, lean bends the torso, and maneFlare lifts the
        // mane and crown. fold is used only in phase 5.
        double crouch = 0, lean = 0, maneFlare = 0, fold = 0;
        // Phase 0 starts from a low, head-tilted, arms-raised posture. The tension value, derived
        // from time after 7, removes the crouch, lean and arm lift, and each arm has its own time
        // window.
        if (phase == 0) {
            double tension = PunisherMotion.smooth((time - 7) / 66);
            crouch = 1 - tension; lean = (1 - tension) * .55; r[HEAD][2] += (1 - tension) * .85; r[HEAD][0] += (1 - tension) * .35;
            r[ARM[0]][0] = -1.25 * (1 - PunisherMotion.smooth((time - 23) / 36)); r[ARM[1]][0] = -.75 * (1 - PunisherMotion.smooth((time - 37) / 42));
            r[FORE[0]][0] = -.80 * (1 - tension); r[FORE[1]][0] = -1.20 * (1 - tension); pose.offset[ROOT][1] = -.30 * (1 - tension);
            maneFlare = -(1 - tension) * .45;
        } else if (phase == 1) {
            // Phase 1 derives crouch from time / 58 and bends the arms in proportion to it. The
            // head roll is scaled by sin(π · clamp(time / 72)).
            crouch = PunisherMotion.smooth(time / 58); lean = .18 * crouch;
            r[HEAD][2] += .20 * Math.sin(time * .085) * Math.sin(Math.PI * PunisherMotion.clamp(time / 72)); r[HEAD][0] += .20 * crouch;
            r[ARM[0]][0] -= .45 * crouch; r[ARM[1]][0] -= .50 * crouch; r[FORE[0]][0] -= .35 * crouch; r[FORE[1]][0] -= .40 * crouch; maneFlare = .25 * crouch;
        } else if (phase == 2 || phase == 3) {
            // Phases 2 and 3 share a full crouch, a fixed lean of .18 and a throat bend of -.42.
            crouch = 1; lean = .18; r[HEAD][0] += .28; r[THROAT][0] = -.42;
            if (phase == 2) {
                // Phase 2 drives the right arm, hand and head from knock(time). Finger 0 stays
                // nearly straight at -.15 while the others curl to -1.15.
                double k = PunisherMotion.knock(time); r[ARM[1]][0] = -1.35 - k * .12; r[FORE[1]][0] = -.63 + k * .57; r[HAND[1]][0] = -.30 + k * .50;
                for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) r[FINGER[1][f][j]][0] = f == 0 ? -.15 : -1.15;
                r[HEAD][2] += .18 + .10 * k; r[CHEST][1] = -.08; r[HEAD][0] += .08 * k; maneFlare = .18 * k;
            } else {
                // Phase 3 lowers the right arm from its phase 2 angles using time / 20.
                r[ARM[1]][0] = -1.35 * (1 - PunisherMotion.smooth(time / 20)); r[FORE[1]][0] = -.63 * (1 - PunisherMotion.smooth(time / 20));
                // time % 160 repeats the listening head tilt every 160 time units, and time % 240
                // repeats the chest motion every 240.
                double listen = PunisherMotion.window(time % 160, 43, 49, 69, 85); r[HEAD][2] += .48 * listen; r[NECK][1] = -.16 * listen;
                r[CHEST][0] += .045 * PunisherMotion.window(time % 240, 80, 102, 126, 180);
                for (int f = 0; f < 5; f++) r[FINGER[1][f][0]][0] = -.35 - .22 * Math.sin(time * .11 - f); maneFlare = .10;
            }
        } else if (phase == 4) {
            // Phase 4 lifts both arms forward and spreads them by rise, and reach() later pulls
            // the hands toward fixed points.
            crouch = 1; double rise = PunisherMotion.window(time, 0, 14, 40, 60); lean = .18 + .36 * rise;
            for (int s = 0; s < 2; s++) {
                r[ARM[s]][0] = -1.48 * rise; r[ARM[s]][2] = (s == 0 ? -1 : 1) * (.08 + .20 * rise);
                r[FORE[s]][0] = -.18 - .25 * rise;
                // Each finger's curl starts 1.3 time units after the previous one, so the hand
                // closes in a ripple, and rise scales the whole curl.
                for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) r[FINGER[s][f][j]][0] = PunisherMotion.mix(.25, -1.25, PunisherMotion.smooth((time - 14 - f * 1.3) / 7)) * rise;
            }
            r[HEAD][0] = .24 + PunisherMotion.window(time, 22, 29, 43, 57) * .50; r[HEAD][2] = -.18; pose.offset[ROOT][2] = .16 * rise; maneFlare = .55 * rise;
        } else if (phase == 5) {
            // Phase 5 derives fold from time / 22 and lets a second value starting at time 52
            // raise the body again. The head pitches forward by -1.45 · fold, and the later leg
            // code also reads fold.
            fold = PunisherMotion.smooth(time / 22); double rise = PunisherMotion.smooth((time - 52) / 12);
            crouch = PunisherMotion.mix(1, .72, rise); lean = PunisherMotion.mix(1.6, .95, rise);
            r[NECK][0] += .34 * fold; r[THROAT][0] += .22 * fold; r[HEAD][0] += -1.45 * fold; r[HEAD][2] += .12 * Math.sin(time * .19);
            for (int s = 0; s < 2; s++) {
                int sg = s == 0 ? -1 : 1; r[ARM[s]][0] = (-1.55 + .36 * Math.sin(time * .55 + s * Math.PI)) * fold;
                r[ARM[s]][2] = sg * (.10 + .22 * fold); r[FORE[s]][0] = (-.55 + .22 * Math.sin(time * .50 + s * 2.1)) * fold;
                r[HAND[s]][0] = .35 * fold;
                for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) { r[FINGER[s][f][j]][0] = PunisherMotion.mix(-.18, -.95 + .18 * Math.sin(time * .60 - f - s), fold);
                    if (j == 0) r[FINGER[s][f][j]][2] = f == 4 ? -sg * .70 : (f - 1.5) * .055; }
            }
            maneFlare = 1.05 * fold; pose.offset[ROOT][2] = .12 * fold;
        } else if (phase == 6) {
            // Phase 6 holds a deep lean with the head turned down, and two time windows roll it
            // one way and then the other. time % 100 repeats the left-arm inspecting motion.
            crouch = .95; lean = 1.05; r[NECK][0] += .20; r[HEAD][0] += -.62; r[HEAD][2] += -.55 * PunisherMotion.window(time, 8, 18, 42, 56) + .55 * PunisherMotion.window(time, 60, 73, 99, 118) + .07 * PunisherMotion.saccade(time, seed + 13, 38); r[HEAD][0] += .40;
            double inspect = PunisherMotion.window(time % 100, 10, 27, 59, 83); r[ARM[0]][0] -= 1.1 * inspect; r[FORE[0]][0] -= .8 * inspect;
            for (int f = 0; f < 5; f++) r[FINGER[0][f][0]][0] = -.15 + Math.sin(time * .13 - f) * .30 * inspect; maneFlare = .45;
        } else if (phase == 7) {
            // Phase 7 runs a 52-unit strike cycle in which the wind and hit windows shape the
            // motion. crouch takes the larger of the fading start-up crouch and .85 · hit.
            double emerge = 1 - PunisherMotion.smooth(time / 23); crouch = .45 * emerge; double cycle = time % 52, wind = PunisherMotion.window(cycle, 2, 20, 25, 31), hit = PunisherMotion.window(cycle, 24, 30, 32, 47); crouch = Math.max(crouch, .85 * hit);
            // The striking arm alternates each cycle. For example, time 60 gives (int)(60 / 52) %
            // 2 = 1, the right arm, and time 110 gives 2 % 2 = 0, the left. The chest twist sign
            // follows the arm.
            int arm = (int) (time / 52) % 2; lean = .18 - .22 * wind + .48 * hit; r[CHEST][1] = (arm == 0 ? -1 : 1) * (.32 * wind - .43 * hit);
            r[ARM[arm]][0] = .70 * wind - 1.65 * hit; r[ARM[arm]][2] = (arm == 0 ? -1 : 1) * (.20 + .90 * wind); r[FORE[arm]][0] = -.80 * wind - .17 * hit; r[HAND[arm]][0] = .28 * wind - .40 * hit;
            for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) r[FINGER[arm][f][j]][0] = -.25 - .70 * hit;
            // Before cycle 30 the exponent term is 1. After that it decays with a time constant of
            // 5, giving a damped head shake after the hit.
            r[HEAD][2] += .10 * Math.sin((cycle - 30) * 1.1) * Math.exp(-Math.max(0, cycle - 30) / 5.0) * PunisherMotion.smooth((cycle - 29) / 2);
            pose.offset[ROOT][2] = .38 * hit; maneFlare = .55 * wind + .35 * hit;
        } else if (phase == 8 || phase == 9) {
            // Phase 9 fixes f at 1, while phase 8 derives it from time / 54. Both phases bend the
            // neck and head down and curl the arms and fingers by f.
            double f = phase == 9 ? 1 : PunisherMotion.smooth(time / 54); crouch = PunisherMotion.mix(.85, 1, f); lean = PunisherMotion.mix(1.15, 1.35, f);
            r[NECK][0] += .28 * f; r[THROAT][0] += .18 * f; r[HEAD][0] += -1.10 * f; r[HEAD][2] = -.65 * f;
            for (int s = 0; s < 2; s++) {
                int sg = s == 0 ? -1 : 1;
                r[ARM[s]][0] = -1.20 * f - .20 * Math.sin(age * .6 + s); r[ARM[s]][2] = sg * .15; r[FORE[s]][0] = -.5 * f; r[HAND[s]][0] = .2 * f;
                for (int finger = 0; finger < 5; finger++) for (int j = 0; j < 3; j++) r[FINGER[s][finger][j]][0] = -.85 * f;
            }
            maneFlare = 1 * f;
        }

        // The hip drops 4.20 units at full crouch. Phase 5 replaces this with a value drawn
        // between -4.20 and -5.40 by fold.
        pose.offset[HIP][1] = -4.20 * crouch; if (phase == 5) pose.offset[HIP][1] = PunisherMotion.mix(-4.20, -5.40, fold);
        // Knee angle from the leg length 5.93 (2.95 + 2.98): cos(knee) = (5.93 - 4.20 · crouch) /
        // 5.93. crouch 1 gives 1.73 / 5.93 ≈ .292, so knee ≈ 1.275 rad, and crouch 0 gives 0. The
        // clamp keeps acos in range.
        double knee = Math.acos(Math.max(-1, Math.min(1, (5.93 - 4.20 * crouch) / 5.93)));
        for (int s = 0; s < 2; s++) {
            int sg = s == 0 ? -1 : 1;
            // Arms that no phase block is driving hang further by .45 · crouch: both arms in
            // phases 1, 3 and 6, the left arm in phase 2, and the non-striking arm in phase 7.
            if (phase == 1 || phase == 3 || phase == 6 || phase == 2 && s == 0 || phase == 7 && s != (int) (time / 52) % 2) { r[ARM[s]][0] -= .45 * crouch; r[FORE[s]][0] -= .45 * crouch; }
            // Thigh -knee, shin +2·knee, foot -knee: the shin ends up at +knee in world against
            // the thigh's -knee, so the leg's vertical span shrinks by about the hip drop and the
            // foot comes back level.
            r[THIGH[s]][0] = -knee; r[SHIN[s]][0] = 2.0 * knee; r[FOOT[s]][0] = -knee; r[THIGH[s]][2] = sg * .07 * crouch; r[SHIN[s]][2] = -sg * .04 * crouch;
            // The two legs run half a cycle apart through s·π. The shin bends only when gait is
            // negative, and the hip rises by |gait| · .035.
            double gait = Math.sin(age * .16 + s * Math.PI) * stride; r[THIGH[s]][0] += gait * .26; r[SHIN[s]][0] += Math.max(0, -gait) * .42; r[FOOT[s]][0] += -gait * .16; pose.offset[HIP][1] += Math.abs(gait) * .035;
            // In phase 5 fold blends the legs toward a fixed folded pose, which replaces the
            // crouch and gait result.
            if (phase == 5) { r[THIGH[s]][0] = PunisherMotion.mix(r[THIGH[s]][0], 1.35, fold); r[SHIN[s]][0] = PunisherMotion.mix(r[SHIN[s]][0], .20, fold); r[FOOT[s]][0] = PunisherMotion.mix(r[FOOT[s]][0], -.35, fold); r[THIGH[s]][2] = sg * .10; r[SHIN[s]][2] = -sg * .06; }
        }
        // Lean is split .38, .32 and .30 over lumbar, spine and chest, which sums to 1. maneFlare
        // lifts the first segment of each strand and spreads it sideways by side.
        r[LUMBAR][0] += lean * .38; r[SPINE][0] += lean * .32; r[CHEST][0] += lean * .30; for (int i = 0; i < MANE.length; i++) { r[MANE[i][0]][0] += maneFlare; r[MANE[i][0]][2] += (i < 3 ? -1 : 1) * maneFlare * .24; }
        // Only positive flare reaches the crown, so the negative flare of phase 0 leaves it
        // unchanged.
        for (int i = 0; i < CROWN.length; i++) r[CROWN[i]][0] += Math.max(0, maneFlare) * .35;

        double jerkyGaze = PunisherMotion.saccade(age, seed + 19, phase == 7 ? 10 : 31), drift = PunisherMotion.saccade(age + 14, seed + 31, phase == 7 ? 13 : 47);
        // Yaw is clamped to ±.65 and pitch to ±.50. The jitter gain rises from .23 to .38 in phase
        // 3.
        r[EYE][1] = Math.max(-.65, Math.min(.65, gazeYaw * .60 + jerkyGaze * (still == 1 ? .38 : .23)));
        r[EYE][0] = Math.max(-.50, Math.min(.50, gazePitch * .55 + drift * .22));
        r[EYE][2] = jerkyGaze * .18;
        // The blink timer repeats every 173 age units, and seed · 17 shifts where each instance's
        // blink falls.
        double t = (age + seed * 17) % 173, blink = PunisherMotion.window(t, 0, 1.3, 2.1, 4.5);
        double open = phase == 0 ? PunisherMotion.smooth((time - 6) / 13) : (phase == 9 ? 1 - PunisherMotion.smooth(time / 32) : 1);
        // The vertical eye scale never drops below .025, even with a full blink or a closed eye in
        // phase 9.
        pose.scale[EYE][1] = Math.max(.025, (1 - blink * .96) * open);
        // In phase 7 the pupil width is pinned at 1.9 and glow at 1. Otherwise both follow the
        // drift and jitter values.
        pose.scale[PUPIL][0] = phase == 7 ? 1.9 : .65 + .8 * (.5 + .5 * drift); pose.glow = (float) (phase == 7 ? 1 : .6 + .12 * jerkyGaze);
        pose.alpha = PunisherMotion.alpha(phase, time); pose.size = PunisherMotion.scale(phase, time);
        // The matrices must be current before reach(), which reads bone origins through point().
        pose.update();
        // The right-hand target moves forward by .18 · knock(time).
        if (phase == 2) reach(pose, 1, new V(.18, 1.65, .88 + .18 * PunisherMotion.knock(time)), PunisherMotion.smooth(time / 12));
        if (phase == 4) for (int s = 0; s < 2; s++) reach(pose, s, new V(s == 0 ? -.35 : .35, 1.45, 2.20), PunisherMotion.window(time, 0, 13, 42, 60));
        // Uses the same alternating arm index as the strike angles and the same hit window, on
        // time % 52.
        if (phase == 7) { int arm = (int) (time / 52) % 2; reach(pose, arm, new V(arm == 0 ? -.35 : .35, 1.45, 2.20), PunisherMotion.window(time % 52, 24, 30, 32, 47)); }
    }

    /** Two-bone arm solve: the elbow is placed by the law of cosines and bent toward a side pole. */
    public static void reach(Pose pose, int side, V requestedHand, double weight) {
        // A weight of zero or less leaves the pose untouched. Otherwise the hand target is a blend
        // of the current hand origin and the requested point.
        if (weight <= 0) return;
        V shoulder = pose.point(ARM[side], 0, 0, 0), current = pose.point(HAND[side], 0, 0, 0);
        V hand = current.mul(1 - weight).add(requestedHand.mul(weight));
        V delta = hand.sub(shoulder); double distance = Math.sqrt(delta.x * delta.x + delta.y * delta.y + delta.z * delta.z);
        // The upper arm is 2.50 and the forearm 2.65, so 5.13 stays just under full reach (5.15).
        // The .30 floor keeps the division in along away from zero.
        distance = Math.max(.30, Math.min(5.13, distance));
        V direction = delta.unit();
        // Law of cosines: along = (d² + 2.50² - 2.65²) / (2d), and height is the elbow's distance
        // off the shoulder-hand line. For d = 4, along = 15.2275 / 8 ≈ 1.903 and height = √(6.25 -
        // 3.623) ≈ 1.621.
        double along = (-.7725 + distance * distance) / (2 * distance), height = Math.sqrt(Math.max(0, 6.25 - along * along));
        // The pole leans outward on each side and slightly up and forward. Its component along the
        // reach direction is removed so that the elbow offset is perpendicular.
        V pole = new V(side == 0 ? -1 : 1, .10, .35); double mag = pole.x * direction.x + pole.y * direction.y + pole.z * direction.z;
        pole = pole.sub(direction.mul(mag)).unit(); V elbow = shoulder.add(direction.mul(along)).add(pole.mul(height));
        // The upper arm is aimed and the matrices are refreshed before the forearm is handled, so
        // the forearm reads its real, already rotated origin rather than the ideal elbow.
        aim(pose, ARM[side], elbow.sub(shoulder)); pose.update();
        // The forearm points at shoulder + direction · distance, which uses the clamped distance,
        // not the unclamped blended hand.
        V actual = pose.point(FORE[side], 0, 0, 0); aim(pose, FORE[side], shoulder.add(direction.mul(distance)).sub(actual)); pose.update();
    }

    /**
     * Sets a bone's rotation so that its local -Y axis, the direction the arm bones extend, points
     * along targetWorld. Any earlier Y rotation is cleared.
     */
    private static void aim(Pose pose, int bone, V targetWorld) {
        float[] parent = pose.matrices[BONES.get(bone).parent]; V d = targetWorld.unit();
        // Dotting with the parent's first three columns multiplies by the transpose of its 3×3
        // part. This equals the inverse rotation when those columns are unit length and
        // orthogonal.
        double lx = parent[0] * d.x + parent[1] * d.y + parent[2] * d.z, ly = parent[4] * d.x + parent[5] * d.y + parent[6] * d.z, lz = parent[8] * d.x + parent[9] * d.y + parent[10] * d.z;
        // With Y at zero, Rz·Rx maps (0,-1,0) to (sz·cx, -cz·cx, -sx), so lz = -sin x, and Z =
        // atan2(lx, -ly). asin keeps cx ≥ 0, so this atan2 is consistent.
        pose.rotation[bone][0] = -Math.asin(Math.max(-1, Math.min(1, lz)));
        pose.rotation[bone][1] = 0; pose.rotation[bone][2] = Math.atan2(lx, -ly);
    }

    public static Mesh mesh(int quality) {
        // Quality 0 uses 7 sides, 1 uses 12, and any other value uses 16. Quality 0 also reduces
        // the ring counts inside Builder.
        Builder m = new Builder(quality); int sides = quality == 0 ? 7 : quality == 1 ? 12 : 16;
        m.tube(HIP, new V(-.33, 0, 0), new V(.33, 0, 0), .22, .18, .75, 0, sides, 6);
        m.tube(LUMBAR, new V(0, -.25, 0), new V(0, 1.20, 0), .19, .15, .78, 0, sides, 10);
        m.tube(SPINE, new V(0, -.07, 0), new V(0, 1.36, 0), .16, .24, .80, 0, sides, 10);
        m.ellipsoid(CHEST, new V(0, .33, -.02), new V(.42, .70, .22), 0, sides, 10);
        // This tube spans x from -.68 to .68 at y .77, just past the upper-arm origins at ±.66,
        // .75.
        m.tube(CHEST, new V(-.68, .77, 0), new V(.68, .77, 0), .13, .13, .75, 1, sides, 8);
        // Twelve mirrored curves: y steps down by .21 per row from .59, and x narrows by .035 per
        // row.
        for (int row = 0; row < 6; row++) for (int s : new int[]{-1, 1}) {
            double y = .59 - row * .21, x = .43 - row * .035; m.curve(CHEST, new V(0, y, .18), new V(s * x * .6, y + .11, .39), new V(s * x * 1.6, y - .07, .20), new V(s * x, y - .26, -.12), .038, .016, 1, sides, 8);
        }
        // The first ellipsoid here uses material 3, so Builder gives it planar UVs taken from its
        // unit-sphere x and y.
        m.ellipsoid(CHEST, new V(0, .36, .18), new V(.30, .42, .20), 3, sides + 2, 12); m.ellipsoid(CHEST, new V(0, .36, .35), new V(.10, .14, .06), 5, 10, 8);
        for (int i = 0; i < 4; i++) { double x = (i - 1.5) * .13; m.curve(CHEST, new V(x, .55, .24), new V(x * 1.6, .15, .34), new V(x * 1.2, -.35, .30), new V(x * .8, -.70, .18), .024, .005, 2, 4, 8); }
        m.tube(NECK, new V(0, -.14, 0), new V(0, .80, 0), .135, .092, .82, 0, sides, 8); m.tube(THROAT, new V(0, -.08, 0), new V(0, .79, 0), .094, .12, .85, 0, sides, 8);
        // Five flattened ellipsoids stacked every .14 up the neck bone, set back at z -.09.
        for (int i = 0; i < 5; i++) m.ellipsoid(NECK, new V(0, i * .14, -.09), new V(.13, .044, .074), 1, sides, 5);

        // The front star is turned 11 degrees with an outer scale of 1.18, an inner radius of .47
        // and a half-depth of .22. The second star sits .34 further back, is smaller, and is
        // turned 48 degrees with its materials swapped.
        m.star(HEAD, new V(0, .35, 0), 1.18, STAR_OUTER, .47, .22, 11, 0, 1);
        m.star(HEAD, new V(0, .35, -.34), .92, STAR_INNER, .36, .10, 48, 1, 0);
        m.ellipsoid(HEAD, new V(0, .35, -.02), new V(.52, .52, .26), 0, sides, 10);
        m.ellipsoid(EYE, new V(0, 0, -.14), new V(.44, .50, .10), 4, sides + 2, 10); m.ellipsoid(EYE, new V(0, 0, 0), new V(.34, .42, .24), 2, sides * 2, 14);
        m.ellipsoid(IRIS, new V(0, 0, 0), new V(.25, .31, .05), 3, sides * 2, 10); m.ellipsoid(PUPIL, new V(0, 0, 0), new V(.062, .20, .022), 4, sides + 4, 10);
        m.ellipsoid(IRIS, new V(-.075, .135, .045), new V(.026, .041, .012), 5, 8, 5);
        // Six thin curves radiate from the head center at 60-degree steps, each running outward
        // from radius .40 to about 1.10.
        for (int i = 0; i < 6; i++) { double a = i * Math.PI / 3, x = Math.cos(a), y = Math.sin(a); m.curve(HEAD, new V(x * .40, .35 + y * .42, .245), new V(x * .72, .35 + y * .74, .238), new V(x * .95, .35 + y * .98, .226), new V(x * 1.10, .35 + y * 1.12, .205), .018, .003, 2, 4, 6); }

        for (int i = 0; i < CROWN.length; i++) {
            // t = 0 or 1 lengthens the second crown bone on each side. Each crown bone gets a
            // thick curve and a thin curve with a different material.
            int s = i < 2 ? -1 : 1; double t = i % 2; m.curve(CROWN[i], new V(0, 0, 0), new V(s * .25, .35, -.15), new V(s * .55, .05, -.35), new V(s * (.62 + t * .25), -.85 - t * .35, -.55), .085, .012, 0, 6, 9);
            m.curve(CROWN[i], new V(s * .03, .02, .02), new V(s * .28, .25, -.05), new V(s * .40, -.10, -.15), new V(s * (.50 + t * .20), -.95 - t * .40, -.30), .025, .005, 2, 4, 7);
        }
        for (int i = 0; i < MANE.length; i++) {
            int s = i < 3 ? -1 : 1;
            // The first segment's curve ends at y -3.3, z -.42, matching the rest offset of the
            // strand's second bone apart from its s · .10 x shift, so the second curve starts near
            // where the first ends.
            m.curve(MANE[i][0], new V(0, 0, 0), new V(s * .06, -1.1, -.1), new V(s * .16, -2.3, -.26), new V(0, -3.3, -.42), .095, .055, 0, 6, 9);
            m.curve(MANE[i][1], new V(0, 0, 0), new V(s * .04, -1.0, -.12), new V(s * .10, -2.1, -.34), new V(s * .02, -3.0, -.50), .055, .008, 0, 6, 9);
            m.curve(MANE[i][0], new V(s * .03, 0, -.03), new V(s * .09, -1.0, -.12), new V(s * .15, -2.2, -.30), new V(s * .02, -3.2, -.44), .028, .006, 2, 4, 7);
        }

        for (int s : new int[]{-1, 1}) m.curve(LUMBAR, new V(s * .12, -.15, .05), new V(s * .23, .25, .18), new V(s * .12, 1.05, .12), new V(s * .10, 1.50, .02), .070, .038, 0, 8, 12);
        for (int i = 0; i < 4; i++) { int s = i < 2 ? -1 : 1; m.ellipsoid(CHEST, new V(s * .52, .58, .12 + i % 2 * .08), new V(.045, .060, .030), 3, 8, 5); m.curve(SPINE, new V(s * .18, .70, -.16), new V(s * .38, .10, -.42), new V(s * .28, -.60, -.38), new V(s * .12, -1.40, -.20), .045, .010, 0, 6, 10); }

        for (int s = 0; s < 2; s++) {
            int sg = s == 0 ? -1 : 1; m.ellipsoid(ARM[s], new V(0, 0, 0), new V(.25, .28, .24), 0, sides, 8);
            m.curve(ARM[s], new V(0, -.04, 0), new V(sg * .14, -.70, -.08), new V(-sg * .08, -1.90, .11), new V(0, -2.5, 0), .150, .105, 0, sides, 14);
            m.curve(ARM[s], new V(sg * .10, .05, .06), new V(sg * .22, -.70, .14), new V(sg * .16, -1.70, .18), new V(sg * .06, -2.5, 0), .070, .020, 0, 6, 9);
            m.curve(ARM[s], new V(-sg * .08, -.10, -.05), new V(-sg * .18, -.90, -.10), new V(-sg * .10, -1.90, -.08), new V(0, -2.5, 0), .045, .012, 1, 6, 9);
            m.ellipsoid(FORE[s], new V(0, 0, 0), new V(.135, .150, .130), 0, sides, 7);
            m.curve(FORE[s], new V(0, 0, 0), new V(sg * .10, -.70, -.10), new V(sg * .12, -2.00, -.06), new V(0, -2.68, 0), .140, .065, 0, sides, 14);
            m.curve(FORE[s], new V(sg * .08, 0, -.04), new V(sg * .16, -.65, -.08), new V(sg * .08, -2.10, -.06), new V(0, -2.70, 0), .029, .011, 1, 6, 12);
            m.curve(FORE[s], new V(sg * .10, 0, .05), new V(sg * .16, -.80, .08), new V(sg * .10, -2.10, .05), new V(0, -2.70, 0), .060, .012, 0, 6, 9);
            m.ellipsoid(HAND[s], new V(0, -.21, 0), new V(.240, .320, .090), 0, sides, 9);
            for (int f = 0; f < 5; f++) for (int j = 0; j < 3; j++) {
                // The finger length repeats the formula in the static block, so the tubes match
                // the joint spacing only while both copies agree. The last joint tapers to .008
                // and uses material 1.
                double length = f == 4 ? .27 : .37 + (.07 - Math.abs(f - 1.4) * .04); int bone = FINGER[s][f][j]; m.tube(bone, new V(0, 0, 0), new V(0, -length, 0), .047 - j * .009, j == 2 ? .008 : .041 - j * .008, .86, j == 2 ? 1 : 0, quality == 0 ? 5 : 7, 4);
                if (j < 2) m.ellipsoid(bone, new V(0, 0, 0), new V(.052, .063, .050), 0, 6, 5);
            }

            m.tube(THIGH[s], new V(0, 0, 0), new V(0, -2.98, 0), .160, .112, .78, 0, sides, 12);
            m.curve(THIGH[s], new V(sg * .10, 0, .02), new V(sg * .20, -1.0, .08), new V(sg * .12, -2.0, .05), new V(0, -2.9, 0), .050, .015, 0, 6, 9);
            m.ellipsoid(SHIN[s], new V(0, 0, .035), new V(.160, .170, .150), 0, sides, 7);
            m.tube(SHIN[s], new V(0, 0, 0), new V(0, -2.99, 0), .115, .073, .75, 0, sides, 12);
            m.curve(SHIN[s], new V(sg * .08, 0, .03), new V(sg * .12, -1.0, .05), new V(sg * .06, -2.0, .02), new V(0, -2.95, 0), .040, .010, 0, 6, 9);

            m.ellipsoid(FOOT[s], new V(0, .035, .22), new V(.180, .120, .440), 0, sides, 8);
            // Three toes fan out from the foot: the outer toes spread .13 apart at the tip and are
            // .12 shorter than the middle toe.
            for (int toe = 0; toe < 3; toe++) m.tube(FOOT[s], new V((toe - 1) * .095, .015, .34), new V((toe - 1) * .130, -.025, .77 - Math.abs(toe - 1) * .12), .047, .008, .70, 1, 6, 5);
        }
        for (int i = 0; i < 4; i++) { int s = i < 2 ? -1 : 1; m.curve(HIP, new V(s * (.2 + .15 * (i % 2)), -.1, -.1), new V(s * .45, -.9, -.35), new V(s * .3, -1.8, -.5), new V(s * .1, -2.6, -.4), .050, .010, 0, 6, 9); }
        for (int i = 0; i < 5; i++) { double q = (i - 2) * .09; m.curve(SPINE, new V(q, 1.2, -.19), new V(q * 1.7, .50, -.40), new V(q * 1.3, -.20, -.20), new V(q, -.7, -.04), .03, .013, 1, 6, 10); }
        // Each primitive has already appended its own vertices and quads, so build() only converts
        // the lists.
        return m.build();
    }

    private static final class Builder {
        /**
         * quality is read by ellipsoid and curve to reduce ring counts when it is 0.
         */
        final List<Vertex> vertices = new ArrayList<>(); final List<Integer> indices = new ArrayList<>(); final int quality;
        Builder(int q) { quality = q; }
        void vertex(int bone, V p, V n, double u, double v, int mat) {
            vertices.add(new Vertex(bone, (float) p.x, (float) p.y, (float) p.z, (float) n.x, (float) n.y, (float) n.z, (float) u, (float) v, mat));
        }
        /**
         * Expects (rings + 1) rows of (sides + 1) vertices starting at start, with the last column
         * repeating the first position for the seam. Each cell emits a, b, b+1, a+1.
         */
        void grid(int start, int rings, int sides) {
            for (int r = 0; r < rings; r++) for (int s = 0; s < sides; s++) {
                // For example, with sides 12, cell (r = 1, s = 2) gives a = start + 15 and b =
                // start + 28.
                int a = start + r * (sides + 1) + s, b = a + sides + 1;
                for (int k : new int[]{a, b, b + 1, a + 1}) indices.add(k);
            }
        }
        /**
         * Emits four new vertices per quad, so each face keeps its own flat normal n instead of
         * sharing vertices with neighbours.
         */
        void quad(int bone, V a, V b, V c, V d, V n, V center, int mat) {
            // UVs are planar in x and y around center over a span of 2.7, then clamped. A point at
            // center.x + 1.35 gets u = 1, and y above center lowers v.
            double ua = PunisherMotion.clamp(.5 + (a.x - center.x) / 2.7), va = PunisherMotion.clamp(.5 - (a.y - center.y) / 2.7);
            double ub = PunisherMotion.clamp(.5 + (b.x - center.x) / 2.7), vb = PunisherMotion.clamp(.5 - (b.y - center.y) / 2.7);
            double uc = PunisherMotion.clamp(.5 + (c.x - center.x) / 2.7), vc = PunisherMotion.clamp(.5 - (c.y - center.y) / 2.7);
            double ud = PunisherMotion.clamp(.5 + (d.x - center.x) / 2.7), vd = PunisherMotion.clamp(.5 - (d.y - center.y) / 2.7);
            vertex(bone, a, n, ua, va, mat); vertex(bone, b, n, ub, vb, mat); vertex(bone, c, n, uc, vc, mat); vertex(bone, d, n, ud, vd, mat);
            int i = vertices.size() - 4; for (int k : new int[]{i, i + 1, i + 2, i + 3}) indices.add(k);
        }
        void star(int bone, V center, double outer, double[] radii, double inner, double depth, double rotation, int matFace, int matEdge) {
            int n = 10; V[] outF = new V[n], outB = new V[n], inF = new V[n], inB = new V[n];
            for (int i = 0; i < n; i++) {
                // Ten points at 36-degree steps starting from 90 + rotation degrees. Even points
                // are tips scaled by radii[i / 2], and odd points sit at the fixed inner radius.
                double a = Math.toRadians(90 + rotation) + i * Math.PI / 5, rr = i % 2 == 0 ? outer * radii[i / 2 % radii.length] : inner;
                V e = new V(Math.cos(a) * rr, Math.sin(a) * rr, 0); outF[i] = center.add(e).add(new V(0, 0, depth)); outB[i] = center.add(e).add(new V(0, 0, -depth));
                // The inner ring sits at 30% of each point's radius, raised .07 past the front
                // face and pushed .03 behind the back face.
                inF[i] = center.add(e.mul(.30)).add(new V(0, 0, depth + .07)); inB[i] = center.add(e.mul(.30)).add(new V(0, 0, -depth - .03));
            }
            for (int i = 0; i < n; i++) {
                // The rim normal is the flattened direction from the center to the midpoint of the
                // segment's outer edge.
                int j = (i + 1) % n; V mid = outF[i].sub(center).add(outF[j].sub(center)).mul(.5); V edge = new V(mid.x, mid.y, 0).unit();
                // Three quads per segment: front face, outer rim and back face. The back face
                // lists its corners in reverse order, mirroring the front.
                quad(bone, inF[i], outF[i], outF[j], inF[j], new V(0, 0, 1), center, matFace); quad(bone, outF[i], outB[i], outB[j], outF[j], edge, center, matEdge); quad(bone, inB[j], outB[j], outB[i], inB[i], new V(0, 0, -1), center, matFace);
            }
        }
        void ellipsoid(int bone, V c, V r, int m, int sides, int rings) {
            // Quality 0 keeps two thirds of the rings, with at least 4: 10 becomes 6 and 5 becomes
            // 4.
            if (quality == 0) rings = Math.max(4, rings * 2 / 3); int start = vertices.size();
            // Latitude runs from the +Y pole (i = 0) to the -Y pole. The normal n / r, normalized,
            // is the true surface normal of an ellipsoid with radii r. Material 3 switches to
            // planar UVs.
            for (int i = 0; i <= rings; i++) { double y = Math.PI * i / rings; for (int k = 0; k <= sides; k++) { double a = k * 2 * Math.PI / sides; V n = new V(Math.sin(y) * Math.cos(a), Math.cos(y), Math.sin(y) * Math.sin(a)); vertex(bone, c.add(new V(n.x * r.x, n.y * r.y, n.z * r.z)), new V(n.x / r.x, n.y / r.y, n.z / r.z).unit(), m == 3 ? (n.x + 1) / 2 : (double) k / sides, m == 3 ? (n.y + 1) / 2 : (double) i / rings, m); } }
            grid(start, rings, sides);
        }
        void tube(int bone, V a, V b, double ra, double rb, double flatten, int mat, int sides, int rings) {
            // Control points at .33 and .67 of the segment keep the Bezier straight, so a tube is
            // a straight curve that can also be flattened.
            V d = b.sub(a); curve(bone, a, a.add(d.mul(.33)), a.add(d.mul(.67)), b, ra, rb, mat, sides, rings, flatten);
        }
        void curve(int bone, V a, V b, V c, V d, double ra, double rb, int mat, int sides, int rings) {
            // A flatten value of 1 keeps the cross-section round.
            curve(bone, a, b, c, d, ra, rb, mat, sides, rings, 1);
        }
        void curve(int bone, V a, V b, V c, V d, double ra, double rb, int mat, int sides, int rings, double flatten) {
            // Quality 0 keeps two thirds of the rings, with at least 3. V n is null until the
            // first ring picks a starting frame.
            if (quality == 0) rings = Math.max(3, rings * 2 / 3); int start = vertices.size(); V n = null;
            for (int i = 0; i <= rings; i++) {
                // p is the cubic Bezier point at t, and tan is its normalized derivative.
                double t = (double) i / rings, u = 1 - t; V p = a.mul(u * u * u).add(b.mul(3 * u * u * t)).add(c.mul(3 * u * t * t)).add(d.mul(t * t * t));
                V tan = b.sub(a).mul(3 * u * u).add(c.sub(b).mul(6 * u * t)).add(d.sub(c).mul(3 * t * t)).unit();
                // The first normal is perpendicular to the tangent and chosen against X when the
                // tangent is close to Y, so the cross product cannot vanish. Later rings remove
                // the new tangent component from the previous normal, carrying the frame along
                // without a sudden twist.
                if (n == null) n = tan.cross(Math.abs(tan.y) > .9 ? new V(1, 0, 0) : new V(0, 1, 0)).unit();
                else { double dot = n.x * tan.x + n.y * tan.y + n.z * tan.z; n = n.sub(tan.mul(dot)).unit(); }
                // The radius is drawn between ra and rb by t and swells by up to 10% at mid-length
                // (factor 1.1 at t = .5).
                V bi = tan.cross(n).unit(); double r = PunisherMotion.mix(ra, rb, t) * (1 + .10 * Math.sin(t * Math.PI));
                // The end rings shrink to 78% so that each piece tapers at its ends.
                if (i == 0 || i == rings) r *= .78;
                // flatten scales only the binormal direction of each ring, which makes the
                // cross-section an ellipse. u runs around the ring and v along the curve.
                for (int k = 0; k <= sides; k++) { double ang = k * Math.PI * 2 / sides; V normal = n.mul(Math.cos(ang)).add(bi.mul(Math.sin(ang))).unit(); V side = n.mul(Math.cos(ang) * r).add(bi.mul(Math.sin(ang) * r * flatten)); vertex(bone, p.add(side), normal, (double) k / sides, t, mat); }
            }
            grid(start, rings, sides);
        }
        /**
         * Converts the boxed index list to a primitive array that keeps the quad grouping.
         */
        Mesh build() { return new Mesh(vertices.toArray(Vertex[]::new), indices.stream().mapToInt(Integer::intValue).toArray()); }
    }
}
