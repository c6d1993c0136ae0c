/*
 * Builds the per-joint rotations and world matrices for a 22-joint rig laid out in a flat picture
 * plane. `pose` turns a `Motion` state and a look direction into Euler angles in radians, three
 * per joint. `matrices` then chains those angles down the parent table into one matrix per joint.
 * Last, `solve` can re-aim either leg at a foot goal. Callers are expected to pass the array from
 * `pose` to `matrices`, because both index it as joint × 3 + axis.
 */
package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SpindleRig3D {
    public static final int JOINTS = 22;
    /**
     * Parent index of each joint, with -1 for the root; every entry is smaller than its own index,
     * which lets `matrices` build each parent before its children. Joints 12–16 hang from joint 10
     * and 17–21 from joint 11.
     */
    public static final int[] PARENT = {
            -1, 0, 0, 2, 0, 4, 0, 6, 0, 8, 3, 5, 10, 10, 10, 10, 10, 11, 11, 11, 11, 11,
    };

    /**
     * Pivot positions as (x, y) fractions of the layout, with y growing downwards.
     */
    private static final float[][] POINT = {
            {0.449f, 0.474f}, {0.521f, 0.164f}, {0.362f, 0.186f}, {0.218f, 0.419f},
            {0.534f, 0.219f}, {0.581f, 0.461f}, {0.428f, 0.486f}, {0.384f, 0.672f},
            {0.469f, 0.492f}, {0.568f, 0.714f}, {0.210f, 0.807f}, {0.781f, 0.750f},
            {0.200f, 0.860f}, {0.207f, 0.876f}, {0.218f, 0.876f}, {0.224f, 0.852f},
            {0.234f, 0.837f}, {0.778f, 0.791f}, {0.786f, 0.817f}, {0.800f, 0.815f},
            {0.812f, 0.803f}, {0.822f, 0.785f},
    };

    /**
     * Centres x on a fixed offset and flips y, so the layout's downward y becomes upward; joint 0
     * maps to about (-0.0002, 0.526, 0).
     */
    public static Vector3f pivot(int joint) {
        return new Vector3f(POINT[joint][0] - 0.44921875f, 1.0f - POINT[joint][1], 0.0f);
    }

    /**
     * Ankle point for the leg IK: side 0 is the thigh-6 leg and any other side the thigh-8 leg,
     * both just above y = 0.
     */
    public static Vector3f foot(int side) {
        return new Vector3f(side == 0 ? 0.329f - 0.44921875f : 0.530f - 0.44921875f, 0.007f, 0.0f);
    }

    private static float rad(float degrees) {
        return degrees * (float) Math.PI / 180.0f;
    }

    private static float smooth(float value) {
        return (float) ColossusMotion.smooth(value);
    }

    /**
     * Takes degrees and stores radians at bone × 3 for X, +1 for Y and +2 for Z.
     */
    private static void set(float[] angles, int bone, float x, float y, float z) {
        angles[bone * 3] = rad(x);
        angles[bone * 3 + 1] = rad(y);
        angles[bone * 3 + 2] = rad(z);
    }

    /**
     * Writes a base idle sway and head look for joints 0–5, 10 and 11, then adds mode offsets on
     * top. Joints 12–21 are set by the loop below.
     */
    public static float[] pose(Motion state, float lookYaw, float lookPitch) {
        float[] angle = new float[JOINTS * 3];
        float time = state.time / 20.0f;
        float gait = state.gait;
        float speed = Math.max(0.0f, Math.min(1.0f, state.speed));
        // The seed staggers phases and glance timing, so rigs with different seeds drift apart;
        // for example, seed 5 gives clock 3.05, a 15-second cycle and direction -1.
        float clock = Math.floorMod(state.seed, 17) * 0.61f;
        float glanceCycle = 10.0f + Math.floorMod(state.seed, 9);
        float localGlance = (time + clock) % glanceCycle;
        // The glance stays at 0 for 3 s, eases up over 1 s, holds until 7 s and eases back down
        // over 2 s. It then stays at 0 until the cycle wraps.
        float glance = localGlance < 3.0f
                ? 0.0f
                : localGlance < 4.0f
                ? smooth(localGlance - 3.0f)
                : localGlance < 7.0f
                ? 1.0f
                : 1.0f - smooth((localGlance - 7.0f) / 2.0f);
        float glanceDirection = Math.floorMod(state.seed, 2) == 0 ? 1.0f : -1.0f;
        glance *= glanceDirection;

        set(angle, 0, (float) Math.sin(time * 0.57 + clock) * 0.7f, 0.0f,
                (float) Math.sin(time * 0.39 + clock) * 0.6f);
        set(angle, 1, Math.max(-25.0f, Math.min(25.0f, lookPitch))
                        + (float) Math.sin(time * 0.63) * 1.2f,
                -Math.max(-55.0f, Math.min(55.0f, lookYaw)) + glance * 5.0f,
                glance * 4.0f + (float) Math.sin(time * 0.37) * 1.3f);
        for (int side = 0; side < 2; side++) {
            int upper = side == 0 ? 2 : 4;
            int lower = side == 0 ? 3 : 5;
            float outward = side == 0 ? 1.0f : -1.0f;
            set(angle, upper, (float) Math.sin(time * 0.41 + side) * 1.7f, outward * 1.5f,
                    (float) Math.sin(time * 0.31 + side) * 1.3f);
            set(angle, lower, (float) Math.sin(time * 0.39 + side - 0.8) * 2.0f, outward * 2.0f, 0.0f);
            set(angle, 10 + side, (float) Math.sin(time * 0.47 + side) * 3.0f, 0.0f, outward * 2.0f);
        }
        // These indices are flat, so angle[5] is joint 1's Z, angle[3] joint 1's X, angle[6] joint
        // 2's X, angle[12] joint 4's X and angle[9] joint 3's X.
        if (state.mode == Mode.WATCH) {
            angle[5] += rad(glance * 7.0f);
            angle[3] += rad(smooth(state.age / 22.0f) * 3.0f);
        }
        if (state.mode == Mode.LISTEN) {
            angle[5] += rad(13.0f * smooth(state.age / 18.0f));
            angle[0] += rad(2.0f);
            angle[6] += rad(-4.0f);
        }
        if (state.mode == Mode.RUN) {
            angle[0] += rad(8.0f * speed);
            angle[3] -= rad(5.0f * speed);
            angle[6] += rad((float) Math.sin(gait + 0.3) * 17.0f * speed);
            angle[12] -= rad((float) Math.sin(gait) * 14.0f * speed);
            angle[9] += rad((float) Math.sin(gait - 0.65) * 9.0f * speed);
            angle[15] -= rad((float) Math.sin(gait - 0.75) * 11.0f * speed);
            angle[2] += rad((float) Math.sin(gait) * 1.8f * speed);
        }
        if (state.mode == Mode.CLIMB) {
            angle[0] += rad(13.0f);
            angle[6] += rad(-82.0f + (float) Math.sin(gait) * 22.0f);
            angle[12] += rad(-82.0f - (float) Math.sin(gait) * 22.0f);
            angle[9] += rad(-16.0f);
            angle[15] += rad(-16.0f);
            angle[3] -= rad(17.0f);
        }
        // During STRIKE the value starts at 0.3, reaches 1.0 at age 9 and settles back to 0.3 from
        // age 18 on.
        float reach = state.mode == Mode.WINDUP
                ? smooth(state.age / 22.0f)
                : state.mode == Mode.STRIKE
                ? 0.3f + 0.7f * (float) Math.sin(Math.PI * Math.min(1.0f, state.age / 18.0f))
                : 0.0f;
        // A positive impact adds a hump that peaks at impact 9 and is back at 0 by 18. Taking the
        // max with reach keeps the two from stacking.
        float transfer = state.impact > 0.0f
                ? (float) Math.sin(Math.PI * Math.min(1.0f, state.impact / 18.0f))
                : 0.0f;
        float extension = Math.max(reach, transfer);
        if (extension > 0.0f) {
            angle[0] += rad(9.0f * extension);
            angle[6] += rad(-32.0f * extension);
            angle[12] += rad(-41.0f * extension);
            angle[9] += rad(-25.0f * extension);
            angle[15] += rad(-18.0f * extension);
            angle[3] += rad(-8.0f * extension);
        }
        // Each of the ten joints gets a base curl of 4°, a sway, a stagger of 0–6° from bone % 5,
        // and up to 28° more at full extension.
        for (int bone = 12; bone < 22; bone++) {
            double phase = bone * 0.71;
            float hook = 4.0f + (float) Math.sin(time * 0.47 + phase) * 2.0f
                    + (bone % 5) * 1.5f + extension * 28.0f;
            set(angle, bone, hook,
                    (float) Math.sin(time * 0.32 + bone) * 2.0f, 0.0f);
        }
        // Progress ramps linearly over 46 ticks, and the shake and roll amplitudes grow with it.
        if (state.mode == Mode.TEAR) {
            float progress = Math.min(1.0f, state.age / 46.0f);
            float shake = (float) Math.sin(state.age * 1.7) * (2.0f + 9.0f * progress);
            float roll = (float) Math.sin(state.age * 0.9) * (3.0f + 14.0f * progress);
            angle[0] += rad(shake);
            angle[1] += rad(-18.0f * progress + roll);
            angle[6] += rad(-40.0f * progress);
            angle[12] += rad(-46.0f * progress);
            angle[9] += rad(30.0f * progress);
            angle[15] += rad(34.0f * progress);
            for (int bone = 12; bone < 22; bone++) {
                angle[bone * 3] -= rad((14.0f + (bone % 5) * 4.0f) * progress);
                angle[bone * 3 + 2] += rad((bone % 2 == 0 ? 1.0f : -1.0f) * 10.0f * progress);
            }
        }
        return angle;
    }

    /**
     * Either goal may be null, which leaves that leg on its forward-kinematics pose.
     */
    public static Matrix4f[] matrices(float[] angle, Motion state, Vector3f leftGoal, Vector3f rightGoal) {
        Matrix4f[] matrix = new Matrix4f[JOINTS];
        // Lowers the whole body for some modes. This uses the raw speed, whereas `pose` clamps
        // speed to 0..1.
        float body = state.mode == Mode.RUN
                ? -0.035f * state.speed
                : state.mode == Mode.WINDUP
                ? -0.018f
                : state.mode == Mode.CLIMB
                ? -0.04f
                : state.mode == Mode.TEAR
                ? -0.03f * smooth(Math.min(1.0f, state.age / 46.0f))
                : 0.0f;
        for (int bone = 0; bone < JOINTS; bone++) {
            Vector3f center = pivot(bone);
            // Rotates about the joint's own pivot by translating it to the origin, rotating and
            // translating back.
            Matrix4f local = new Matrix4f()
                    .translate(center)
                    .rotateXYZ(angle[bone * 3], angle[bone * 3 + 1], angle[bone * 3 + 2])
                    .translate(-center.x, -center.y, -center.z);
            matrix[bone] = PARENT[bone] < 0
                    ? new Matrix4f().translate(0.0f, body, 0.0f).mul(local)
                    : new Matrix4f(matrix[PARENT[bone]]).mul(local);
        }
        // The IK runs after the full chain is built and replaces the thigh and shin matrices.
        if (leftGoal != null) solve(matrix, 0, leftGoal);
        if (rightGoal != null) solve(matrix, 1, rightGoal);
        return matrix;
    }

    /**
     * Two-bone IK: it finds a new knee position from the bone lengths and the clamped distance to
     * the goal, then rotates the thigh and the shin onto it.
     */
    private static void solve(Matrix4f[] matrix, int side, Vector3f worldGoal) {
        int thigh = side == 0 ? 6 : 8;
        int shin = thigh + 1;
        Vector3f hip = pivot(thigh);
        Vector3f knee = pivot(shin);
        Vector3f ankle = foot(side);
        // Moves the goal into the root joint's frame so it can be compared with the rest-pose
        // pivots.
        Vector3f local = new Matrix4f(matrix[0]).invert().transformPosition(new Vector3f(worldGoal));
        Vector3f direction = new Vector3f(local).sub(hip);
        float upper = hip.distance(knee);
        float lower = knee.distance(ankle);
        // Clamps the reach to just under full leg length, so the square root below stays real and
        // a goal at the hip cannot divide by zero.
        float reach = Math.max(0.001f, Math.min(upper + lower - 0.00002f,
                direction.length()));
        direction.normalize();
        local.set(hip).add(new Vector3f(direction).mul(reach));
        // Law of cosines: `along` is the knee's distance along the hip-to-goal line and `aside`
        // its offset from that line. With upper ≈ 0.191, lower ≈ 0.326 and reach 0.5, along ≈ 0.18
        // and aside ≈ 0.063.
        float along = (upper * upper - lower * lower + reach * reach)
                / (2.0f * reach);
        float aside = (float) Math.sqrt(Math.max(0.0f, upper * upper - along * along));
        // The bend plane comes from the rest knee's offset plus a small +z nudge. If the leg is
        // straight it falls back to +z.
        Vector3f forward = new Vector3f(knee).sub(hip);
        forward.sub(new Vector3f(direction).mul(forward.dot(direction)));
        forward.add(0.0f, 0.0f, 0.008f);
        forward.sub(new Vector3f(direction).mul(forward.dot(direction)));
        if (forward.lengthSquared() < 0.000000001d) forward.set(0.0f, 0.0f, 1.0f);
        forward.normalize();
        Vector3f ball = new Vector3f(hip)
                .add(new Vector3f(direction).mul(along))
                .add(forward.mul(aside));
        Quaternionf hipRotation = new Quaternionf().rotationTo(
                new Vector3f(knee).sub(hip).normalize(), new Vector3f(ball).sub(hip).normalize());
        // Builds on the root only, so the thigh's own posed angles are dropped here.
        matrix[thigh] = new Matrix4f(matrix[0]).translate(hip).rotate(hipRotation)
                .translate(-hip.x, -hip.y, -hip.z);
        // Expresses the remaining knee-to-goal vector in the unrotated thigh frame, because the
        // shin rotation is composed after the thigh matrix.
        Vector3f kneeLeft = new Vector3f(local).sub(ball);
        new Quaternionf(hipRotation).conjugate().transform(kneeLeft);
        Quaternionf kneeRotation = new Quaternionf().rotationTo(
                new Vector3f(ankle).sub(knee).normalize(), kneeLeft.normalize());
        matrix[shin] = new Matrix4f(matrix[thigh]).translate(knee).rotate(kneeRotation)
                .translate(-knee.x, -knee.y, -knee.z);
    }

    public enum Mode {
        IDLE, WATCH, LISTEN, WINDUP, RUN, CLIMB, STRIKE, TEAR
    }

    /**
     * Age and impact are in the same units the easings divide by (for example, age / 22). Gait is
     * a phase fed to sine, and seed only staggers timing.
     */
    public record Motion(
            Mode mode,
            float age,
            float gait,
            float time,
            int seed,
            float impact,
            float speed
    ) {
    }
}
