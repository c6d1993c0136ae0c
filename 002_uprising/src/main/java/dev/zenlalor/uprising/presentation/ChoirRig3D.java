/*
 * Builds one pose matrix per joint for a flat 27-joint figure, driven by an age timeline and a
 * separate clock. phase and phrase turn those two inputs into eased weights. matrices combines the
 * weights into rotations about each joint's pivot, calls plant to solve two two-segment chains
 * toward given points, and then poses joints 15 to 26. Each joint matrix starts as a copy of its
 * parent's, so a parent must be computed before its children.
 */
package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ChoirRig3D {
    public static final int JOINTS = 27;

    /**
     * -1 marks the root. Every other entry is smaller than its own index, so filling joints in
     * index order always finds the parent already built.
     */
    public static final int[] PARENT = {
            -1, 0, 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12, 0, 3, 5, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16};

    /**
     * One normalised 2D coordinate pair per joint, indexed like PARENT; pivot turns each pair into
     * a model-space point.
     */
    private static final float[][] POINT = {
            {0.494313F, 0.816441F}, {0.494313F, 0.474081F}, {0.380572F, 0.550287F},
            {0.261144F, 0.658341F}, {0.594405F, 0.552562F}, {0.705871F, 0.658341F},
            {0.395358F, 0.585547F}, {0.223610F, 0.761845F}, {0.592130F, 0.586684F},
            {0.754779F, 0.768670F}, {0.399908F, 0.518440F}, {0.320290F, 0.545738F},
            {0.585306F, 0.517302F}, {0.684260F, 0.542325F}, {0.494313F, 0.828952F},
            {0.045037F, 0.706112F}, {0.948139F, 0.703837F}, {0.056F, 0.690F},
            {0.050F, 0.700F}, {0.050F, 0.710F}, {0.063F, 0.721F}, {0.090F, 0.722F},
            {0.937F, 0.686F}, {0.949F, 0.697F}, {0.949F, 0.708F}, {0.934F, 0.721F},
            {0.906F, 0.725F}
    };

    /**
     * Clamps to [0,1] and applies 3v²−2v³. For example 0.25 gives 0.0625·2.5 = 0.15625, and 0.5
     * gives 0.5.
     */
    public static float smooth(float value) {
        value = Math.max(0.0F, Math.min(1.0F, value));
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Maps age linearly onto start..end, then eases it. For example, age 57.5 over 25..90 gives
     * smooth(0.5) = 0.5. end must differ from start.
     */
    private static float ramp(float age, float start, float end) {
        return smooth((age - start) / (end - start));
    }

    /**
     * points holds (time, value) pairs in ascending time. The loop finds the first key at or after
     * time and eases from the previous key to it. A time before the first key clamps to the first
     * value, and a time past the last key returns the last value. For example, in eyeOpen cycle
     * 155 falls between keys 150→1 and 160→0.12, so t = 0.5 and the result is 1 − 0.88·0.5 = 0.56.
     */
    private static float curve(float time, float... points) {
        for (int i = 2; i < points.length; i += 2) {
            if (time <= points[i]) {
                float t = smooth((time - points[i - 2]) / (points[i] - points[i - 2]));
                return points[i - 1] + (points[i + 1] - points[i - 1]) * t;
            }
        }
        return points[points.length - 1];
    }

    public static Phase phase(float age) {
        float first = ramp(age, 25.0F, 90.0F);
        float second = ramp(age, 105.0F, 170.0F);
        float rise = ramp(age, 175.0F, 285.0F);
        float look = ramp(age, 265.0F, 330.0F);
        // sink starts at −0.19 and reaches 0 once rise completes at age 285.
        return new Phase(first, second, rise, look, -0.19F * (1.0F - rise));
    }

    /**
     * Before age 330 tilt and recoil are zero. After that they repeat every 220 units, and the
     * seed's parity flips tilt's direction. For example, age 424 gives cycle 94, where tilt is
     * −0.48·sign and recoil peaks at 1.
     */
    public static Phrase phrase(float age, float clock, int seed) {
        float t = Math.max(0.0F, age - 330.0F);
        float cycle = t % 220.0F;
        float sign = (seed & 1) == 0 ? 1.0F : -1.0F;
        float tilt = age < 330.0F ? 0.0F : curve(cycle,
                0.0F, 0.0F, 25.0F, 0.0F, 65.0F, 1.0F, 90.0F, 1.0F,
                94.0F, -0.48F, 128.0F, 0.0F, 220.0F, 0.0F) * sign;
        float recoil = age < 330.0F ? 0.0F : curve(cycle,
                0.0F, 0.0F, 90.0F, 0.0F, 94.0F, 1.0F, 108.0F, 0.0F, 220.0F, 0.0F);
        // braid mixes two slow sines, so its magnitude stays within 1.
        float braid = (float) Math.sin(age * 0.023F) * 0.7F
                + (float) Math.sin(age * 0.007F) * 0.3F;
        float breath = curve(age,
                0.0F, 0.0F, 140.0F, 0.0F, 166.0F, -0.013F, 175.0F, -0.016F, 205.0F, -0.006F,
                235.0F, 0.025F, 254.0F, 0.072F, 270.0F, 0.065F, 285.0F, 0.045F, 330.0F, 0.042F);
        // The keyed breath curve fills the record's weight slot and braid fills its breath slot.
        // In matrices, q.weight is therefore the keyed offset and q.breath is the sine mix.
        return new Phrase(
                ramp(age, 60.0F, 105.0F),
                ramp(age, 140.0F, 185.0F),
                breath,
                braid,
                tilt,
                recoil,
                ramp(clock, 710.0F, 800.0F));
    }

    /**
     * The eyes open over ages 205 to 280. From age 330 a blink repeats every 220 units, dipping to
     * 0.12 at cycle 160 and reopening by 170.
     */
    public static float eyeOpen(float age) {
        float open = ramp(age, 205.0F, 280.0F);
        if (age < 330.0F) return open;
        float cycle = (age - 330.0F) % 220.0F;
        float blink = curve(cycle,
                0.0F, 1.0F, 150.0F, 1.0F, 160.0F, 0.12F, 170.0F, 1.0F, 220.0F, 1.0F);
        return Math.max(0.0F, Math.min(1.0F, blink));
    }

    /**
     * Centres x on 0.5 and flips y so that up is positive. For example, POINT[0] becomes about
     * (−0.0057, 0.1836, 0).
     */
    public static Vector3f pivot(int i) {
        return new Vector3f(POINT[i][0] - 0.5F, 1.0F - POINT[i][1], 0.0F);
    }

    public static Vector3f hand(int side) {
        return side == 0 ? new Vector3f(-0.454963F, 0.29388797F, 0.0F)
                : new Vector3f(0.448139F, 0.29616302F, 0.0F);
    }

    public static Matrix4f[] rest() {
        Matrix4f[] m = new Matrix4f[JOINTS];
        for (int i = 0; i < JOINTS; i++) {
            m[i] = new Matrix4f();
        }
        return m;
    }

    private static float rad(float deg) {
        return deg * ((float) Math.PI) / 180.0F;
    }

    /**
     * Uses age as the clock and seed 0, so the clock-driven fades (vanish, release, withdrawal,
     * retract) follow age here.
     */
    public static Matrix4f[] matrices(float age, float yaw, float pitch,
                                      Vector3f left, Vector3f right) {
        return matrices(age, age, yaw, pitch, left, right, 0);
    }

    public static Matrix4f[] matrices(float age, float clock, float yaw, float pitch,
                                      Vector3f left, Vector3f right,
                                      int seed) {
        Phase p = phase(age);
        Phrase q = phrase(age, clock, seed);
        Matrix4f[] m = rest();
        float time = age / 20.0F;
        // floorMod keeps a negative seed in 0..6, so the offset falls between 0 and 2.22. For
        // example, seed −1 gives 6·0.37 = 2.22.
        float bias = Math.floorMod(seed, 7) * 0.37F;
        // live is 1 until clock 710 and 0 from clock 800. Most joint motion is multiplied by it.
        float live = 1.0F - q.withdrawal;

        // A short keyed bump that lowers the root slightly, timed ahead of each arm's reach ramp.
        float prep = curve(age,
                0.0F, 0.0F, 16.0F, 1.0F, 25.0F, 0.0F, 90.0F, 0.0F, 96.0F, 0.65F, 105.0F, 0.0F, 170.0F, 0.0F);
        float lag = (float) Math.sin(time * 0.72F - 1.2F);
        // The sin(π·rise) term peaks at 8° halfway through the rise and returns to 0 once rise
        // reaches 1.
        float bodyPitch = (float) Math.sin(Math.PI * p.rise) * 8.0F
                + q.breath * 0.60F * p.rise + q.recoil * 2.50F;
        float bodyYaw = (float) Math.sin(time * 0.30F + bias) * 2.8F * p.rise;
        float bodyRoll = (float) Math.sin(time * 0.39F + bias) * 1.5F * p.rise
                + q.tilt * 1.20F;
        float rootY = p.sink + (q.weight + q.breath * 0.0032F * p.rise) * live
                - q.withdrawal * 0.24F - prep * 0.008F;

        Vector3f spine = pivot(0);
        // The root rotates and scales about pivot(0): it translates there, rotates, scales and
        // translates back. Without the back-translation the whole figure would swing about the
        // model origin.
        m[0].translation(0.0F, rootY, 0.004F * (float) Math.sin(time * 0.35F) * p.rise * live)
                .translate(spine)
                .rotateXYZ(rad(bodyPitch * live), rad(bodyYaw * live), rad(bodyRoll * live))
                .scale(1.0F + q.breath * 0.0030F * p.rise * live,
                        1.0F + q.breath * 0.0060F * p.rise * live,
                        1.0F + q.breath * 0.0100F * p.rise * live)
                .translate(-spine.x, -spine.y, -spine.z);

        // Joints 2 to 5 get zero rotation in this loop; plant replaces them afterwards.
        for (int i = 1; i < 15; i++) {
            float x = 0.0F, y = 0.0F, z = 0.0F;
            if (i == 1) {
                float scan = curve(age,
                        0.0F, 0.0F, 235.0F, 0.0F, 265.0F, -20.0F, 287.0F, 13.0F, 315.0F, 0.0F, 330.0F, 0.0F);
                float nod = curve(age,
                        0.0F, 0.0F, 215.0F, 0.0F, 245.0F, 14.0F, 270.0F, -8.0F, 305.0F, 0.0F, 330.0F, 0.0F);
                // Clamped head input is blended in by look. The body's pitch, yaw and roll are
                // subtracted, so joint 1 cancels the root's sway instead of inheriting it.
                x = Math.max(-28.0F, Math.min(28.0F, pitch)) * p.look - bodyPitch
                        + nod + q.recoil * 7.0F + q.breath * 0.45F * p.look;
                y = Math.max(-58.0F, Math.min(58.0F, yaw)) * p.look - bodyYaw
                        + scan * (1.0F - p.look) + q.tilt * 6.0F;
                z = q.tilt * 20.0F - bodyRoll + (float) Math.sin(time * 0.23F) * 0.7F * p.look;
                // From clock 700 to 740 joint 1 turns away, and the sign of the yaw follows the
                // seed's parity.
                float vanish = ramp(clock, 700.0F, 740.0F);
                x = x * live - vanish * 13.0F;
                y = y * live + vanish * ((seed & 1) == 0 ? 12 : -12);
                z = z * live + vanish * 7.0F;
            } else if (i >= 6 && i <= 9) {
                // Joints 6 and 7 take side −1 and 8 and 9 take +1. Even joints carry a 42° base
                // roll, while odd ones carry 33° and lag by 0.8 rad.
                float side = i < 8 ? -1.0F : 1.0F;
                float spread = ramp(age, 225.0F, 310.0F);
                float by = i % 2 == 0 ? 0.0F : 0.8F;
                x = ((float) Math.sin(time * 0.64F + bias - by) * 5.0F
                        + lag * 3.0F + q.recoil * 9.0F * (i % 2 == 0 ? 1.0F : 0.7F)) * spread * live;
                y = side * ((float) Math.sin(time * 0.47F + bias - by) * 7.0F
                        + q.breath * 3.0F) * spread * live;
                z = side * ((i % 2 == 0 ? 42 : 33)
                        + (float) Math.sin(time * 0.70F + bias - by) * 5.0F) * spread * live;
            } else if (i >= 10 && i <= 13) {
                // Joints 10 and 11 take side −1 and 12 and 13 take +1. All four fade in with lift
                // over ages 230 to 290.
                float side = i < 12 ? -1.0F : 1.0F;
                float lift = ramp(age, 230.0F, 290.0F);
                x = ((float) Math.sin(time * 0.83F - i * 0.45F) * 4.0F
                        + q.recoil * 8.0F) * lift * live;
                y = side * ((float) Math.sin(time * 0.55F - i * 0.20F) * 6.0F
                        + q.breath * 2.0F) * lift * live;
                z = side * ((i % 2 == 0 ? 14 : 7)
                        + (float) Math.sin(time * 0.67F - i * 0.50F) * 3.0F) * lift * live;
            } else if (i == 14) {
                x = (float) Math.sin(time * 0.51F - 1.4F) * 4.0F * p.rise * live;
                y = (float) Math.sin(time * 0.33F) * 3.0F * p.rise * live;
                z = (float) Math.sin(time * 0.75F - 1.8F) * 6.0F * p.rise * live;
            }
            m[i] = rotate(m[PARENT[i]], pivot(i), x, y, z);
        }

        // plant must run after m[0] is final, because it reads the root. It must also run before
        // the loop below, because joints 15 and 16 hang from joints 3 and 5.
        plant(m, 0, left, p.first, age, clock);
        plant(m, 1, right, p.second, age, clock);

        for (int i = 15; i < 27; i++) {
            // Joints 15 and 17–21 use firstGrip and side −1. Joints 16 and 22–26 use secondGrip
            // and side +1.
            float grip = i == 15 || (i >= 17 && i <= 21) ? q.firstGrip : q.secondGrip;
            float side = i == 15 || (i >= 17 && i <= 21) ? -1.0F : 1.0F;
            float release = 1.0F - ramp(clock, 730.0F, 780.0F);
            float x, y, z;
            if (i < 17) {
                x = (-8.0F * grip + q.breath * 0.90F * p.rise) * release;
                y = side * (2.5F * grip + q.recoil * 0.8F) * release;
                z = side * 3.0F * grip * release;
            } else {
                // finger runs 0 to 4 within each group. For example, i = 24 gives finger 2, whose
                // (finger − 2) terms vanish, so the middle finger neither splays nor yaws when
                // closed.
                int finger = i <= 21 ? i - 17 : i - 22;
                float close = grip * release;
                float ripple = (float) Math.sin(time * 1.1F - finger * 0.6F + bias) * 1.3F;
                float fan = (1.0F - grip) * (4 + finger * 2);
                // At full close, finger 0 curls −13° and finger 4 curls −25°, before ripple.
                x = (-13 - finger * 3) * close + ripple * close;
                y = side * (fan + (finger - 2) * 2.2F * close);
                z = side * (finger - 2) * 1.4F * close;
            }
            m[i] = rotate(m[PARENT[i]], pivot(i), x, y, z);
        }
        return m;
    }

    /**
     * Copies the parent and rotates about the pivot, so the child carries every ancestor
     * transform.
     */
    private static Matrix4f rotate(Matrix4f parent, Vector3f at,
                                   float pitch, float yaw, float roll) {
        return new Matrix4f(parent).translate(at)
                .rotateXYZ(rad(pitch), rad(yaw), rad(roll))
                .translate(-at.x, -at.y, -at.z);
    }

    /**
     * Solves a two-segment chain (joints 2–3 or 4–5) so that the hand point reaches planted. The
     * solve works in the root's local space, and the results are written into m[upper] and
     * m[lower].
     */
    private static void plant(Matrix4f[] m, int side, Vector3f planted, float reach, float age,
                              float clock) {
        int upper = side == 0 ? 2 : 4, lower = upper + 1;
        Vector3f h = pivot(upper), k = pivot(lower);
        Vector3f f = hand(side);
        Vector3f initial = m[0].transformPosition(new Vector3f(f));
        // The side 1 chain starts retracting 12 clock units later than side 0.
        float retract = ramp(clock, 740 + side * 12, 800.0F);
        float prep = side == 0
                ? curve(age, 0.0F, 0.0F, 15.0F, 1.0F, 25.0F, 0.0F, 90.0F, 0.0F)
                : curve(age, 0.0F, 0.0F, 95.0F, 1.0F, 105.0F, 0.0F, 170.0F, 0.0F);
        // reach moves the hand from its root-posed spot toward planted, and retract pulls it back.
        Vector3f world = new Vector3f(initial).lerp(planted, reach * (1.0F - retract));
        // The lift peaks at reach 0.5 and is 0 at both ends.
        float arc = (float) Math.sin(Math.PI * reach) * (1.0F - retract);
        world.add((side == 0 ? -0.032F : 0.032F) * arc,
                0.105F * arc - prep * 0.016F, 0.070F * arc - prep * 0.025F);
        // Moves the target into root-local space so that the rest pivots h, k and f can be used
        // directly.
        Vector3f target = new Matrix4f(m[0]).invert().transformPosition(world);

        Vector3f d = new Vector3f(target).sub(h);
        float l1 = h.distance(k), l2 = k.distance(f);
        // Keeps the distance just under full extension (l1+l2), so an unreachable target is pulled
        // back along d and the sqrt below stays real.
        float distance = Math.max(0.0001F, Math.min(l1 + l2 - 2.0e-5F, d.length()));
        d.normalize();
        target.set(h).add(new Vector3f(d).mul(distance));
        // Law of cosines: along is the elbow's projection on d. For example, with l1 = l2 = 1 and
        // distance 1, along is 0.5 and height is about 0.866.
        float along = (l1 * l1 - l2 * l2 + distance * distance) / (2.0F * distance);
        float height = (float) Math.sqrt(Math.max(0.0F, l1 * l1 - along * along));
        Vector3f pole = new Vector3f(side == 0 ? -0.7F : 0.7F, -0.7F,
                -0.35F - 0.08F * (float) Math.sin(age * 0.025F));
        // Removes the component of pole along d so the elbow bends sideways. If the pole is
        // parallel to d, the fallback is +z.
        pole.sub(new Vector3f(d).mul(pole.dot(d)));
        if (pole.lengthSquared() < 1.0e-8) pole.set(0.0F, 0.0F, 1.0F);
        pole.normalize();
        Vector3f elbow = new Vector3f(h).add(new Vector3f(d).mul(along)).add(pole.mul(height));
        // a turns the rest upper segment's direction onto the solved elbow direction.
        Quaternionf a = new Quaternionf().rotationTo(new Vector3f(k).sub(h).normalize(),
                new Vector3f(elbow).sub(h).normalize());
        m[upper] = new Matrix4f(m[0]).translate(h).rotate(a).translate(-h.x, -h.y, -h.z);
        Vector3f toHand = new Vector3f(target).sub(elbow);
        // Undoing a puts toHand in the upper segment's frame, because m[lower] is built on top of
        // m[upper].
        new Quaternionf(a).conjugate().transform(toHand);
        Quaternionf b = new Quaternionf().rotationTo(new Vector3f(f).sub(k).normalize(),
                toHand.normalize());
        m[lower] = new Matrix4f(m[upper]).translate(k).rotate(b).translate(-k.x, -k.y, -k.z);
    }

    public record Phase(float first, float second, float rise, float look, float sink) {
    }

    public record Phrase(float firstGrip, float secondGrip, float weight, float breath,
                         float tilt, float recoil, float withdrawal) {
    }
}
