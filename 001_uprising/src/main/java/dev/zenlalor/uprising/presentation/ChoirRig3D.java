/*
 * Builds a 27-joint pose, as one matrix per joint, from a timeline in which age drives the rise
 * and clock drives the exit. The joints are authored in 2D image coordinates. phase and phrase
 * turn age into eased 0..1 weights and looping gestures. matrices composes them in a fixed order:
 * the root, then joints 1 to 14 chained through PARENT, then the arm IK in plant, then the wrists
 * and fingers. That order matters because the last step parents on the arm matrices that plant
 * writes. A seed mirrors some gestures and offsets the phase of the sway.
 */
package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ChoirRig3D {
    public static final int JOINTS = 27;
    /**
     * The parent of each joint is always at a lower index, so filling the array in index order
     * always finds the parent already computed. Joints 15 and 16 hang from lower arms 3 and 5, and
     * the fingers 17–21 and 22–26 hang from them.
     */
    public static final int[] PARENT = {-1, 0, 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12, 0, 3, 5, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16};
    private static final float[][] POINT = {
            {0.494313f, 0.816441f}, {0.494313f, 0.474081f}, {0.380572f, 0.550287f},
            {0.261144f, 0.658341f}, {0.594405f, 0.552562f}, {0.705871f, 0.658341f},
            {0.395358f, 0.585547f}, {0.223610f, 0.761845f}, {0.592130f, 0.586684f},
            {0.754779f, 0.768670f}, {0.399908f, 0.518440f}, {0.320290f, 0.545738f},
            {0.585306f, 0.517302f}, {0.684260f, 0.542325f}, {0.494313f, 0.828952f},
            {0.045037f, 0.706112f}, {0.948139f, 0.703837f}, {0.056f, 0.69f}, {0.05f, 0.7f},
            {0.05f, 0.71f}, {0.063f, 0.721f}, {0.09f, 0.722f}, {0.937f, 0.686f},
            {0.949f, 0.697f}, {0.949f, 0.708f}, {0.934f, 0.721f}, {0.906f, 0.725f}
    };

    public record Phase(float first, float second, float rise, float look, float sink) { }
    public record Phrase(float firstGrip, float secondGrip, float weight, float breath, float tilt, float recoil, float withdrawal) { }

    /**
     * Clamped smoothstep. For example, 0.5 gives 0.5 and 0.25 gives 0.25·0.25·2.5 = 0.15625.
     */
    public static float smooth(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    /**
     * Maps from..to onto 0..1 with easing. For example, ramp(57.5, 25, 90) gives smooth(0.5) =
     * 0.5.
     */
    private static float ramp(float age, float from, float to) {
        return smooth((age - from) / (to - from));
    }

    /**
     * keys holds (time, value) pairs in ascending time order. Values are eased between
     * neighbouring pairs, held at the first value before the first time and at the last value
     * after the last time. For example, curve(92, …, 90, 1, 94, -0.48, …) gives 1 + (-1.48)·0.5 =
     * 0.26.
     */
    private static float curve(float time, float... keys) {
        for (int i = 2; i < keys.length; i += 2) {
            if (time <= keys[i]) {
                float u = smooth((time - keys[i - 2]) / (keys[i] - keys[i - 2]));
                return keys[i - 1] + (keys[i + 1] - keys[i - 1]) * u;
            }
        }
        return keys[keys.length - 1];
    }

    public static Phase phase(float age) {
        float first = ramp(age, 25f, 90f);
        float second = ramp(age, 105f, 170f);
        float rise = ramp(age, 175f, 285f);
        float look = ramp(age, 265f, 330f);
        // sink starts at -0.19, lowering the whole body, and reaches 0 once the rise completes at
        // age 285.
        return new Phase(first, second, rise, look, -0.190f * (1f - rise));
    }

    public static Phrase phrase(float age, float clock, int seed) {
        // From age 330 on, tilt and recoil repeat every 220. Tilt eases to 1 by 65, snaps to -0.48
        // at 94 and settles by 128. Recoil spikes at 94. An odd seed mirrors the tilt.
        float t = Math.max(0f, age - 330f);
        float cycle = t % 220f;
        float sign = (seed & 1) == 0 ? 1f : -1f;
        float tilt = age < 330f ? 0f : curve(cycle, 0f, 0f, 25f, 0f, 65f, 1f, 90f, 1f, 94f, -0.480f, 128f, 0f, 220f, 0f) * sign;
        float recoil = age < 330f ? 0f : curve(cycle, 0f, 0f, 90f, 0f, 94f, 1f, 108f, 0f, 220f, 0f);
        float breath = (float) Math.sin(age * 0.023f) * 0.7f + (float) Math.sin(age * 0.007f) * 0.3f;
        // The keyframes end at 330, so from then on weight stays at 0.042.
        float weight = curve(age,
                0f, 0f, 140f, 0f, 166f, -0.013f, 175f, -0.016f, 205f, -0.006f,
                235f, 0.025f, 254f, 0.072f, 270f, 0.065f, 285f, 0.045f, 330f, 0.042f);
        // Withdrawal follows clock, not age, and goes from 0 at 710 to 1 at 800.
        return new Phrase(ramp(age, 60f, 105f), ramp(age, 140f, 185f), weight, breath, tilt, recoil, ramp(clock, 710f, 800f));
    }

    public static float eyeOpen(float age) {
        float open = ramp(age, 205f, 280f);
        // After 330 the opening ramp is already 1, so only the blink matters. It dips to 0.12 at
        // 160 in each 220 cycle.
        if (age < 330f) return open;
        float cycle = (age - 330f) % 220f;
        float blink = curve(cycle, 0f, 1f, 150f, 1f, 160f, 0.120f, 170f, 1f, 220f, 1f);
        return Math.max(0f, Math.min(1f, blink));
    }

    /**
     * Converts image coordinates, with y pointing down, into a space where x is centred on 0.5 and
     * y points up. For example, joint 0 (0.494313, 0.816441) becomes (-0.005687, 0.183559).
     */
    public static Vector3f pivot(int i) {
        return new Vector3f(POINT[i][0] - 0.5f, 1f - POINT[i][1], 0f);
    }

    public static Vector3f hand(int side) {
        // These equal pivot(15) and pivot(16), the two wrist pivots, and serve as the rest
        // positions of the hands.
        return side == 0 ? new Vector3f(-0.454963f, 0.29388797f, 0f) : new Vector3f(0.448139f, 0.29616302f, 0f);
    }

    public static Matrix4f[] rest() {
        Matrix4f[] m = new Matrix4f[JOINTS];
        for (int i = 0; i < JOINTS; i++) m[i] = new Matrix4f();
        return m;
    }

    private static float rad(float deg) {
        return deg * (float) Math.PI / 180f;
    }

    public static Matrix4f[] matrices(float age, float yaw, float pitch, Vector3f left, Vector3f right) {
        // Uses age as clock as well, with seed 0.
        return matrices(age, age, yaw, pitch, left, right, 0);
    }

    public static Matrix4f[] matrices(float age, float clock, float yaw, float pitch, Vector3f left, Vector3f right, int seed) {
        Phase p = phase(age);
        Phrase q = phrase(age, clock, seed);
        Matrix4f[] m = rest();
        float time = age / 20f;
        // floorMod keeps bias in the range 0..2.22 even for negative seeds.
        float bias = Math.floorMod(seed, 7) * 0.37f;
        // Multiplying most motion by live fades it to nothing as withdrawal reaches 1.
        float live = 1f - q.withdrawal;
        // Short dips just before each arm plant, with peaks at 16 and 96.
        float prep = curve(age, 0f, 0f, 16f, 1f, 25f, 0f, 90f, 0f, 96f, 0.650f, 105f, 0f, 170f, 0f);
        float lag = (float) Math.sin(time * 0.72f - 1.2f);
        float bodyPitch = (float) Math.sin(Math.PI * p.rise) * 8.0f + q.breath * 0.60f * p.rise + q.recoil * 2.50f;
        float bodyYaw = (float) Math.sin(time * 0.30f + bias) * 2.8f * p.rise;
        float bodyRoll = (float) Math.sin(time * 0.39f + bias) * 1.5f * p.rise + q.tilt * 1.2f;
        float rootY = p.sink + (q.weight + q.breath * 0.0032f * p.rise) * live - q.withdrawal * 0.240f - prep * 0.008f;
        Vector3f spine = pivot(0);
        // Rotation and scale are applied around the spine pivot by translating to it and back.
        // Without that, the body would swing around the model origin.
        m[0].translation(0f, rootY, 0.004f * (float) Math.sin(time * 0.35f) * p.rise * live)
                .translate(spine)
                .rotateXYZ(rad(bodyPitch * live), rad(bodyYaw * live), rad(bodyRoll * live))
                .scale(1f + q.breath * 0.003f * p.rise * live, 1f + q.breath * 0.006f * p.rise * live, 1f + q.breath * 0.010f * p.rise * live)
                .translate(-spine.x, -spine.y, -spine.z);

        for (int i = 1; i < 15; i++) {
            float x = 0f, y = 0f, z = 0f;
            if (i == 1) {
                float scan = curve(age, 0f, 0f, 235f, 0f, 265f, -20f, 287f, 13f, 315f, 0f, 330f, 0f);
                float nod = curve(age, 0f, 0f, 215f, 0f, 245f, 14f, 270f, -8f, 305f, 0f, 330f, 0f);
                // The head subtracts the body's pitch, yaw and roll so it stays steady while the
                // torso sways. It follows the clamped view direction in proportion to look and
                // plays the scripted scan before that.
                x = Math.max(-28f, Math.min(28f, pitch)) * p.look - bodyPitch + nod + q.recoil * 7f + q.breath * 0.45f * p.look;
                y = Math.max(-58f, Math.min(58f, yaw)) * p.look - bodyYaw + scan * (1f - p.look) + q.tilt * 6f;
                z = q.tilt * 20f - bodyRoll + (float) Math.sin(time * 0.23f) * 0.7f * p.look;
                // From clock 700 to 740 the head turns away, to a side chosen by seed parity.
                float vanish = ramp(clock, 700f, 740f);
                x = x * live - vanish * 13f;
                y = y * live + vanish * ((seed & 1) == 0 ? 12 : -12);
                z = z * live + vanish * 7f;
            } else if (i >= 6 && i <= 9) {
                // Joints 6 and 7 are on the left (-1) and 8 and 9 on the right. The odd child
                // joints lag by 0.8 rad and have a smaller base roll, 33 against 42.
                float side = i < 8 ? -1f : 1f;
                float spread = ramp(age, 225f, 310f);
                float delay = i % 2 == 0 ? 0f : 0.80f;
                x = ((float) Math.sin(time * 0.64f + bias - delay) * 5f + lag * 3f + q.recoil * 9f * (i % 2 == 0 ? 1f : 0.7f)) * spread * live;
                y = side * ((float) Math.sin(time * 0.47f + bias - delay) * 7f + q.breath * 3f) * spread * live;
                z = side * ((i % 2 == 0 ? 42 : 33) + (float) Math.sin(time * 0.70f + bias - delay) * 5f) * spread * live;
            } else if (i >= 10 && i <= 13) {
                float side = i < 12 ? -1f : 1f;
                float lift = ramp(age, 230f, 290f);
                x = ((float) Math.sin(time * 0.83f - i * 0.45f) * 4f + q.recoil * 8f) * lift * live;
                y = side * ((float) Math.sin(time * 0.55f - i * 0.20f) * 6f + q.breath * 2f) * lift * live;
                z = side * ((i % 2 == 0 ? 14 : 7) + (float) Math.sin(time * 0.67f - i * 0.50f) * 3f) * lift * live;
            } else if (i == 14) {
                x = (float) Math.sin(time * 0.51f - 1.4f) * 4f * p.rise * live;
                y = (float) Math.sin(time * 0.33f) * 3f * p.rise * live;
                z = (float) Math.sin(time * 0.75f - 1.8f) * 6f * p.rise * live;
            }
            // Joints 2 to 5 reach this line with zero angles, so they only copy their parent here.
            // plant overwrites them afterwards.
            m[i] = rotate(m[PARENT[i]], pivot(i), x, y, z);
        }
        plant(m, 0, left, p.first, age, clock);
        plant(m, 1, right, p.second, age, clock);
        for (int i = 15; i < JOINTS; i++) {
            // Joint 15 and fingers 17–21 belong to the left hand, which uses firstGrip. Joint 16
            // and fingers 22–26 use secondGrip.
            float grip = i == 15 || (i >= 17 && i <= 21) ? q.firstGrip : q.secondGrip;
            float side = i == 15 || (i >= 17 && i <= 21) ? -1f : 1f;
            // The grip opens as clock goes from 730 to 780.
            float release = 1f - ramp(clock, 730f, 780f);
            float x, y, z;
            if (i < 17) {
                x = (-8f * grip + q.breath * 0.9f * p.rise) * release;
                y = side * (2.5f * grip + q.recoil * 0.8f) * release;
                z = side * 3f * grip * release;
            } else {
                int finger = i <= 21 ? i - 17 : i - 22;
                float close = grip * release;
                float ripple = (float) Math.sin(time * 1.10f - finger * 0.60f + bias) * 1.3f;
                // An open hand fans the fingers apart, and the spread grows with the finger index.
                // For example, finger 4 at grip 0 fans by 12°.
                float fan = (1f - grip) * (4 + finger * 2);
                x = (-13 - finger * 3) * close + ripple * close;
                y = side * (fan + (finger - 2) * 2.2f * close);
                z = side * (finger - 2) * 1.4f * close;
            }
            m[i] = rotate(m[PARENT[i]], pivot(i), x, y, z);
        }
        return m;
    }

    private static Matrix4f rotate(Matrix4f parent, Vector3f at, float pitch, float yaw, float roll) {
        // Angles are in degrees. The rotation is applied about at, expressed in the parent's
        // frame.
        return new Matrix4f(parent).translate(at).rotateXYZ(rad(pitch), rad(yaw), rad(roll)).translate(-at.x, -at.y, -at.z);
    }

    // Two-bone IK: bends the upper and lower arm so the hand reaches the planted point.
    private static void plant(Matrix4f[] m, int side, Vector3f planted, float reach, float age, float clock) {
        // Joint 2 or 4 is the upper arm and the joint after it is the lower arm. Both are rebuilt
        // from m[0] and replace what the joint loop produced.
        int upper = side == 0 ? 2 : 4, lower = upper + 1;
        Vector3f upperPivot = pivot(upper), lowerPivot = pivot(lower), handRest = hand(side);
        Vector3f initial = m[0].transformPosition(new Vector3f(handRest));
        // The right arm starts retracting 12 clock units after the left one.
        float retract = ramp(clock, 740f + side * 12f, 800f);
        float prep = side == 0 ? curve(age, 0f, 0f, 15f, 1f, 25f, 0f, 90f, 0f) : curve(age, 0f, 0f, 95f, 1f, 105f, 0f, 170f, 0f);
        Vector3f world = new Vector3f(initial).lerp(planted, reach * (1f - retract));
        // With the sine, the hand lifts and comes forward most at mid-reach, so it moves on an arc
        // instead of a straight line.
        float arc = (float) Math.sin(Math.PI * reach) * (1f - retract);
        world.add((side == 0 ? -0.032f : 0.032f) * arc, 0.105f * arc - prep * 0.016f, 0.070f * arc - prep * 0.025f);
        // Brings the world target into the root's unposed frame, which is the frame the pivots are
        // defined in.
        Vector3f target = new Matrix4f(m[0]).invert().transformPosition(world);
        Vector3f axis = new Vector3f(target).sub(upperPivot);
        float l1 = upperPivot.distance(lowerPivot), l2 = lowerPivot.distance(handRest);
        // Clamping the distance just under l1 + l2 keeps the triangle solvable, and the lower
        // bound avoids dividing by zero on the next line.
        float distance = Math.max(0.0001f, Math.min(l1 + l2 - 2e-5f, axis.length()));
        axis.normalize();
        target.set(upperPivot).add(new Vector3f(axis).mul(distance));
        // Law of cosines. along is how far the elbow lies along the shoulder-to-target axis and
        // height is how far it sits off that axis. For example, with l1 = l2 = 1 and distance = 1,
        // along = 0.5 and height ≈ 0.866.
        float along = (l1 * l1 - l2 * l2 + distance * distance) / (2f * distance), height = (float) Math.sqrt(Math.max(0f, l1 * l1 - along * along));
        // Removes the axis component from the preferred bend direction, so the elbow bends
        // outward, down and back relative to the reach axis.
        Vector3f pole = new Vector3f(side == 0 ? -0.70f : 0.70f, -0.70f, -0.35f - 0.08f * (float) Math.sin(age * 0.025f)).sub(new Vector3f(axis).mul(new Vector3f(side == 0 ? -0.70f : 0.70f, -0.70f, -0.35f - 0.08f * (float) Math.sin(age * 0.025f)).dot(axis)));
        if (pole.lengthSquared() < 1e-8) pole.set(0f, 0f, 1f); else pole.normalize();
        Vector3f elbow = new Vector3f(upperPivot).add(new Vector3f(axis).mul(along)).add(pole.mul(height));
        Quaternionf upperRotation = new Quaternionf().rotationTo(new Vector3f(lowerPivot).sub(upperPivot).normalize(), new Vector3f(elbow).sub(upperPivot).normalize());
        m[upper] = new Matrix4f(m[0]).translate(upperPivot).rotate(upperRotation).translate(-upperPivot.x, -upperPivot.y, -upperPivot.z);
        Vector3f toHand = new Vector3f(target).sub(elbow);
        // Expresses the elbow-to-target vector in the rotated upper arm's frame, because m[lower]
        // is built on top of m[upper].
        new Quaternionf(upperRotation).conjugate().transform(toHand);
        Quaternionf lowerRotation = new Quaternionf().rotationTo(new Vector3f(handRest).sub(lowerPivot).normalize(), toHand.normalize());
        m[lower] = new Matrix4f(m[upper]).translate(lowerPivot).rotate(lowerRotation).translate(-lowerPivot.x, -lowerPivot.y, -lowerPivot.z);
    }
}
