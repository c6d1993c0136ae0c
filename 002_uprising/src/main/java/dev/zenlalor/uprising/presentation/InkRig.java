/*
 * Poses four fixed 2D bone rigs and skins a 41 by 57 vertex grid to them. targets turns a Motion
 * into per-bone angles in degrees, followed by three trailing values: body bob, stride and foot
 * lift. deform takes that array and, except for CHOIR, replaces the leg angles with two-bone IK.
 * It then chains each bone's rotation onto its parent's world transform and blends every grid
 * vertex through three bone transforms. Skin bindings are built once per kind when the class
 * initializes and are only read afterwards; all coordinates are in the grid's normalized 0 to 1
 * space.
 */
package dev.zenlalor.uprising.presentation;

/** 2D bone rigs and grid-mesh skinning for the ink avatars. */
public final class InkRig {
    public enum Kind { SPINDLE, CHOIR, REDACTOR, RIFT }
    public enum Activity { IDLE, WATCH, LISTEN, WINDUP, RUN, CLIMB, STRIKE, HOVER, CHARGE }
    /**
     * (x, y) is the pivot the bone rotates about and (endX, endY) its tip, both in grid space.
     * parent indexes the same rig array, with -1 for the root, and every parent index is lower
     * than its child's.
     */
    public record Bone(int parent, float x, float y, float endX, float endY) {}
    public record Motion(Activity activity, float elapsed, float gait, float time, int seed, float impact, float movement) {}

    public static final int COLS = 40;
    public static final int ROWS = 56;
    /**
     * 41 by 57 gives 2337 vertices; vertex v sits at column v % 41 and row v / 41.
     */
    public static final int VERTICES = (COLS + 1) * (ROWS + 1);
    /**
     * Every vertex blends exactly three bones, so each rig needs at least three.
     */
    private static final int MAX_INFLUENCES = 3;

    /**
     * One rig per Kind, indexed by ordinal, so the rows must stay in enum order. Where a bone's
     * parent is not the root, its pivot equals the parent's tip, which keeps each chain joined at
     * rest. In the non-CHOIR rigs, bones 6-7 and 8-9 are the pairs that deform solves by IK.
     */
    private static final Bone[][] BONES = {
            {new Bone(-1, 0.449013f, 0.474159f, 0.445747f, 0.214504f),
                    new Bone(0, 0.520867f, 0.163880f, 0.574758f, 0.090392f),
                    new Bone(0, 0.362461f, 0.185926f, 0.217937f, 0.418635f),
                    new Bone(2, 0.217937f, 0.418635f, 0.209772f, 0.807300f),
                    new Bone(0, 0.533931f, 0.218587f, 0.581290f, 0.461094f),
                    new Bone(4, 0.581290f, 0.461094f, 0.781338f, 0.750144f),
                    new Bone(0, 0.427783f, 0.486407f, 0.383691f, 0.671757f),
                    new Bone(6, 0.383691f, 0.671757f, 0.328984f, 0.992651f),
                    new Bone(0, 0.469426f, 0.492122f, 0.568225f, 0.714217f),
                    new Bone(8, 0.568225f, 0.714217f, 0.529849f, 0.992651f)},
            {new Bone(-1, 0.494313f, 0.816441f, 0.494313f, 0.563936f),
                    new Bone(0, 0.494313f, 0.474081f, 0.494313f, 0.399012f),
                    new Bone(0, 0.380572f, 0.550287f, 0.261144f, 0.658341f),
                    new Bone(2, 0.261144f, 0.658341f, 0.045037f, 0.706112f),
                    new Bone(0, 0.594405f, 0.552562f, 0.705871f, 0.658341f),
                    new Bone(4, 0.705871f, 0.658341f, 0.948139f, 0.703837f),
                    new Bone(0, 0.395358f, 0.585547f, 0.223610f, 0.761845f),
                    new Bone(6, 0.223610f, 0.761845f, 0.089396f, 0.894922f),
                    new Bone(0, 0.592130f, 0.586684f, 0.754779f, 0.768670f),
                    new Bone(8, 0.754779f, 0.768670f, 0.917429f, 0.902884f),
                    new Bone(0, 0.399908f, 0.518440f, 0.320290f, 0.545738f),
                    new Bone(10, 0.320290f, 0.545738f, 0.257732f, 0.575310f),
                    new Bone(0, 0.585306f, 0.517302f, 0.684260f, 0.542325f),
                    new Bone(12, 0.684260f, 0.542325f, 0.755917f, 0.575310f),
                    new Bone(0, 0.494313f, 0.828952f, 0.488626f, 0.992739f)},
            {new Bone(-1, 0.503899f, 0.623741f, 0.495348f, 0.377463f),
                    new Bone(0, 0.471404f, 0.240641f, 0.433778f, 0.144866f),
                    new Bone(0, 0.428648f, 0.291949f, 0.332873f, 0.524546f),
                    new Bone(2, 0.332873f, 0.524546f, 0.231967f, 0.864889f),
                    new Bone(0, 0.570600f, 0.297080f, 0.683477f, 0.531387f),
                    new Bone(4, 0.683477f, 0.531387f, 0.758729f, 0.851207f),
                    new Bone(0, 0.479956f, 0.616900f, 0.435489f, 0.793058f),
                    new Bone(6, 0.435489f, 0.793058f, 0.432068f, 0.984608f),
                    new Bone(0, 0.546656f, 0.622031f, 0.594544f, 0.796478f),
                    new Bone(8, 0.594544f, 0.796478f, 0.645852f, 0.988028f)},
            {new Bone(-1, 0.56f, 0.42f, 0.53f, 0.20f), new Bone(0, 0.51f, 0.16f, 0.50f, 0.11f),
                    new Bone(0, 0.52f, 0.18f, 0.34f, 0.17f), new Bone(2, 0.34f, 0.17f, 0.23f, 0.24f),
                    new Bone(0, 0.54f, 0.18f, 0.68f, 0.105f), new Bone(4, 0.68f, 0.105f, 0.74f, 0.18f),
                    new Bone(0, 0.53f, 0.40f, 0.47f, 0.66f), new Bone(6, 0.47f, 0.66f, 0.43f, 0.94f),
                    new Bone(0, 0.61f, 0.40f, 0.65f, 0.66f), new Bone(8, 0.65f, 0.66f, 0.65f, 0.94f),
                    new Bone(0, 0.50f, 0.225f, 0.41f, 0.30f), new Bone(10, 0.41f, 0.30f, 0.475f, 0.37f),
                    new Bone(0, 0.57f, 0.22f, 0.72f, 0.29f), new Bone(12, 0.72f, 0.29f, 0.70f, 0.35f),
                    new Bone(0, 0.50f, 0.44f, 0.37f, 0.41f), new Bone(14, 0.37f, 0.41f, 0.32f, 0.49f),
                    new Bone(0, 0.62f, 0.43f, 0.73f, 0.42f), new Bone(16, 0.73f, 0.42f, 0.785f, 0.52f)}
    };

    public static int boneCount(Kind kind) { return BONES[kind.ordinal()].length; }

    /**
     * Smoothstep: the input is clamped to 0..1 and mapped through 3x² - 2x³. For example, 0.25
     * gives 0.15625 and 0.5 gives 0.5, with zero slope at both ends.
     */
    public static float ease(float x) { x = clamp(x, 0, 1); return x * x * (3 - 2 * x); }
    private static float sin(float radians) { return (float) Math.sin(radians); }
    private static float radians(float degrees) { return degrees * (float) Math.PI / 180; }
    private static float clamp(float x, float low, float high) { return Math.max(low, Math.min(high, x)); }

    /**
     * Each frame is {time, value}, with times ascending; the last frame's time is the duration.
     * The first frame at or after the time ends the segment, and the value is eased between that
     * frame's neighbours. For example, 4.75 against {4, 0} and {5.5, 7} gives a = 0.5 and a value
     * of 3.5.
     */
    private static float timeline(float seconds, float[][] frames, boolean loop) {
        float duration = frames[frames.length - 1][0];
        seconds = loop ? seconds % duration : clamp(seconds, 0, duration);
        // Java's % keeps the dividend's sign, so a negative looping time is shifted back into
        // range. The clamped branch never arrives here negative.
        if (seconds < 0) seconds += duration;
        for (int i = 1; i < frames.length; i++) {
            if (seconds <= frames[i][0]) {
                float a = (seconds - frames[i - 1][0]) / (frames[i][0] - frames[i - 1][0]);
                return frames[i - 1][1] + (frames[i][1] - frames[i - 1][1]) * ease(a);
            }
        }
        return frames[frames.length - 1][1];
    }

    // One angle per bone, then body bob, stride length and foot lift.
    public static float[] targets(Kind kind, Motion motion) {
        // Layout: [0, boneCount) holds angles in degrees, then bob at length-3 (a vertical shift
        // of the root, in grid units), stride at length-2 and lift at length-1. deform reads these
        // same positions.
        float[] out = new float[boneCount(kind) + 3];
        float time = motion.time() / 20f;
        float gait = motion.gait();
        // Offsets are 0.61 apart, and seeds congruent mod 7 share a phase. A negative seed gives a
        // negative offset, which the timeline's wrap absorbs.
        float phase = (motion.seed() % 7) * 0.61f;
        out[0] = sin(time * 0.57f + phase) * 0.55f;
        out[out.length - 3] = sin(time * 0.47f + phase) * 0.0025f;
        out[out.length - 2] = 0;
        out[out.length - 1] = 0;
        // A looping 16-unit curve for bone 1: flat until 4, up to 7 degrees by 5.5, held to 9,
        // down to -2 by 9.4, and back to 0 at 16.
        out[1] = timeline(time + phase, new float[][]{{0, 0}, {4, 0}, {5.5f, 7}, {9, 7}, {9.4f, -2},
                {14, -2}, {16, 0}}, true);

        // RIFT returns early, so the switch and the strike overlay below never apply to it.
        if (kind == Kind.RIFT) {
            out[0] = sin(time * 0.17f + phase) * 0.7f;
            out[1] = -out[0] + sin(time * 0.29f) * 2.8f;
            out[out.length - 3] = sin(time * 0.22f) * 0.002f;
            float reach = motion.activity() == Activity.WINDUP || motion.activity() == Activity.STRIKE
                    ? ease(motion.elapsed() / 60f) : 0;
            // These are the first bones of the pairs 2-3, 4-5, 10-11, 12-13, 14-15 and 16-17. side
            // mirrors the two sides, and each child counter-bends against its parent; reach ramps
            // over 60 elapsed units. Bones 6-9 stay 0 here and are replaced by IK in deform.
            for (int i : new int[]{2, 4, 10, 12, 14, 16}) {
                float side = i == 2 || i == 10 || i == 14 ? 1 : -1;
                out[i] = side * (sin(time * (0.21f + i * 0.003f) + i * 0.41f) * 2.7f + reach * 7f);
                out[i + 1] = -side * (sin(time * 0.27f + i * 0.47f - 0.6f) * 5.5f + reach * 11f);
            }
            if (motion.activity() == Activity.RUN || motion.activity() == Activity.CHARGE) {
                // Stride and lift scale with movement without a clamp, at half or less of the
                // generic run's full-intensity values.
                out[out.length - 2] = 0.013f * motion.movement();
                out[out.length - 1] = 0.009f * motion.movement();
                out[0] += sin(gait) * 0.8f * motion.movement();
            }
            if (motion.activity() == Activity.LISTEN) {
                out[1] += ease(motion.elapsed() / 55f) * 9f;
                out[0] -= ease(motion.elapsed() / 55f) * 2f;
            }
            return out;
        }
        // CHOIR gets no IK in deform, so its angles for bones 6-9 are used as set here, and stride
        // and lift stay 0.
        if (kind == Kind.CHOIR) {
            out[0] = sin(time * 0.21f) * 0.80f;
            out[out.length - 3] = sin(time * 0.35f) * 0.006f;
            out[1] = -out[0] + sin(time * 0.18f) * 0.60f;
            // side follows i / 2: i = 2, 6 and 10 get +1, while 4, 8 and 12 get -1. Each child
            // bends opposite to its parent by 3 ± 7 degrees.
            for (int i = 2; i < 14; i += 2) {
                float side = (i / 2) % 2 == 1 ? 1 : -1;
                out[i] = side * (2 + sin(time * (0.34f + i % 3 * 0.035f) + i * 0.73f) * 4.5f);
                out[i + 1] = -side * (3 + sin(time * 0.42f + i * 0.61f) * 7);
            }
            out[14] = sin(time * 0.52f) * 3;
            return out;
        }

        // SPINDLE and REDACTOR share everything below. The activity cases add to or overwrite this
        // idle sway of bones 2-5.
        out[2] = sin(time * 0.63f + phase) * 1.4f;
        out[3] = sin(time * 0.51f + 0.8f) * 1.2f;
        out[4] = sin(time * 0.59f + phase + 2) * 1.2f;
        out[5] = sin(time * 0.49f + 2.5f) * 1.4f;
        // IDLE and STRIKE have no case and keep the idle values; STRIKE is layered on after the
        // switch.
        switch (motion.activity()) {
            case WATCH -> {
                float watch = ease(motion.elapsed() / 32f);
                // The only kind-specific branch: bone 1 turns +13 degrees for SPINDLE and -15 for
                // REDACTOR.
                out[0] -= watch * 3; out[1] += watch * (kind == Kind.SPINDLE ? 13 : -15);
                out[3] -= watch * 4; out[5] += watch * 3;
            }
            case LISTEN -> {
                float listen = ease(motion.elapsed() / 25f);
                out[0] += listen * 3; out[1] -= listen * 22;
                out[2] += listen * 4; out[4] -= listen * 4;
            }
            case WINDUP -> {
                // Clamped rather than looped, so wind reaches 0.35 at 8 and 1 at 16, and stays 1
                // from there on.
                float wind = timeline(motion.elapsed(), new float[][]{{0, 0}, {8, 0.35f}, {16, 1}, {24, 1}}, false);
                out[0] -= wind * 8; out[1] += wind * 6;
                out[2] += wind * 16; out[3] -= wind * 19; out[4] -= wind * 14; out[5] += wind * 20;
                out[out.length - 3] = wind * 0.013f;
            }
            case RUN, CHARGE -> {
                // The 0.2 floor keeps the limbs swinging and the feet striding even at near-zero
                // movement.
                float intensity = clamp(motion.movement(), 0.2f, 1);
                out[0] = -5 + sin(gait * 2) * 1.2f; out[1] = 5 + sin(gait) * 1.1f;
                out[2] = sin(gait + (float) Math.PI) * 13 * intensity; out[4] = sin(gait) * 13 * intensity;
                // The max(0, ...) terms add extra bend on one half of the cycle only. For example,
                // gait = π/2 gives out[3] = -7 - 11·intensity and out[5] = 7.
                out[3] = -7 - Math.max(0, sin(gait)) * 11 * intensity;
                out[5] = 7 + Math.max(0, -sin(gait)) * 11 * intensity;
                out[out.length - 2] = 0.026f * intensity;
                out[out.length - 1] = 0.017f * intensity;
                // |sin| peaks twice per gait cycle, giving one bob per step.
                out[out.length - 3] = Math.abs(sin(gait)) * 0.003f;
            }
            case CLIMB -> {
                out[0] = sin(gait) * 3; out[1] = -out[0];
                out[2] = -35 + sin(gait) * 17; out[3] = 33 + sin(gait) * 19;
                out[4] = 35 + sin(gait + (float) Math.PI) * 17;
                out[5] = -33 - sin(gait + (float) Math.PI) * 19;
                out[out.length - 2] = 0.012f; out[out.length - 1] = 0.038f;
            }
            case HOVER -> out[out.length - 3] = sin(time * 0.38f) * 0.008f;
        }
        // During STRIKE, the overlay repeats every 28 elapsed units. Otherwise, a positive impact
        // plays it once, since the clamped timeline returns 0 from 14 on. For example, direct = 5
        // gives strike = 1, which lowers out[2] by 24 degrees.
        float direct = motion.activity() == Activity.STRIKE ? motion.elapsed() % 28 : motion.impact();
        if (motion.activity() == Activity.STRIKE || direct > 0) {
            float strike = timeline(direct, new float[][]{{0, 0}, {3, -0.25f}, {5, 1}, {8, 0.7f}, {14, 0}}, false);
            out[0] -= strike * 7; out[1] += strike * 5;
            out[2] -= strike * 24; out[3] += strike * 31; out[4] += strike * 22; out[5] -= strike * 29;
        }
        return out;
    }

    /**
     * angles must have targets' layout for the same kind, and gait is the step phase in radians.
     * The result interleaves x and y for each vertex, 4674 floats in all.
     */
    public static float[] deform(Kind kind, float[] angles, float gait) {
        Bone[] bones = BONES[kind.ordinal()];
        // The IK loop overwrites leg angles, so working on a clone leaves the caller's array
        // unchanged.
        float[] adjusted = angles.clone();
        Affine[] world = new Affine[bones.length];
        world[0] = Affine.rotate(radians(adjusted[0]), bones[0].x, bones[0].y);
        // The bob is added after the rotation, so it shifts the root vertically in world space,
        // and every bone chains from the root.
        world[0].ty += adjusted[adjusted.length - 3];

        if (kind != Kind.CHOIR) {
            // Legs are placed by IK: each foot follows the gait, the two legs half a cycle apart.
            for (int i : new int[]{6, 8}) {
                Bone thigh = bones[i], shin = bones[i + 1];
                float local = gait + (i == 8 ? (float) Math.PI : 0);
                // A foot rises only while sin(local) is positive and stays planted for the other
                // half of the cycle.
                float lift = Math.max(0, sin(local)) * adjusted[adjusted.length - 1];
                float targetX = shin.endX + sin(local) * adjusted[adjusted.length - 2], targetY = shin.endY - lift;
                // The thighs are children of the root, so the world target is mapped back through
                // the root's sway and bob into the rest frame that ik solves in. The foot then
                // lands on the target whatever the root does.
                float[] inParent = world[0].inverse(targetX, targetY);
                float[] ik = ik(thigh, shin, inParent[0], inParent[1]);
                adjusted[i] = ik[0];
                adjusted[i + 1] = ik[1];
            }
        }
        // Because parents precede children, world[bone.parent] is already built. An angle of 0
        // leaves a bone in its rest pose relative to its parent.
        for (int i = 1; i < bones.length; i++) {
            Bone bone = bones[i];
            world[i] = world[bone.parent].multiply(Affine.rotate(radians(adjusted[i]), bone.x, bone.y));
        }

        Mesh mesh = MESH[kind.ordinal()];
        float[] out = new float[VERTICES * 2];
        for (int v = 0; v < VERTICES; v++) {
            float u = (v % (COLS + 1)) / (float) COLS, w = (v / (COLS + 1)) / (float) ROWS;
            float x = 0, y = 0;
            for (int i = 0; i < MAX_INFLUENCES; i++) {
                Affine bone = world[mesh.bones[v * MAX_INFLUENCES + i]];
                float weight = mesh.weights[v * MAX_INFLUENCES + i];
                // Linear blend: each bone's transform is applied to the rest position (u, w), and
                // the results are summed by weight. Since the weights sum to 1, a vertex whose
                // bones are all at rest stays where it is.
                x += (bone.m00 * u + bone.m01 * w + bone.tx) * weight;
                y += (bone.m10 * u + bone.m11 * w + bone.ty) * weight;
            }
            out[v * 2] = x; out[v * 2 + 1] = y;
        }
        return out;
    }

    /**
     * Solves in the parent's rest frame and returns degrees: the thigh relative to its rest
     * direction, and the shin relative to the already-rotated thigh.
     */
    private static float[] ik(Bone thigh, Bone shin, float targetX, float targetY) {
        double l1 = Math.hypot(thigh.endX - thigh.x, thigh.endY - thigh.y);
        double l2 = Math.hypot(shin.endX - shin.x, shin.endY - shin.y);
        double dx = targetX - thigh.x, dy = targetY - thigh.y;
        // Clamping just under full leg length keeps acos defined, so a target out of reach
        // straightens the leg toward it. The floor keeps the division below off zero.
        double d = Math.max(1e-5, Math.min(l1 + l2 - 1e-5, Math.hypot(dx, dy)));
        double source = Math.atan2(dy, dx);
        double cosine = (l1 * l1 + d * d - l2 * l2) / (2 * l1 * d);
        double bend = Math.acos(Math.max(-1, Math.min(1, cosine)));
        double thighBase = Math.atan2(thigh.endY - thigh.y, thigh.endX - thigh.x);
        double shinBase = Math.atan2(shin.endY - shin.y, shin.endX - shin.x);
        // The 2D cross product gives the side the rest knee bends to, and the solution bends to
        // that same side.
        double cross = (thigh.endX - thigh.x) * (shin.endY - shin.y) -
                (thigh.endY - thigh.y) * (shin.endX - shin.x);
        double bendSign = cross >= 0 ? 1 : -1;
        double thighAngle = source - bendSign * bend;
        double kneeX = thigh.x + Math.cos(thighAngle) * l1, kneeY = thigh.y + Math.sin(thighAngle) * l1;
        double shinAngle = Math.atan2(targetY - kneeY, targetX - kneeX);
        // deform composes the shin under the thigh, so the thigh's change is subtracted. For
        // example, a thigh turned 10 degrees and a shin direction turned 25 degrees give 15.
        return new float[]{(float) Math.toDegrees(thighAngle - thighBase),
                (float) Math.toDegrees(shinAngle - shinBase - (thighAngle - thighBase))};
    }

    private static final class Affine {
        float m00 = 1, m01, m10, m11 = 1, tx, ty;
        /**
         * The translation is chosen so that the pivot (cx, cy) maps to itself.
         */
        static Affine rotate(float r, float cx, float cy) {
            Affine a = new Affine(); a.m00 = (float) Math.cos(r); a.m01 = -(float) Math.sin(r);
            a.m10 = -a.m01; a.m11 = a.m00; a.tx = cx - a.m00 * cx - a.m01 * cy;
            a.ty = cy - a.m10 * cx - a.m11 * cy; return a;
        }
        /**
         * Returns this × b, so a point passes through b first and then this, which places a
         * child's rotation inside its parent's transform.
         */
        Affine multiply(Affine b) {
            Affine r = new Affine(); r.m00 = m00 * b.m00 + m01 * b.m10; r.m01 = m00 * b.m01 + m01 * b.m11;
            r.m10 = m10 * b.m00 + m11 * b.m10; r.m11 = m10 * b.m01 + m11 * b.m11;
            r.tx = m00 * b.tx + m01 * b.ty + tx; r.ty = m10 * b.tx + m11 * b.ty + ty; return r;
        }
        float[] inverse(float x, float y) {
            // For the rotation products built here, denom is 1 up to rounding.
            x -= tx; y -= ty; float denom = m00 * m11 - m01 * m10;
            return new float[]{(m11 * x - m01 * y) / denom, (-m10 * x + m00 * y) / denom};
        }
    }

    private static final class Mesh {
        /**
         * Vertex v's slots run from v·3 to v·3 + 2, nearest bone first.
         */
        final int[] bones = new int[VERTICES * MAX_INFLUENCES];
        final float[] weights = new float[VERTICES * MAX_INFLUENCES];
        // Each vertex is bound to its three nearest bones, weighted by inverse squared distance.
        Mesh(Bone[] rig) {
            for (int v = 0; v < VERTICES; v++) {
                float u = (v % (COLS + 1)) / (float) COLS, w = (v / (COLS + 1)) / (float) ROWS;
                float[] distance = new float[rig.length]; int[] best = {0, 0, 0};
                for (int b = 0; b < rig.length; b++) distance[b] = distance(u, w, rig[b]);
                for (int slot = 0; slot < MAX_INFLUENCES; slot++) {
                    int min = 0;
                    // Each pass takes the nearest bone not yet chosen, with ties going to the
                    // lower index. Setting its distance to MAX_VALUE excludes it from later
                    // passes.
                    for (int b = 1; b < rig.length; b++) if (distance[b] < distance[min]) min = b;
                    best[slot] = min; bones[v * MAX_INFLUENCES + slot] = min;
                    // The 0.00004 term keeps a vertex lying on a bone finite, capping its raw
                    // weight at 25000. For example, distances 0.01, 0.02 and 0.04 give about 7143,
                    // 2273 and 610, which normalize to about 0.71, 0.23 and 0.06.
                    weights[v * MAX_INFLUENCES + slot] = 1 / (0.00004f + distance[min] * distance[min]);
                    distance[min] = Float.MAX_VALUE;
                }
                float sum = weights[v * MAX_INFLUENCES] + weights[v * MAX_INFLUENCES + 1] +
                        weights[v * MAX_INFLUENCES + 2];
                for (int slot = 0; slot < MAX_INFLUENCES; slot++)
                    weights[v * MAX_INFLUENCES + slot] /= sum;
            }
        }
        private float distance(float x, float y, Bone b) {
            float ax = b.endX - b.x, ay = b.endY - b.y;
            // t projects the point onto the pivot-to-tip line; clamping it to 0..1 makes points
            // past either end measure to that endpoint.
            float t = clamp(((x - b.x) * ax + (y - b.y) * ay) / (ax * ax + ay * ay), 0, 1);
            return (float) Math.hypot(x - b.x - ax * t, y - b.y - ay * t);
        }
    }

    /**
     * Static fields initialize in textual order, and the constructor reads BONES, so this must
     * stay below it.
     */
    private static final Mesh[] MESH = new Mesh[Kind.values().length];
    static {
        for (Kind kind : Kind.values()) MESH[kind.ordinal()] = new Mesh(BONES[kind.ordinal()]);
    }
}
