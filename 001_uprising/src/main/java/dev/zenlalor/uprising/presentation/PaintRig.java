package dev.zenlalor.uprising.presentation;

import org.joml.Matrix4f;

/**
 * The Painter moves by one rig. A pose is composed from its state, its age in
 * that state, and an ambient clock, and the model renders itself from those angles.
 */
public final class PaintRig {

	// Seven stages.
	public static final int WATCH = 0;
	public static final int NOTICE = 1;
	public static final int CHASE = 2;
	public static final int CAST = 3;
	public static final int LEAVE = 4;
	public static final int DOUBT = 5;
	public static final int GRAB = 6;

	// Stage lengths in game ticks.
	public static final int NOTICE_TICKS = 70;
	public static final int CAST_TICKS = 48;
	public static final int LEAVE_TICKS = 50;
	public static final int GRAB_TICKS = 60;
	public static final int DOUBT_TICKS = 100;

	public static final int ROOT = 0;
	public static final int SPINE = 1;
	public static final int CHEST = 2;
	public static final int NECK = 3;
	public static final int HEAD = 4;
	public static final int HORN_A1 = 5;
	public static final int HORN_A2 = 6;
	public static final int HORN_B1 = 7;
	public static final int HORN_B2 = 8;

	public static final int CLAV_L = 9;
	public static final int ARM_L = 10;
	public static final int FORE_L = 11;
	public static final int HAND_L = 12;
	public static final int CLAV_R = 13;
	public static final int ARM_R = 14;
	public static final int FORE_R = 15;
	public static final int HAND_R = 16;

	public static final int CLAW_L = 17;
	/**
	 * claws() writes base+j and tip+j for j 0..4, so each claw block needs five consecutive
	 * knuckles and five tips.
	 */
	public static final int TIP_L = 22; // 17..21 are the left claw, 22..26 its tips
	public static final int CLAW_R = 27;
	public static final int TIP_R = 32; // 27..31 are the right claw

	/**
	 * Leg joints start at 37 and sit in order thigh, shin, foot, because leg() finds the shin and
	 * foot as thigh+1 and thigh+2.
	 */
	public static final int THIGH_L = 33 + 4;
	public static final int SHIN_L = 38;
	public static final int FOOT_L = 39;
	public static final int THIGH_R = 40;
	public static final int SHIN_R = 41;
	public static final int FOOT_R = 42;

	public static final int EYE = 43;
	public static final int PUPIL = 44;
	public static final int DRIP = 45; // 45..47 are the ink drips

	public static final int INK_L1 = 48;
	public static final int INK_L2 = 49;
	public static final int INK_L3 = 50;
	public static final int INK_R1 = 51;
	public static final int INK_R2 = 52;
	public static final int LEG_INK_L = 53;
	public static final int LEG_INK_R = 54;

	public static final int JOINTS = 55;

	public static final int[] PARENT = {
			-1,      // root
			0, 1, 2, 3, 4,
			5, 4, 7,              // horns grow out of the head
			2, 9, 10, 11,         // left arm: clavicle, arm, forearm, hand
			2, 13, 14, 15,        // right arm
			12, 12, 12, 12, 12,   // left claw off its hand
			17, 18, 19, 20, 21,
			16, 16, 16, 16, 16,   // right claw off its hand
			27, 28, 29, 30, 31,
			0, 37, 38,            // left leg: thigh, shin, foot
			0, 40, 41,
			2,                    // eye on the chest
			43, 43, 43, 43,       // pupil and the three drips off the eye
			10, 11, 49,           // ink off the left arm and forearm, the third hanging off the second
			14, 15,               // ink off the right arm and forearm
			38, 41                // boot ink off the shins
	};

	// Joint pivots in bind pose, +y up.
	public static final float[][] PIVOT = {
			{0f, 2.85f, 0f},
			{0f, 2.95f, 0f},
			{0f, 3.36f, 0f},
			{0f, 3.86f, 0f},
			{0f, 4.10f, 0f},
			{-0.05f, 4.45f, 0f},
			{-0.28f, 4.81f, 0f},
			{0.10f, 4.42f, 0f},
			{1.00f, 4.72f, 0f},

			{0.06f, 3.80f, 0f},
			{0.60f, 3.80f, 0f},
			{0.84f, 2.40f, -0.02f},
			{1.10f, 1.10f, 0.03f},

			{-0.06f, 3.80f, 0f},
			{-0.60f, 3.80f, 0f},
			{-0.84f, 2.40f, -0.02f},
			{-1.10f, 1.10f, 0.03f},

			{1.06f, 0.98f, -0.05f},
			{1.105f, 0.98f, -0.01f},
			{1.15f, 0.98f, 0.03f},
			{1.195f, 0.98f, 0.07f},
			{1.24f, 0.98f, 0.11f},
			{1.08f, 0.70f, -0.04f},
			{1.13f, 0.74f, 0.01f},
			{1.18f, 0.70f, 0.06f},
			{1.23f, 0.74f, 0.11f},
			{1.28f, 0.70f, 0.16f},

			{-1.06f, 0.98f, -0.05f},
			{-1.105f, 0.98f, -0.01f},
			{-1.15f, 0.98f, 0.03f},
			{-1.195f, 0.98f, 0.07f},
			{-1.24f, 0.98f, 0.11f},
			{-1.08f, 0.70f, -0.04f},
			{-1.13f, 0.74f, 0.01f},
			{-1.18f, 0.70f, 0.06f},
			{-1.23f, 0.74f, 0.11f},
			{-1.28f, 0.70f, 0.16f},

			{0.16f, 2.85f, 0f}, {0.19f, 1.45f, 0.02f}, {0.21f, 0.12f, 0f},
			{-0.16f, 2.85f, 0f}, {-0.19f, 1.45f, 0.02f}, {-0.21f, 0.12f, 0f},

			{0.26f, 3.64f, 0.03f},
			{0.26f, 3.64f, 0.10f},
			{0.20f, 3.59f, 0.05f}, {0.26f, 3.59f, 0.05f}, {0.32f, 3.59f, 0.05f},

			{0.66f, 3.40f, 0f}, {0.90f, 2.20f, 0f}, {1.00f, 1.55f, 0f},
			{-0.68f, 3.30f, 0f}, {-0.92f, 2.15f, 0f},
			// ink off the legs: one drip off each shin
			{0.19f, 1.45f, 0f}, {-0.19f, 1.45f, 0f},
	};

	/**
	 * These indexes must stay at JOINTS*3 and after; a new joint shifts all three and SIZE.
	 */
	public static final int DROP = 165, PUPIL_SCALE = 166, DRIP_SCALE = 167;
	public static final int SIZE = 168;

	// Leg geometry, shared by the walk cycle and the leg IK.
	public static final float THIGH = 1.4005f, SHIN = 1.3303f, HIP = 2.85f, ANKLE = 0.12f;
	/**
	 * CYCLE is not used by the shown code; DUTY is the share of the gait spent with the foot
	 * planted.
	 */
	public static final float STRIDE = 0.95f, DUTY = 0.42f, CYCLE = 4.5238094f;

	private float[] x = new float[JOINTS], y = new float[JOINTS], z = new float[JOINTS];
	private float drop, pupil = 1f, drip;

	public static float ease(float t) {
		t = Math.max(0, Math.min(1, t));
		return t * t * (3 - 2 * t);
	}

	// Eases from 0 at t0 up to 1 at t1.
	public static float ramp(float age, float t0, float t1) {return ease((age - t0) / (t1 - t0));}

	// 0 at or before t0, rising to 1 by t1, held to t2, falling to 0 at t3.
	public static float envelope(float age, float t0, float t1, float t2, float t3) {
		return ramp(age, t0, t1) * (1 - ramp(age, t2, t3));
	}

	private static float sin(double v) {return (float) Math.sin(v);}

	private static float cos(double v) {return (float) Math.cos(v);}

	private static float clamp(float v, float a, float b) {return Math.max(a, Math.min(b, v));}

	private static float mix(float a, float b, float t) {return a + (b - a) * t;}

	private PaintRig() {}

	/** Driving input for one pose. */
	public static final class Input {
		public int state, swipe;
		public float age, clock, headYaw, headPitch, gait, speed;

		public Input set(int state, float age, float clock) {
			this.state = state;
			this.age = age;
			this.clock = clock;
			return this;
		}
	}

	/** Pose for one moment: joint angles, then drop, pupil scale and drip scale. */
	public static float[] pose(Input in) {
		var r = new PaintRig();
		r.compose(in);
		var out = new float[SIZE];
		// The output packs x, y, z per joint at i*3, so 55 joints fill slots 0..164 and DROP,
		// PUPIL_SCALE and DRIP_SCALE sit at 165..167, giving SIZE 168.
		for (int i = 0; i < JOINTS; i++) {
			out[i * 3] = r.x[i];
			out[i * 3 + 1] = r.y[i];
			out[i * 3 + 2] = r.z[i];
		}
		out[DROP] = r.drop;
		out[PUPIL_SCALE] = r.pupil;
		out[DRIP_SCALE] = r.drip;
		// A NaN or infinite angle would corrupt every child matrix, so a bad pose fails here
		// instead of reaching the renderer.
		for (var v : out) if (!Float.isFinite(v)) throw new IllegalStateException("Paint pose");
		return out;
	}

	public static float[] blend(float[] a, float[] b, float t) {
		var o = new float[SIZE];
		// Linear blend of every slot, scales and drop included; t outside 0..1 extrapolates.
		for (int i = 0; i < SIZE; i++) o[i] = a[i] + (b[i] - a[i]) * t;
		return o;
	}

	public static Matrix4f[] matrices(Input in) {return build(pose(in));}

	public static Matrix4f[] matrices(
			int state, float age, float clock, float yaw, float pitch, int swipe) {
		var in = new Input().set(state, age, clock);
		in.headYaw = yaw;
		in.headPitch = pitch;
		in.swipe = swipe;
		// With a clock in ticks, the stride repeats every 4 ticks.
		in.gait = clock * 0.25f;
		in.speed = state == CHASE ? 1f : 0f;
		return matrices(in);
	}

	public static Matrix4f[] build(float[] p) {
		var out = new Matrix4f[JOINTS];
		for (int i = 0; i < JOINTS; i++) {
			// Joints are built in index order, so every parent's matrix must already exist: each
			// PARENT entry has to be smaller than its own index, and the root alone has -1.
			out[i] = PARENT[i] < 0 ? new Matrix4f() : new Matrix4f(out[PARENT[i]]);
			var v = PIVOT[i];
			// Only the root is lowered by drop, so the whole body sinks together while the legs'
			// IK is told the same drop to keep the feet on the ground.
			if (i == ROOT) out[i].translate(0, -p[DROP], 0);
			out[i].translate(v[0], v[1], v[2]);
			// Each joint rotates about its own bind pivot: translate to the pivot, rotate Y then X
			// then Z, then translate back. Reordering the three rotations changes every pose.
			out[i].rotateY(p[i * 3 + 1]).rotateX(p[i * 3]).rotateZ(p[i * 3 + 2]);
			if (i == PUPIL) out[i].scale(p[PUPIL_SCALE], p[PUPIL_SCALE], 1);
			// Only the three drips, 45..47, fall in this range; for the third drip at drip scale
			// 1.1 the stretch is 1.1 * 1.7 = 1.87.
			if (i >= DRIP && i < INK_L1) {
				// Each drip stretches with the drip scale, the later ones longer,
				// never shorter than 0.05.
				float d = Math.max(0.05f, p[DRIP_SCALE] * (1 + 0.35f * (i - DRIP)));
				out[i].scale(1, d, 1);
			}
			// Undoing the pivot shift after scaling keeps the pupil and drip scales centred on
			// their pivots rather than the origin.
			out[i].translate(-v[0], -v[1], -v[2]);
		}
		return out;
	}

	// One leg solved by two-bone inverse kinematics: the foot is placed forward of
	// the hip and lifted, the leg splayed sideways, and the foot tilted by toe.
	private void leg(int side, float forward, float lift, float spread, float toe) {
		int th = side == 0 ? THIGH_L : THIGH_R, sh = th + 1, ft = th + 2;
		float sign = side == 0 ? 1 : -1;
		// Vertical hip-to-ankle distance after the body drops and the foot lifts; at rest, 2.85 -
		// 0.02 - 0.12 = 2.71.
		float dy = HIP - drop - (ANKLE + lift), dz = forward;
		float d = (float) Math.sqrt(dy * dy + dz * dz);
		// The reach is held short of THIGH + SHIN = 2.7308, so the knee never locks straight, and
		// above 0.35 so the leg never folds fully.
		d = clamp(d, 0.35f, 2.7288f);
		float a = (float) Math.atan2(dz, dy);
		// Law of cosines for the hip angle; the argument is clamped since rounding could push it
		// past ±1 and acos would return NaN.
		float alpha = (float) Math.acos(clamp((THIGH * THIGH + d * d - SHIN * SHIN) / (2 * THIGH * d), -1, 1));
		float beta = (float) (Math.PI - Math.acos(clamp((SHIN * SHIN + THIGH * THIGH - d * d) / (2 * SHIN * THIGH), -1, 1)));
		// The small constant offsets turn the solved angles into ones relative to the bind pose,
		// whose thigh and shin are not quite vertical.
		x[th] = -(a + alpha) + 0.0143f;
		x[sh] = beta - 0.0293f;
		x[ft] = -(x[th] + x[sh]) + toe; // keeps the foot level, then tilts it by toe
		z[th] = sign * spread;
		z[sh] = -sign * spread * 0.5f;
	}

	// Five claws per hand, each a knuckle and a tip, fanned by spread. The wave is a
	// curl that travels across the fingers with a phase lag.
	private void claws(int side, float curl, float spread, float wave, float phase) {
		// Side 0 is the left hand and side 1 the right; the sign mirrors the spread so both hands
		// fan outward.
		int base = side == 0 ? CLAW_L : CLAW_R, tip = side == 0 ? TIP_L : TIP_R;
		float sign = side == 0 ? 1 : -1;
		for (int j = 0; j < 5; j++) {
			// Each finger lags the one before by 0.55 radians, so the curl travels across the
			// hand.
			float w = wave * sin(phase - j * 0.55f);
			x[base + j] = -curl * 0.55f + w;     // the knuckle closes
			// (j - 2) centres the fan on the middle finger, which never spreads.
			z[base + j] = sign * spread * (j - 2) * 0.09f; // fingers fan
			x[tip + j] = -curl * 0.80f + w * 1.3f;      // the tip curls harder
		}
	}

	private void compose(Input in) {
		int s = in.state;
		float age = in.age, c = in.clock;
		// Breathing: the torso swells and settles, the shoulders rock with it.
		float breathe = sin(c * 0.055f);
		x[CHEST] = 0.015f * breathe;
		z[CLAV_L] = 0.012f * breathe;
		z[CLAV_R] = -0.012f * breathe;
		// Idles: a slow head sway, and a travelling curl along each claw so the
		// hands are never frozen.
		z[HEAD] = 0.07f * sin(c * 0.018f);
		y[HEAD] = 0.05f * sin(c * 0.013f + 1f);
		x[HEAD] = 0.03f * sin(c * 0.021f);
		for (int side = 0; side < 2; side++)
			claws(side, 0.15f + 0.06f * sin(c * 0.07f + side), 1f, 0.05f, c * 0.09f + side * 2);
		// The horns quiver slightly.
		for (int i = HORN_A1; i <= HORN_B2; i++) z[i] = 0.012f * sin(c * 0.05f + i);
		// The arm ink sways gently all the time.
		x[INK_L1] = 0.03f * sin(c * 0.05f);
		x[INK_L2] = 0.04f * sin(c * 0.05f - 0.6f);
		x[INK_L3] = 0.06f * sin(c * 0.05f - 1.2f);
		x[INK_R1] = 0.04f * sin(c * 0.045f + 1);
		x[INK_R2] = 0.05f * sin(c * 0.045f + 0.4f);
		z[INK_L2] = 0.04f * sin(c * 0.037f);
		z[INK_R2] = 0.03f * sin(c * 0.041f);
		// The boot ink sways too.
		x[LEG_INK_L] = 0.04f * sin(c * 0.06f);
		x[LEG_INK_R] = 0.04f * sin(c * 0.06f + 2f);
		// legL, legR, liftL, liftR and spread stay zero, so WATCH and LEAVE always stand square.
		float legL = 0, legR = 0, liftL = 0, liftR = 0, spread = 0;
		// These defaults are set before the stage methods, which overwrite them; an unknown state
		// keeps only the idle motion.
		drop = 0.02f;
		pupil = 1;
		drip = 0.1f;
		if (s == WATCH) {
			// At rest the head sways a little further and the claws slowly
			// clench and relax.
			z[HEAD] += 0.05f * sin(c * 0.011f);
			for (int side = 0; side < 2; side++) {
				float clench = 0.2f + 0.18f * Math.max(0, sin(c * 0.031f + side * 1.7f));
				claws(side, clench, 1f, 0.08f, c * 0.12f + side);
			}
		} else if (s == NOTICE) notice(age, c);
		else if (s == CHASE) chase(in);
		else if (s == CAST) cast(in);
		else if (s == LEAVE) leave(age, c);
		else if (s == DOUBT) doubt(age, c);
		else if (s == GRAB) grab(in);
		// At rest and while leaving, both feet stand square under the body.
		if (s == WATCH || s == LEAVE) {
			leg(0, legL, liftL, spread, 0);
			leg(1, legR, liftR, spread, 0);
		}
		// swipe counts down from 20, so f runs 0 to 1 as it falls; at swipe 10, f is 0.5 and the
		// strike is at full.
		if (in.swipe > 0 && s != GRAB) {
			// The right arm rises wide and high, swings down across the body, then
			// folds back to where it was.
			float f = (20 - in.swipe) / 20f;
			float up = ramp(f, 0, 0.30f), strike = ramp(f, 0.30f, 0.50f), back = ramp(f, 0.60f, 1f);
			// The arm's angles from the stage are saved first, so the swing starts and ends where
			// that stage placed it.
			float bx = x[ARM_R], bz = z[ARM_R], bf = z[FORE_R];
			x[ARM_R] = mix(mix(mix(bx, -2.30f, up), -0.45f, strike), bx, back);
			z[ARM_R] = mix(bz + (-0.25f * up - 0.35f * strike) * (1 - back), bz, back);
			z[FORE_R] = bf * (1 - (up + strike) * 0.5f * (1 - back));
			x[FORE_R] -= 0.40f * up * (1 - strike);
			float str = strike * (1 - back);
			y[CHEST] -= 0.45f * str;
			y[SPINE] -= 0.20f * str;
			float[] kx = x.clone(), kz = z.clone();
			claws(1, -0.30f * str, 1f + 0.8f * str, 0, 0);
			for (int j = CLAW_R; j < TIP_R + 5; j++) {
				x[j] = mix(kx[j], x[j], str);
				z[j] = mix(kz[j], z[j], str);
			}
		}
		// Head tracking is added last, on top of the stage's own head motion; the clamp holds yaw
		// to ±50 and pitch to ±30 degrees.
		if (s == CHASE || s == CAST || s == GRAB) {
			float yaw = (float) Math.toRadians(clamp(in.headYaw, -50, 50));
			float pitch = (float) Math.toRadians(clamp(in.headPitch, -30, 30));
			y[HEAD] -= yaw * 0.65f;
			y[NECK] -= yaw * 0.35f;
			x[HEAD] += pitch * 0.7f;
			x[NECK] += pitch * 0.3f;
		}
	}

	// The discovery: flinch, twist aside, fold one arm in, raise the other, lean in.
	// Timeline is the 70-tick stage.
	private void notice(float age, float c) {
		// 0-16: a flinch. The shoulders jerk and the claws splay and writhe.
		float flinch = envelope(age, 0, 3, 6, 16);
		z[CLAV_L] += 0.14f * flinch;
		z[CLAV_R] -= 0.14f * flinch;
		x[SPINE] -= 0.05f * flinch;
		for (int side = 0; side < 2; side++) {
			float writhe = 0.12f * flinch;
			claws(side, -0.35f * flinch + 0.15f, 1f + 1.4f * flinch, writhe, age * 1.9f);
		}
		// 4-50: the torso twists aside and back, the head leading.
		float twist = 1.15f * envelope(age, 4, 22, 30, 50);
		y[SPINE] += twist * 0.4f;
		y[CHEST] += twist * 0.6f;
		float lead = 0.55f * envelope(age, 6, 20, 34, 52);
		y[NECK] += lead * 0.5f;
		y[HEAD] += lead * 0.5f;
		// The head tilts, and keeps a little of the tilt at the end.
		float tilt = 0.38f * envelope(age, 6, 20, 52, 68) + 0.12f * ramp(age, 52, 68);
		z[HEAD] += tilt;
		z[NECK] += tilt * 0.3f;
		// 22-48: the feet step in place.
		float turn = (age - 22) / 26f;
		if (turn > 0 && turn < 1) {
			float st = sin(turn * Math.PI * 3);
			float lL = 0.20f * Math.max(0, st), lR = 0.20f * Math.max(0, -st);
			drop = 0.02f + 0.28f * ramp(age, 46, 66);
			leg(0, 0.05f, lL, 0.02f, 0);
			leg(1, -0.05f, lR, 0.02f, 0);
		}
		// 14-34: the right arm folds in against the body.
		float hide = ramp(age, 14, 34), lift = ramp(age, 16, 32);
		x[ARM_R] += 0.55f * hide;
		z[ARM_R] += 0.12f * hide;
		z[FORE_R] += 1.35f * hide;
		z[HAND_R] += 0.35f * hide;
		claws(1, mix(0.15f, 0.70f, hide) - 0.35f * flinch, 1f + 1.4f * flinch, 0.12f * flinch, age * 1.9f);
		// 16-32: the left arm comes up, its claws opening.
		x[ARM_L] += -0.55f * lift;
		z[ARM_L] += 0.18f * lift;
		x[FORE_L] += -0.45f * lift;
		x[HAND_L] += -0.20f * lift;
		claws(0, mix(0.15f, -0.10f, lift) - 0.35f * flinch, 1f + 0.6f * lift + 1.4f * flinch,
				0.06f + 0.12f * flinch, mix(age * 0.4f, age * 1.9f, flinch));
		// 46-66: it leans in and crouches.
		float lean = ramp(age, 46, 66);
		x[SPINE] += 0.50f * lean;
		x[CHEST] += 0.08f * lean;
		x[NECK] -= 0.28f * lean;
		x[HEAD] -= 0.18f * lean;
		z[HEAD] += 0.03f * sin(age * 1.7f) * lean;
		x[ARM_L] += -0.35f * lean;
		x[FORE_L] += 0.25f * lean;
		drop = 0.02f + 0.28f * lean;
		for (int i = HORN_A1; i <= HORN_B2; i++)
			z[i] += 0.025f * sin(age * 2.3f + i) * lean;
		// Outside the stepping window the feet take the lean stance, so the two leg calls never
		// overwrite each other.
		if (!(turn > 0 && turn < 1)) {
			leg(0, 0.38f * lean, 0, 0.03f, 0);
			leg(1, -0.32f * lean, 0, 0.03f, 0.15f * lean);
		}
		// The pupil widens and the drips lengthen.
		pupil = 1 + 1.5f * ramp(age, 2, 10);
		drip = 0.1f + ramp(age, 6, 60);
	}

	// The chase: a crouched run with the left arm reaching and the right arm
	// pumping, the legs driven by the gait phase.
	private void chase(Input in) {
		// gait is a fraction of the cycle, so one unit of gait is one full stride of both legs.
		float age = in.age, c = in.clock, ph = in.gait * (2 * (float) Math.PI), run = clamp(in.speed, 0, 1);
		float burst = 1 - ramp(age, 0, 10), reach = ramp(age, 0, 6), swing = ramp(age, 8, 22);
		// Crouches forward into the run, then strides loose.
		drop = mix(0.30f + 0.08f * burst, 0.21f + 0.05f * cos(2 * ph), run * (1 - burst * 0.7f));
		x[SPINE] = 0.50f + 0.10f * burst + 0.06f * run * sin(2 * ph);
		y[CHEST] += 0.20f * run * sin(ph);
		y[SPINE] += -0.08f * run * sin(ph);
		z[SPINE] = 0.05f * run * sin(ph);
		// Chin tucked.
		x[NECK] = -0.30f;
		x[HEAD] += -0.12f + 0.04f * run * sin(2 * ph - 0.6f);
		z[HEAD] += 0.14f + 0.05f * sin(c * 0.21f);
		y[HEAD] += 0.05f * sin(c * 0.9f) * run;
		// The shoulders rock with the stride; the left arm reaches ahead, its claws
		// rippling.
		y[CLAV_L] = 0.16f * run * sin(ph);
		z[CLAV_L] += 0.06f * run * sin(ph + 0.5f);
		y[CLAV_R] = 0.16f * run * sin(ph);
		z[CLAV_R] += -0.06f * run * sin(ph + 0.5f);
		x[ARM_L] = mix(-1.25f, -1.55f, reach) + 0.10f * run * sin(2 * ph);
		z[ARM_L] = 0.06f;
		y[ARM_L] = -0.10f;
		x[FORE_L] = mix(-0.20f, -0.04f, reach) + 0.08f * run * sin(ph - 0.7f);
		x[HAND_L] = 0.10f + 0.22f * run * sin(ph - 1.3f);
		z[HAND_L] = 0.12f * run * sin(ph - 1.6f);
		claws(0, -0.05f + 0.08f * run, 1.5f, 0.22f * run + 0.05f, ph - 1.8f);
		// The right arm unfolds and pumps with the stride.
		float pump = swing * run;
		x[ARM_R] = mix(0.55f, 0.40f, swing) + 0.85f * pump * sin(ph + (float) Math.PI);
		z[ARM_R] = mix(0.12f, 0.10f, swing);
		z[FORE_R] = mix(1.35f, 0, swing);
		x[FORE_R] = -0.30f * swing - 0.45f * pump * Math.max(0, sin(ph + (float) Math.PI - 0.8f));
		x[HAND_R] = 0.35f * pump * sin(ph + (float) Math.PI - 1.6f);
		z[HAND_R] = mix(0.35f, 0, swing);
		claws(1, 0.35f, 1f, 0.25f * pump, ph + 2.2f);
		// The ink trails back with the run.
		x[INK_L1] += 0.30f * run + 0.12f * run * sin(ph - 1);
		x[INK_L2] += 0.35f * run + 0.15f * run * sin(ph - 1.6f);
		x[INK_L3] += 0.30f * run + 0.20f * run * sin(ph - 2.2f);
		x[INK_R1] += 0.25f * run;
		x[INK_R2] += 0.30f * run + 0.15f * run * sin(ph - 1.4f);
		x[LEG_INK_L] += 0.25f * run;
		x[LEG_INK_R] += 0.25f * run;
		for (int i = HORN_A1; i <= HORN_B2; i++)
			z[i] += 0.03f * run * sin(2 * ph - 0.5f + i);
		for (int side = 0; side < 2; side++) {
			// The extra +1 and second % keep u in 0..1 when the phase is negative; the right leg
			// runs half a cycle behind.
			float u = (float) ((ph / (2 * Math.PI) + (side == 0 ? 0 : 0.5f)) % 1 + 1) % 1;
			float f, l, toe;
			if (u < DUTY) {
				float t = u / DUTY;
				// During stance the foot slides from STRIDE ahead to STRIDE behind, carrying the
				// body forward.
				f = STRIDE * (1 - 2 * t);
				l = 0;
				toe = 0;
			} else {
				// Scaling t by 1.25 lets the foot land before the swing ends, e.g. at t 0.8 the
				// ease is already 1.
				float t = (u - DUTY) / (1 - DUTY), e = ease(Math.min(1, t * 1.25f));
				f = STRIDE * (-1 + 2 * e) + 0.20f * sin(t * Math.PI);
				l = 0.58f * (float) Math.pow(sin(t * Math.PI), 0.8);
				// The foot tips during the swing, most at mid-swing.
				toe = -0.45f * sin(t * Math.PI);
			}
			// With no speed the feet settle into the standing stance.
			float stillF = side == 0 ? 0.38f : -0.32f;
			// mix by run blends the gait with the standing pose, so at speed 0 the legs stand
			// still.
			leg(side, mix(stillF, f, run), l * run, 0.03f, toe * run);
		}
		pupil = 2.5f;
		drip = 1.1f;
	}

	// The cast: the left arm rises overhead, trembles, slams down, and recovers.
	private void cast(Input in) {
		float age = in.age, c = in.clock;
		// The rise, the trembling hold overhead, the slam, and the recovery.
		float lift = ramp(age, 0, 14) * (1 - ramp(age, 22, 26));
		float tremble = envelope(age, 13, 15, 21, 23);
		float slam = envelope(age, 22, 26, 32, 46), rec = ramp(age, 32, 48);
		drop = 0.30f + 0.18f * slam; // crouch into the strike
		x[SPINE] = 0.40f + 0.35f * slam - 0.12f * lift;
		y[CHEST] = 0.25f * lift - 0.15f * slam;
		x[NECK] = -0.28f;
		x[HEAD] += 0.20f * slam - 0.10f * lift;
		z[HEAD] += 0.20f;
		// The left arm rises overhead with its claws spread, then comes down.
		x[ARM_L] = mix(mix(-1.55f, -2.65f, lift), -0.40f, slam);
		z[ARM_L] = 0.06f + 0.28f * lift;
		x[FORE_L] = -0.60f * lift + 0.03f * sin(age * 2.9f) * tremble * 4;
		x[HAND_L] = -0.40f * lift + 0.50f * slam + 0.15f * sin(age * 3.7f) * tremble * 2;
		claws(0, -0.30f * lift - 0.20f * slam, 1.6f + 1.2f * lift, 0.25f * tremble, age * 4.1f);
		// The chest shivers while the arm trembles.
		z[CHEST] += 0.04f * sin(age * 3.3f) * tremble;
		// The right arm stays folded in.
		x[ARM_R] = 0.55f;
		z[ARM_R] = 0.12f;
		z[FORE_R] = 1.35f;
		z[HAND_R] = 0.35f;
		claws(1, 0.7f, 1f, 0, 0);
		// Recovery is applied last so it blends from the slammed pose, not the rest pose.
		if (rec > 0) {
			x[ARM_L] = mix(x[ARM_L], -1.5f, rec);
			x[SPINE] = mix(x[SPINE], 0.5f, rec);
		}
		// A wide-braced stance.
		leg(0, 0.50f, 0, 0.06f, 0);
		leg(1, -0.45f, 0, 0.06f, 0.2f);
		pupil = 2.6f + 0.4f * slam;
		drip = 1.2f;
	}

	// The hunt given up: it straightens out of the run, then sags and droops.
	private void leave(float age, float c) {
		float stop = ramp(age, 0, 12), limp = ramp(age, 8, 30);
		x[SPINE] = 0.50f * (1 - stop) + 0.05f * limp;
		drop = 0.30f * (1 - stop) + 0.08f * limp;
		// The head droops and tilts.
		x[NECK] = -0.30f * (1 - stop) + 0.25f * limp;
		z[HEAD] += 0.45f * limp;
		x[HEAD] += 0.10f * limp;
		x[ARM_L] = -1.50f * (1 - stop) - 0.12f * limp;
		z[ARM_L] = 0.05f;
		x[ARM_R] = 0.30f * (1 - stop);
		z[FORE_R] = 1.20f * (1 - stop);
		x[FORE_L] = -0.15f * limp;
		x[FORE_R] = -0.10f * limp;
		for (int side = 0; side < 2; side++) claws(side, 0.6f * limp, 1f - 0.5f * limp, 0.03f, c * 0.1f);
		for (int i = HORN_A1; i <= HORN_B2; i++) z[i] += 0.05f * limp * sin(age * 0.4f + i);
		// The pupil narrows back and the drips grow.
		pupil = 1 + 1.5f * (1 - limp);
		drip = 1.1f + 0.8f * limp;
	}

	private void doubt(float age, float c) {
		// Both envelopes finish by 100, the DOUBT stage length.
		float crouch = ramp(age, 0, 20), wave = envelope(age, 28, 58, 72, 100);
		// Crouch and lower the head.
		drop = 0.32f * crouch;
		x[SPINE] = 0.25f * crouch;
		x[NECK] = 0.25f * crouch;
		x[HEAD] += 0.15f * crouch;
		z[HEAD] += -0.20f * crouch;
		x[ARM_L] -= 0.6f * wave; // the left arm lifts in a slow wave
		z[ARM_L] += 0.6f * wave;
		x[FORE_L] -= 0.9f * wave;
		z[HAND_L] += 0.18f * sin(age * 0.18f) * wave;
		claws(0, 0.10f, 1f + wave, 0.10f * wave, age * 0.3f);
		x[HEAD] -= 0.05f * sin(age * 0.45f);
		z[THIGH_L] = 0;
		// The chest and both hands tremble a little.
		for (int i = 0; i < JOINTS; i++) if (i == CHEST || i == HAND_L || i == HAND_R) z[i] += 0.015f * sin(age * 2.1f + i);
		pupil = 1.4f;
		drip = 0.6f;
		leg(0, 0.05f, 0, -0.04f * crouch, 0);
		leg(1, -0.05f, 0, -0.04f * crouch, 0);
	}

	// The grab: the left claw closes on its catch while the right arm winds up
	// overhead, strikes down, and settles.
	private void grab(Input in) {
		float age = in.age, c = in.clock;
		// 0-9: the left hand reaches and its claw closes.
		float hold = ramp(age, 0, 6), close = ramp(age, 4, 9);
		// 18-58: the body winds up, draws back, and twists into the strike.
		float draw = ramp(age, 30, 36), wind = ramp(age, 18, 32) * (1 - ramp(age, 36, 40)), strike = envelope(age, 36, 40, 46, 58);
		drop = 0.32f;
		// The back straightens as the hand holds, then from tick 30 bends forward into the strike.
		x[SPINE] = mix(0.45f, -0.12f, hold) * (1 - draw) + 0.35f * draw + 0.25f * strike;
		y[CHEST] = -0.25f * wind + 0.45f * strike;
		y[SPINE] = 0.15f * strike;
		x[NECK] = -0.20f;
		z[HEAD] += 0.30f * draw;
		x[HEAD] += 0.25f * draw;
		x[ARM_L] = mix(-1.55f, -1.40f, hold) + 0.55f * draw;
		z[ARM_L] = 0.05f;
		x[FORE_L] = -0.05f - 0.9f * draw + 0.05f * sin(age * 1.3f) * hold;
		claws(0, mix(-0.1f, 1.05f, close), 1f - 0.5f * close, 0.03f, age * 0.8f);
		// The right arm rises overhead, strikes down, then settles.
		float up = ramp(age, 18, 32), down = ramp(age, 36, 40), back = ramp(age, 48, 58);
		// Nested mixes chain the poses: rest 0.55, overhead -2.4, strike -0.5, settle 0.3.
		x[ARM_R] = mix(mix(mix(0.55f, -2.4f, up), -0.5f, down), 0.3f, back);
		z[ARM_R] = 0.12f + 0.45f * up * (1 - down) - 0.40f * down * (1 - back);
		z[FORE_R] = 1.35f * (1 - ramp(age, 14, 24));
		x[FORE_R] = -0.6f * wind + 0.3f * strike;
		x[HAND_R] = -0.3f * wind + 0.4f * strike;
		claws(1, mix(0.7f, -0.25f, ramp(age, 24, 34)), 1.8f, 0, 0);
		// Feet planted wide.
		leg(0, 0.45f, 0, 0.06f, 0);
		leg(1, -0.55f, 0, 0.06f, 0.2f);
		pupil = 2.9f;
		drip = 1.3f;
	}
}
