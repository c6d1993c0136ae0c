/*
 * Computes a procedural pose for a jointed creature from an animation state, an age and a clock.
 * compose() first fills per-joint Euler angles in x, y and z with an idle layer of breathing and
 * sway, then lets one state method add to or overwrite it, and also sets a body drop, pupil scale
 * and drip scale. pose() packs the result into one flat array of SIZE floats, and blend()
 * interpolates two such arrays. build() turns an array into one Matrix4f per joint by walking
 * PARENT and rotating each joint about its PIVOT. leg() solves its IK from the current drop, so
 * each state sets drop before posing legs.
 */
package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;

public final class PaintRig {
    /**
     * Animation state ids read by compose(); any other value except the unnamed 7 handled there
     * gets only the idle layer and the late overlays.
     */
    public static final int WATCH = 0, NOTICE = 1, CHASE = 2, CAST = 3, LEAVE = 4, DOUBT = 5, GRAB = 6;
    /**
     * Lengths in the same age units the state methods read; for example doubt's wave closes at age
     * 100 and notice's last ramps end at 68, inside NOTICE_TICKS of 70.
     */
    public static final int NOTICE_TICKS = 20 + 50, CAST_TICKS = 48, LEAVE_TICKS = 50, GRAB_TICKS = 60, DOUBT_TICKS = 100;
    /**
     * Joint indices into the per-joint arrays. Claw bases and tips take five consecutive slots
     * each (17–21 and 22–26 on the left, 27–31 and 32–36 on the right). Slots 46 and 47 after DRIP
     * have no name but are stretched with it in build(). JOINTS is the count, not a joint.
     */
    public static final int
        ROOT = 0, SPINE = 1, CHEST = 2, NECK = 3, HEAD = 4,
        HORN_A1 = 5, HORN_A2 = 6, HORN_B1 = 7, HORN_B2 = 8,
        CLAV_L = 9, ARM_L = 10, FORE_L = 11, HAND_L = 12,
        CLAV_R = 13, ARM_R = 14, FORE_R = 15, HAND_R = 16,
        CLAW_L = 17, TIP_L = 22, CLAW_R = 27, TIP_R = 32,
        THIGH_L = 37, SHIN_L = 38, FOOT_L = 39,
        THIGH_R = 40, SHIN_R = 41, FOOT_R = 42,
        EYE = 43, PUPIL = 44, DRIP = 45,
        INK_L1 = 48, INK_L2 = 49, INK_L3 = 50, INK_R1 = 51, INK_R2 = 52,
        LEG_INK_L = 53, LEG_INK_R = 54, JOINTS = 55;

    /**
     * Parent of each joint, -1 for ROOT. Every parent index is lower than its child's, which
     * build() relies on to copy an already finished parent matrix; each claw tip chains to its own
     * base, CLAW_L + j.
     */
    public static final int[] PARENT = {
        -1, ROOT, SPINE, CHEST, NECK,
        HEAD, HORN_A1, HEAD, HORN_B1,
        CHEST, CLAV_L, ARM_L, FORE_L,
        CHEST, CLAV_R, ARM_R, FORE_R,
        HAND_L, HAND_L, HAND_L, HAND_L, HAND_L, CLAW_L, CLAW_L + 1, CLAW_L + 2, CLAW_L + 3, CLAW_L + 4,
        HAND_R, HAND_R, HAND_R, HAND_R, HAND_R, CLAW_R, CLAW_R + 1, CLAW_R + 2, CLAW_R + 3, CLAW_R + 4,
        ROOT, THIGH_L, SHIN_L, ROOT, THIGH_R, SHIN_R, CHEST,
        EYE, EYE, EYE, EYE,
        ARM_L, FORE_L, INK_L2, ARM_R, FORE_R,
        SHIN_L, SHIN_R};

    /**
     * Rest-space point each joint rotates about, one {x, y, z} per joint in index order; a joint
     * whose angles are all zero adds no transform of its own.
     */
    public static final float[][] PIVOT = {
        {0.0f, 2.85f, 0.0f}, {0.0f, 2.95f, 0.0f}, {0.0f, 3.36f, 0.0f}, {0.0f, 3.86f, 0.0f}, {0.0f, 4.10f, 0.0f},
        {-0.05f, 4.45f, 0.0f}, {-0.28f, 4.81f, 0.0f}, {0.10f, 4.42f, 0.0f}, {1.00f, 4.72f, 0.0f},
        {0.06f, 3.80f, 0.0f}, {0.60f, 3.80f, 0.0f}, {0.84f, 2.40f, -0.02f}, {1.10f, 1.10f, 0.03f},
        {-0.06f, 3.80f, 0.0f}, {-0.60f, 3.80f, 0.0f}, {-0.84f, 2.40f, -0.02f}, {-1.10f, 1.10f, 0.03f},
        {1.06f, 0.98f, -0.05f}, {1.105f, 0.98f, -0.01f}, {1.15f, 0.98f, 0.03f}, {1.195f, 0.98f, 0.07f}, {1.24f, 0.98f, 0.11f},
        {1.08f, 0.70f, -0.04f}, {1.13f, 0.74f, 0.01f}, {1.18f, 0.70f, 0.06f}, {1.23f, 0.74f, 0.11f}, {1.28f, 0.70f, 0.16f},
        {-1.06f, 0.98f, -0.05f}, {-1.105f, 0.98f, -0.01f}, {-1.15f, 0.98f, 0.03f}, {-1.195f, 0.98f, 0.07f}, {-1.24f, 0.98f, 0.11f},
        {-1.08f, 0.70f, -0.04f}, {-1.13f, 0.74f, 0.01f}, {-1.18f, 0.70f, 0.06f}, {-1.23f, 0.74f, 0.11f}, {-1.28f, 0.70f, 0.16f},
        {0.16f, 2.85f, 0.0f}, {0.19f, 1.45f, 0.02f}, {0.21f, 0.12f, 0.0f},
        {-0.16f, 2.85f, 0.0f}, {-0.19f, 1.45f, 0.02f}, {-0.21f, 0.12f, 0.0f},
        {0.26f, 3.64f, 0.03f}, {0.26f, 3.64f, 0.10f}, {0.20f, 3.59f, 0.05f}, {0.26f, 3.59f, 0.05f}, {0.32f, 3.59f, 0.05f},
        {0.66f, 3.40f, 0.0f}, {0.90f, 2.20f, 0.0f}, {1.00f, 1.55f, 0.0f}, {-0.68f, 3.30f, 0.0f}, {-0.92f, 2.15f, 0.0f},
        {0.19f, 1.45f, 0.0f}, {-0.19f, 1.45f, 0.0f}};

    /**
     * Packed pose layout: joint i's angles sit at i*3 to i*3+2, then three scalars, so with 55
     * joints DROP is 165, PUPIL_SCALE 166, DRIP_SCALE 167 and SIZE 168.
     */
    public static final int DROP = JOINTS * 3, PUPIL_SCALE = DROP + 1, DRIP_SCALE = DROP + 2, SIZE = DROP + 3;

    /**
     * THIGH + SHIN is 2.7308, so leg()'s reach clamp of 2.7288 stays just short of a straight leg;
     * HIP and ANKLE equal the rest heights of the thigh and foot pivots. STRIDE and DUTY shape
     * chase()'s gait: the foot slides STRIDE either side of the hip and stays grounded for DUTY of
     * each cycle.
     */
    public static final float THIGH = 1.4005f, SHIN = 1.3303f, HIP = 2.85f, ANKLE = 0.12f, STRIDE = 0.95f, DUTY = 0.42f;
    public static final float CYCLE = 4.5238094f;

    /**
     * Angles in radians per joint; a fresh instance starts them at zero, so joints no layer
     * touches stay at rest.
     */
    private final float[] x = new float[JOINTS], y = new float[JOINTS], z = new float[JOINTS];
    private float drop, pupil = 1f, drip;

    /**
     * Parameters for one pose. age drives the one-shot ramps of a state, clock the endless idle
     * loops, gait counts step cycles and speed weights running in chase(). swipe maps 20 down to 1
     * onto the swipe overlay's progress, and 0 disables it.
     */
    public static final class Input {
        public int state, swipe; public float age, clock; public float headYaw, headPitch; public float gait, speed; public boolean climbing;

        /**
         * Sets only the three core fields and returns this for chaining; the others keep whatever
         * they held.
         */
        public Input set(int state, float age, float clock) {
            this.state = state;
            this.age = age;
            this.clock = clock;
            return this;
        }
    }

    /**
     * Clamped smoothstep with zero slope at both ends: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    public static float ease(float v) {
        v = Math.max(0.0f, Math.min(1.0f, v));
        return v * v * (3.0f - 2.0f * v);
    }

    /**
     * Eased rise from 0 at a to 1 at b, held flat outside; ramp(11, 6, 16) = ease(0.5) = 0.5. a
     * and b must differ, and every caller here passes a below b.
     */
    public static float ramp(float age, float a, float b) {
        return ease((age - a) / (b - a));
    }

    /**
     * A pulse that rises over a..b and falls over c..d; envelope(11, 0, 3, 6, 16) = 1 × (1 − 0.5)
     * = 0.5.
     */
    public static float envelope(float age, float a, float b, float c, float d) {
        return ramp(age, a, b) * (1.0f - ramp(age, c, d));
    }

    private static float sin(double v) { return (float) Math.sin(v); }
    private static float cos(double v) { return (float) Math.cos(v); }

    private static float clamp(float v, float a, float b) {
        return Math.max(a, Math.min(b, v));
    }

    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private PaintRig() {
    }

    /**
     * Each call composes a fresh rig, so nothing carries over between poses. Every packed value is
     * checked, so a NaN or infinity from the trigonometry or IK fails here instead of reaching the
     * matrices.
     */
    public static float[] pose(Input in) {
        PaintRig r = new PaintRig();
        r.compose(in);
        float[] out = new float[SIZE];
        for (int i = 0; i < JOINTS; i++) {
            out[i * 3] = r.x[i];
            out[i * 3 + 1] = r.y[i];
            out[i * 3 + 2] = r.z[i];
        }
        out[DROP] = r.drop;
        out[PUPIL_SCALE] = r.pupil;
        out[DRIP_SCALE] = r.drip;
        for (float v : out) {
            if (!Float.isFinite(v)) {
                throw new IllegalStateException("Paint pose");
            }
        }
        return out;
    }

    /**
     * Component-wise lerp of two packed poses for cross-fading; t is not clamped, so values
     * outside 0..1 extrapolate, and both arrays must hold at least SIZE values.
     */
    public static float[] blend(float[] a, float[] b, float t) {
        float[] o = new float[SIZE];
        for (int i = 0; i < SIZE; i++) {
            o[i] = a[i] + (b[i] - a[i]) * t;
        }
        return o;
    }

    public static Matrix4f[] matrices(Input in) {
        return build(pose(in));
    }

    /**
     * Shortcut without climbing: gait advances one cycle per 4 clock units, and speed is 1 only in
     * CHASE.
     */
    public static Matrix4f[] matrices(int state, float age, float clock, float yaw, float pitch, int swipe) {
        Input in = new Input().set(state, age, clock);
        in.headYaw = yaw;
        in.headPitch = pitch;
        in.swipe = swipe;
        in.gait = clock * 0.25f;
        in.speed = state == CHASE ? 1.0f : 0.0f;
        return matrices(in);
    }

    /**
     * Each joint copies its parent's finished matrix (identity for ROOT) and then rotates about
     * its own pivot, so it inherits every ancestor's motion. The rotations are applied as Y, then
     * X, then Z in JOML's post-multiplying order.
     */
    public static Matrix4f[] build(float[] p) {
        Matrix4f[] out = new Matrix4f[JOINTS];
        for (int i = 0; i < JOINTS; i++) {
            out[i] = PARENT[i] < 0 ? new Matrix4f() : new Matrix4f(out[PARENT[i]]);
            float[] v = PIVOT[i];
            if (i == ROOT) {
                // Only ROOT is shifted down by the packed drop, and through inheritance this
                // lowers the whole body.
                out[i].translate(0.0f, -p[DROP], 0.0f);
            }
            out[i].translate(v[0], v[1], v[2]);
            out[i].rotateY(p[i * 3 + 1]).rotateX(p[i * 3]).rotateZ(p[i * 3 + 2]);
            if (i == PUPIL) {
                out[i].scale(p[PUPIL_SCALE], p[PUPIL_SCALE], 1.0f);
            }
            // The drip joint and the two slots after it stretch in Y, each further one by 35%
            // more: with drip 1.1 the factors are 1.1, 1.485 and 1.87. The floor of 0.05 keeps the
            // scale above zero.
            if (i >= DRIP && i < INK_L1) {
                float d = Math.max(0.05f, p[DRIP_SCALE] * (1.0f + 0.35f * (i - DRIP)));
                out[i].scale(1.0f, d, 1.0f);
            }
            // Moving back off the pivot makes the rotation and scale act about it rather than
            // about the origin.
            out[i].translate(-v[0], -v[1], -v[2]);
        }
        return out;
    }

    // Two-bone IK: places the ankle at the given forward offset and lift below the hip.
    private void leg(int side, float forward, float lift, float spread, float toe) {
        // Thigh, shin and foot are consecutive on each side (37–39 left, 40–42 right), which th +
        // 1 and th + 2 depend on; side 0 is left.
        int th = side == 0 ? THIGH_L : THIGH_R;
        int sh = th + 1;
        int ft = th + 2;
        float sign = side == 0 ? 1.0f : -1.0f;
        // Vertical hip-to-ankle distance uses the current drop field; standing with drop 0.02 and
        // no lift gives 2.85 − 0.02 − 0.12 = 2.71.
        float dy = HIP - drop - (ANKLE + lift);
        float d = (float) Math.sqrt(dy * dy + forward * forward);
        // The clamp keeps the law-of-cosines terms in range; a target out of reach just leaves the
        // ankle short of it.
        d = clamp(d, 0.35f, 2.7288f);
        float a = (float) Math.atan2(forward, dy);
        // Law of cosines: alpha is the angle at the hip between thigh and hip-ankle line, and beta
        // is the knee bend, pi minus the inner knee angle. For d = 2.71, alpha is about 0.12 and
        // beta about 0.25 radians.
        float alpha = (float) Math.acos(clamp((THIGH * THIGH + d * d - SHIN * SHIN) / (2f * THIGH * d), -1.0f, 1.0f));
        float beta = (float) (Math.PI - Math.acos(clamp((THIGH * THIGH + SHIN * SHIN - d * d) / (2f * THIGH * SHIN), -1.0f, 1.0f)));
        x[th] = -(a + alpha) + 0.0143f;
        x[sh] = beta - 0.0293f;
        // The foot takes the negated thigh-plus-shin pitch so it stays level before toe is added.
        x[ft] = -(x[th] + x[sh]) + toe;
        z[th] = sign * spread;
        z[sh] = -sign * spread * 0.5f;
    }

    /**
     * Overwrites base and tip X and base Z of one hand, so a later call for the same side replaces
     * an earlier one. Tips curl 0.8 of curl and bases 0.55 of it, and negative curl opens them.
     * spread fans the bases about the middle claw in steps of 0.09, and wave lags 0.55 radians per
     * claw so motion ripples across.
     */
    private void claws(int side, float curl, float spread, float wave, float phase) {
        int base = side == 0 ? CLAW_L : CLAW_R;
        int tip = side == 0 ? TIP_L : TIP_R;
        float sign = side == 0 ? 1.0f : -1.0f;
        for (int j = 0; j < 5; j++) {
            float w = wave * sin(phase - j * 0.55f);
            x[base + j] = -curl * 0.55f + w;
            z[base + j] = sign * spread * (j - 2) * 0.09f;
            x[tip + j] = -curl * 0.8f + w * 1.3f;
        }
    }

    /**
     * Order matters: the idle layer, then a reset of the scalars, then one state branch, then legs
     * for states that leave them unposed. The climbing, swipe and head-look overlays run last
     * because they read or override the state's result.
     */
    private void compose(Input in) {
        int s = in.state;
        float age = in.age;
        float c = in.clock;
        float breathe = sin(c * 0.055f);
        x[CHEST] = 0.015f * breathe;
        z[CLAV_L] = 0.012f * breathe;
        z[CLAV_R] = -0.012f * breathe;
        z[HEAD] = 0.07f * sin(c * 0.018f);
        y[HEAD] = 0.05f * sin(c * 0.013f + 1.0f);
        x[HEAD] = 0.03f * sin(c * 0.021f);
        for (int side = 0; side < 2; side++) {
            claws(side, 0.15f + 0.06f * sin(c * 0.07f + side), 1.0f, 0.05f, c * 0.09f + side * 2);
        }
        for (int i = HORN_A1; i <= HORN_B2; i++) {
            z[i] = 0.012f * sin(c * 0.05f + i);
        }
        x[INK_L1] = 0.03f * sin(c * 0.05f);
        x[INK_L2] = 0.04f * sin(c * 0.05f - 0.6f);
        x[INK_L3] = 0.06f * sin(c * 0.05f - 1.2f);
        x[INK_R1] = 0.04f * sin(c * 0.045f + 1.0f);
        x[INK_R2] = 0.05f * sin(c * 0.045f + 0.4f);
        z[INK_L2] = 0.04f * sin(c * 0.037f);
        z[INK_R2] = 0.03f * sin(c * 0.041f);
        x[LEG_INK_L] = 0.04f * sin(c * 0.06f);
        x[LEG_INK_R] = 0.04f * sin(c * 0.06f + 2.0f);

        // These leg targets stay zero, so WATCH and LEAVE stand with each ankle straight below its
        // hip.
        float legL = 0.0f, legR = 0.0f, liftL = 0.0f, liftR = 0.0f, spread = 0.0f;
        drop = 0.02f;
        pupil = 1.0f;
        drip = 0.10f;

        if (s == WATCH) {
            z[HEAD] += 0.05f * sin(c * 0.011f);
            for (int side = 0; side < 2; side++) {
                claws(side, 0.20f + 0.18f * Math.max(0.0f, sin(c * 0.031f + side * 1.7f)), 1.0f, 0.08f, c * 0.12f + side);
            }
        } else if (s == NOTICE) {
            notice(age, c);
        } else if (s == CHASE) {
            chase(in);
        } else if (s == CAST) {
            cast(in);
        } else if (s == LEAVE) {
            leave(age, c);
        } else if (s == DOUBT) {
            doubt(age, c);
        } else if (s == GRAB) {
            grab(in);
        } else if (s == 7) {
            float rise = ramp(age, 0, 60f);
            x[SPINE] = 0.65f * (1 - rise);
            x[ARM_L] = -1.3f * (1 - rise) - 0.12f * sin(age * 0.25f);
            x[ARM_R] = -1.1f * (1 - rise) + 0.12f * sin(age * 0.22f);
            x[FORE_L] = -0.6f * (1 - rise);
            x[FORE_R] = -0.55f * (1 - rise);
            claws(0, 0.25f, 1.3f, 0.08f, age * 0.2f);
            claws(1, 0.25f, 1.3f, 0.08f, age * 0.2f + 1);
            leg(0, 0, 0, 0.02f, 0);
            leg(1, 0, 0, 0.02f, 0);
        }

        if (s == WATCH || s == LEAVE) {
            leg(0, legL, liftL, spread, 0);
            leg(1, legR, liftR, spread, 0);
        }

        // Climbing replaces chase()'s spine, arms and legs with alternating reaches; a leg lifts
        // only on its positive half of step.
        if (in.climbing && s == CHASE) {
            float step = sin(c * 0.35f);
            x[SPINE] = 0.22f;
            x[ARM_L] = -1.25f + step * 0.5f;
            x[ARM_R] = -1.25f - step * 0.5f;
            x[FORE_L] = -0.5f;
            x[FORE_R] = -0.5f;
            leg(0, step * 0.38f, Math.max(0.0f, step) * 0.30f, 0.08f, 0);
            leg(1, -step * 0.38f, Math.max(0.0f, -step) * 0.30f, 0.08f, 0);
        }

        // Right-arm swipe for every state but GRAB, which animates its own strike. hit rises 0 to
        // 0.95 as swipe counts down; the arm lifts by 0.3, strikes by 0.5 and eases back from 0.6
        // to 1. For swipe 12, hit is 0.4, up 1, down 0.5 and back 0, giving x[ARM_R] = −1.375 and
        // str 0.5.
        if (in.swipe > 0 && s != GRAB) {
            float hit = (20 - in.swipe) / 20.0f;
            float up = ramp(hit, 0.00f, 0.30f);
            float down = ramp(hit, 0.30f, 0.50f);
            float back = ramp(hit, 0.60f, 1.00f);
            float bx = x[ARM_R];
            float bz = z[ARM_R];
            float bf = z[FORE_R];
            x[ARM_R] = mix(mix(mix(bx, -2.3f, up), -0.45f, down), bx, back);
            z[ARM_R] = mix(bz + (-0.25f * up - 0.35f * down) * (1 - back), bz, back);
            z[FORE_R] = bf * (1 - (up + down) * 0.5f * (1 - back));
            x[FORE_R] -= 0.4f * up * (1 - down);
            float str = down * (1 - back);
            y[CHEST] -= 0.45f * str;
            y[SPINE] -= 0.20f * str;
            // claws() overwrites the arrays, so the state's claw angles are saved and the spread
            // pose is blended in only by str.
            float[] kx = x.clone(), kz = z.clone();
            claws(1, -0.3f * str, 1.0f + 0.8f * str, 0.0f, 0.0f);
            for (int j = CLAW_R; j < TIP_R + 5; j++) {
                x[j] = mix(kx[j], x[j], str);
                z[j] = mix(kz[j], z[j], str);
            }
        }

        // Added after each tracking state's pose: yaw is clamped to ±50° and split 65/35 between
        // head and neck, pitch to ±30° and split 70/30. A yaw of 60° clamps to 0.873 rad, giving
        // about −0.567 on the head and −0.305 on the neck.
        if (s == CHASE || s == CAST || s == GRAB) {
            float yaw = (float) Math.toRadians(clamp(in.headYaw, -50, 50));
            float pitch = (float) Math.toRadians(clamp(in.headPitch, -30, 30));
            y[HEAD] -= yaw * 0.65f;
            y[NECK] -= yaw * 0.35f;
            x[HEAD] += pitch * 0.7f;
            x[NECK] += pitch * 0.3f;
        }
    }

    /**
     * A flinch first opens the claws; the spine and chest twist while the head leads and tilts,
     * the feet step during the turn, and the body leans forward. Its final right-arm tuck and leg
     * targets are the values chase() starts from.
     */
    private void notice(float age, float c) {
        float flinch = envelope(age, 0f, 3f, 6f, 16f);
        z[CLAV_L] += 0.14f * flinch;
        z[CLAV_R] -= 0.14f * flinch;
        x[SPINE] -= 0.05f * flinch;
        for (int side = 0; side < 2; side++) {
            claws(side, -0.35f * flinch + 0.15f, 1.0f + 1.4f * flinch, 0.12f * flinch, age * 1.9f);
        }

        float twist = 1.15f * envelope(age, 4f, 22f, 30f, 50f);
        y[SPINE] += twist * 0.4f;
        y[CHEST] += twist * 0.6f;
        float lead = 0.55f * envelope(age, 6f, 20f, 34f, 52f);
        y[NECK] += lead * 0.5f;
        y[HEAD] += lead * 0.5f;
        float tilt = 0.38f * envelope(age, 6f, 20f, 52f, 68f) + 0.12f * ramp(age, 52f, 68f);
        z[HEAD] += tilt;
        z[NECK] += tilt * 0.3f;

        // The turn window is age 22..48, where sin(turn·3π) makes 1.5 oscillations that lift the
        // left foot on positive halves and the right on negative ones. drop is set here because
        // leg() reads it before the lean step assigns it.
        float turn = (age - 22f) / 26f;
        if (turn > 0f && turn < 1f) {
            float st = sin(turn * Math.PI * 3.0f);
            float lL = 0.20f * Math.max(0.0f, st);
            float lR = 0.20f * Math.max(0.0f, -st);
            drop = 0.02f + 0.28f * ramp(age, 46f, 66f);
            leg(0, 0.05f, lL, 0.02f, 0f);
            leg(1, -0.05f, lR, 0.02f, 0f);
        }

        // These claws() calls replace the loop's claws on both sides, keeping its flinch terms.
        float hide = ramp(age, 14f, 34f);
        float lift = ramp(age, 16f, 32f);
        x[ARM_R] += 0.55f * hide;
        z[ARM_R] += 0.12f * hide;
        z[FORE_R] += 1.35f * hide;
        z[HAND_R] += 0.35f * hide;
        claws(1, mix(0.15f, 0.70f, hide) - 0.35f * flinch, 1.0f + 1.4f * flinch, 0.12f * flinch, age * 1.9f);
        x[ARM_L] += -0.55f * lift;
        z[ARM_L] += 0.18f * lift;
        x[FORE_L] += -0.45f * lift;
        x[HAND_L] += -0.20f * lift;
        claws(0, mix(0.15f, -0.10f, lift) - 0.35f * flinch, 1.0f + 0.6f * lift + 1.4f * flinch,
                0.06f + 0.12f * flinch, mix(age * 0.4f, age * 1.9f, flinch));

        float lean = ramp(age, 46f, 66f);
        x[SPINE] += 0.50f * lean;
        x[CHEST] += 0.08f * lean;
        x[NECK] -= 0.28f * lean;
        x[HEAD] -= 0.18f * lean;
        z[HEAD] += 0.03f * sin(age * 1.7f) * lean;
        x[ARM_L] += -0.35f * lean;
        x[FORE_L] += 0.25f * lean;
        drop = 0.02f + 0.28f * lean;
        for (int i = HORN_A1; i <= HORN_B2; i++) {
            z[i] += 0.025f * sin(age * 2.3f + i) * lean;
        }
        if (!(turn > 0f && turn < 1f)) {
            leg(0, 0.38f * lean, 0f, 0.03f, 0f);
            leg(1, -0.32f * lean, 0f, 0.03f, 0.15f * lean);
        }

        // Pupils widen from 1 to 2.5 over age 2..10, and the drip grows from 0.10 to 1.10 over
        // 6..60.
        pupil = 1f + 1.5f * ramp(age, 2f, 10f);
        drip = 0.10f + ramp(age, 6f, 60f);
    }

    /**
     * ph turns gait cycles into radians and run weights all running motion. burst fades over the
     * first 10 age units, while reach and swing bring the left arm forward and the right arm out
     * of the tuck.
     */
    private void chase(Input in) {
        float age = in.age;
        float c = in.clock;
        float ph = in.gait * 2f * (float) Math.PI;
        float run = clamp(in.speed, 0f, 1f);
        float burst = 1f - ramp(age, 0f, 10f);
        float reach = ramp(age, 0f, 6f);
        float swing = ramp(age, 8f, 22f);

        // Blends a crouch of 0.30 (0.38 at full burst) toward a bob of 0.16..0.26 at twice the
        // step rate, by run × (1 − 0.7·burst): only 0.3 at age 0 with run 1.
        drop = mix(0.30f + 0.08f * burst, 0.21f + 0.05f * cos(ph * 2f), run * (1f - burst * 0.7f));

        x[SPINE] = 0.50f + 0.10f * burst + 0.06f * run * sin(ph * 2f);
        y[CHEST] += 0.20f * run * sin(ph);
        y[SPINE] += -0.08f * run * sin(ph);
        z[SPINE] = 0.05f * run * sin(ph);
        x[NECK] = -0.30f;
        x[HEAD] += -0.12f + 0.04f * run * sin(ph * 2f - 0.6f);
        z[HEAD] += 0.14f + 0.05f * sin(c * 0.21f);
        y[HEAD] += 0.05f * sin(c * 0.9f) * run;

        y[CLAV_L] = 0.16f * run * sin(ph);
        z[CLAV_L] += 0.06f * run * sin(ph + 0.5f);
        y[CLAV_R] = 0.16f * run * sin(ph);
        z[CLAV_R] += -0.06f * run * sin(ph + 0.5f);
        x[ARM_L] = mix(-1.25f, -1.55f, reach) + 0.10f * run * sin(ph * 2f);
        z[ARM_L] = 0.06f;
        y[ARM_L] = -0.10f;
        x[FORE_L] = mix(-0.20f, -0.04f, reach) + 0.08f * run * sin(ph - 0.7f);
        x[HAND_L] = 0.10f + 0.22f * run * sin(ph - 1.3f);
        z[HAND_L] = 0.12f * run * sin(ph - 1.6f);
        claws(0, -0.05f + 0.08f * run, 1.5f, 0.22f * run + 0.05f, ph - 1.8f);

        float pump = swing * run;
        x[ARM_R] = mix(0.55f, 0.40f, swing) + 0.85f * pump * sin(ph + (float) Math.PI);
        z[ARM_R] = mix(0.12f, 0.10f, swing);
        z[FORE_R] = mix(1.35f, 0.0f, swing);
        x[FORE_R] = -0.30f * swing - 0.45f * pump * Math.max(0.0f, sin(ph + (float) Math.PI - 0.8f));
        x[HAND_R] = 0.35f * pump * sin(ph + (float) Math.PI - 1.6f);
        z[HAND_R] = mix(0.35f, 0.0f, swing);
        claws(1, 0.35f, 1.0f, 0.25f * pump, ph + 2.2f);

        x[INK_L1] += 0.30f * run + 0.12f * run * sin(ph - 1.0f);
        x[INK_L2] += 0.35f * run + 0.15f * run * sin(ph - 1.6f);
        x[INK_L3] += 0.30f * run + 0.20f * run * sin(ph - 2.2f);
        x[INK_R1] += 0.25f * run;
        x[INK_R2] += 0.30f * run + 0.15f * run * sin(ph - 1.4f);
        x[LEG_INK_L] += 0.25f * run;
        x[LEG_INK_R] += 0.25f * run;
        for (int i = HORN_A1; i <= HORN_B2; i++) {
            z[i] += 0.03f * run * sin(ph * 2f - 0.5f + i);
        }

        // u is each leg's 0..1 phase, with the right leg offset half a cycle; the double modulo
        // keeps it in range for negative ph. In stance the foot slides from +STRIDE to −STRIDE. In
        // swing it returns eased, finishing at 80% of the swing, bulges forward and lifts up to
        // 0.58. For u = 0.71, t is 0.5, forward about 0.55 and lift 0.58.
        for (int side = 0; side < 2; side++) {
            float u = (float) ((ph / (2.0 * Math.PI) + (side == 0 ? 0.0f : 0.5f)) % 1.0 + 1.0) % 1.0f;
            float f, l, toe;
            if (u < DUTY) {
                float t = u / DUTY;
                f = STRIDE * (1f - 2f * t);
                l = 0f;
                toe = 0f;
            } else {
                float t = (u - DUTY) / (1f - DUTY);
                float e = ease(Math.min(1f, t * 1.25f));
                f = STRIDE * (-1f + 2f * e) + 0.20f * sin(t * Math.PI);
                l = 0.58f * (float) Math.pow(sin(t * Math.PI), 0.8);
                toe = -0.45f * sin(t * Math.PI);
            }
            // At run 0 the legs hold notice's final stance instead of cycling.
            float stillF = side == 0 ? 0.38f : -0.32f;
            leg(side, mix(stillF, f, run), l * run, 0.03f, toe * run);
        }

        pupil = 2.50f;
        drip = 1.1f;
    }

    /**
     * The left arm rises over 0..14, trembles at 13..23 and slams down at 22..26, easing out over
     * 32..46; the right arm keeps the tuck. The slam deepens drop to 0.48.
     */
    private void cast(Input in) {
        float age = in.age;
        float c = in.clock;
        float lift = ramp(age, 0f, 14f) * (1f - ramp(age, 22f, 26f));
        float tremble = envelope(age, 13f, 15f, 21f, 23f);
        float slam = envelope(age, 22f, 26f, 32f, 46f);
        float rec = ramp(age, 32f, 48f);

        drop = 0.30f + 0.18f * slam;
        x[SPINE] = 0.40f + 0.35f * slam - 0.12f * lift;
        y[CHEST] = 0.25f * lift - 0.15f * slam;
        x[NECK] = -0.28f;
        x[HEAD] += 0.20f * slam - 0.10f * lift;
        z[HEAD] += 0.20f;

        x[ARM_L] = mix(mix(-1.55f, -2.65f, lift), -0.40f, slam);
        z[ARM_L] = 0.06f + 0.28f * lift;
        x[FORE_L] = -0.60f * lift + 0.03f * sin(age * 2.9f) * tremble * 4f;
        x[HAND_L] = -0.40f * lift + 0.50f * slam + 0.15f * sin(age * 3.7f) * tremble * 2f;
        claws(0, -0.30f * lift - 0.20f * slam, 1.6f + 1.2f * lift, 0.25f * tremble, age * 4.1f);
        z[CHEST] += 0.04f * sin(age * 3.3f) * tremble;

        x[ARM_R] = 0.55f;
        z[ARM_R] = 0.12f;
        z[FORE_R] = 1.35f;
        z[HAND_R] = 0.35f;
        claws(1, 0.7f, 1.0f, 0, 0);

        // Recovery blends from the slam result toward a held arm and spine.
        if (rec > 0f) {
            x[ARM_L] = mix(x[ARM_L], -1.50f, rec);
            x[SPINE] = mix(x[SPINE], 0.50f, rec);
        }

        leg(0, 0.5f, 0f, 0.06f, 0f);
        leg(1, -0.45f, 0f, 0.06f, 0.2f);
        pupil = 2.6f + 0.4f * slam;
        drip = 1.2f;
    }

    /**
     * stop releases chase's crouch values (spine 0.50, drop 0.30, neck −0.30) over 0..12, then
     * limp slumps the head and curls the claws. compose() places the legs afterwards with the drop
     * set here.
     */
    private void leave(float age, float c) {
        float stop = ramp(age, 0f, 12f);
        float limp = ramp(age, 8f, 30f);
        x[SPINE] = 0.50f * (1f - stop) + 0.05f * limp;
        drop = 0.30f * (1f - stop) + 0.08f * limp;
        x[NECK] = -0.30f * (1f - stop) + 0.25f * limp;
        z[HEAD] += 0.45f * limp;
        x[HEAD] += 0.10f * limp;
        x[ARM_L] = -1.5f * (1f - stop) - 0.12f * limp;
        z[ARM_L] = 0.05f;
        x[ARM_R] = 0.30f * (1f - stop);
        z[FORE_R] = 1.20f * (1f - stop);
        x[FORE_L] = -0.15f * limp;
        x[FORE_R] = -0.10f * limp;
        for (int side = 0; side < 2; side++) {
            claws(side, 0.60f * limp, 1.0f - 0.5f * limp, 0.03f, c * 0.1f);
        }
        for (int i = HORN_A1; i <= HORN_B2; i++) {
            z[i] += 0.05f * limp * sin(age * 0.4f + i);
        }
        pupil = 1f + 1.5f * (1f - limp);
        drip = 1.1f + 0.8f * limp;
    }

    /**
     * Crouches over age 0..20 and waves the left arm in a pulse rising over 28..58 and falling
     * over 72..100; FORE_L + 1 is HAND_L, so the hand rocks with the wave.
     */
    private void doubt(float age, float c) {
        float crouch = ramp(age, 0f, 20f);
        float wave = envelope(age, 28f, 58f, 72f, 100f);
        drop = 0.32f * crouch;
        x[SPINE] = 0.25f * crouch;
        x[NECK] = 0.25f * crouch;
        x[HEAD] += 0.15f * crouch;
        z[HEAD] += -0.20f * crouch;

        x[ARM_L] += -0.60f * wave;
        z[ARM_L] += 0.60f * wave;
        x[FORE_L] += -0.90f * wave;
        z[FORE_L + 1] += 0.18f * sin(age * 0.18f) * wave;
        claws(0, 0.10f, 1.0f + wave, 0.10f * wave, age * 0.3f);

        x[HEAD] += -0.05f * sin(age * 0.45f);
        z[THIGH_L] = 0.0f;
        // Adds a small tremor to the chest and both hands.
        for (int i = 0; i < JOINTS; i++) {
            if (i == CHEST || i == FORE_L + 1 || i == HAND_R) {
                z[i] += 0.015f * sin(age * 2.1f + i);
            }
        }
        pupil = 1.4f;
        drip = 0.6f;
        // Negative spread splays the thighs opposite to the other states as the crouch deepens.
        leg(0, 0.05f, 0f, -0.04f * crouch, 0f);
        leg(1, -0.05f, 0f, -0.04f * crouch, 0f);
    }

    /**
     * The left claws close over 4..9 and the arm draws back over 30..36. The right arm unfolds
     * over 14..24, winds up to −2.40 by 32, strikes to −0.50 over 36..40 and settles at 0.30 over
     * 48..58. The chest twists against the wind-up and then into the strike.
     */
    private void grab(Input in) {
        float age = in.age;
        float c = in.clock;
        float hold = ramp(age, 0f, 6f);
        float close = ramp(age, 4f, 9f);
        float draw = ramp(age, 30f, 36f);
        float wind = ramp(age, 18f, 32f) * (1f - ramp(age, 36f, 40f));
        float strike = envelope(age, 36f, 40f, 46f, 58f);

        drop = 0.32f;
        x[SPINE] = mix(0.45f, -0.12f, hold) * (1f - draw) + 0.35f * draw + 0.25f * strike;
        y[CHEST] = -0.25f * wind + 0.45f * strike;
        y[SPINE] = 0.15f * strike;
        x[NECK] = -0.20f;
        z[HEAD] += 0.30f * draw;
        x[HEAD] += 0.25f * draw;

        x[ARM_L] = mix(-1.55f, -1.40f, hold) + 0.55f * draw;
        z[ARM_L] = 0.05f;
        x[FORE_L] = -0.05f - 0.90f * draw + 0.05f * sin(age * 1.3f) * hold;
        claws(0, mix(-0.10f, 1.05f, close), 1.0f - 0.5f * close, 0.03f, age * 0.8f);

        float up = ramp(age, 18f, 32f);
        float down = ramp(age, 36f, 40f);
        float back = ramp(age, 48f, 58f);
        x[ARM_R] = mix(mix(mix(0.55f, -2.40f, up), -0.50f, down), 0.30f, back);
        z[ARM_R] = 0.12f + 0.45f * up * (1f - down) - 0.40f * down * (1f - back);
        z[FORE_R] = 1.35f * (1f - ramp(age, 14f, 24f));
        x[FORE_R] = -0.60f * wind + 0.30f * strike;
        x[HAND_R] = -0.30f * wind + 0.40f * strike;
        // Right claws open from 0.70 to −0.25 over 24..34, ahead of the strike.
        claws(1, mix(0.70f, -0.25f, ramp(age, 24f, 34f)), 1.8f, 0f, 0f);

        leg(0, 0.45f, 0f, 0.06f, 0f);
        leg(1, -0.55f, 0f, 0.06f, 0.2f);
        pupil = 2.90f;
        drip = 1.3f;
    }
}
