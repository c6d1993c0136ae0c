/*
 * Keeps one State per HunterEntity in a WeakHashMap and rebuilds it at most once per level game
 * tick, no matter how often prepare is called. Each rebuild picks a rig mode, advances the stride
 * by how far the hunter moved, eases joint angles toward SpindleRig3D.pose, places both feet, and
 * stores the bone matrices from SpindleRig3D.matrices. The feet are either cycled procedurally or
 * planted on the ground found by short vertical ray casts. A gap of more than 10 ticks or a jump
 * over 3 blocks snaps the whole state instead of easing it.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.presentation.ColossusMotion;
import dev.zenlalor.uprising.presentation.SpindleRig3D;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Per-entity pose cache, rebuilt once per game tick; the stride advances with real movement. */
public final class SpindleAnimator {
    private static final Map<HunterEntity, State> STATES = new WeakHashMap<>();

    public static void reset() {
        SpindleAnimator.STATES.clear();
    }

    public static State prepare(HunterEntity hunter) {
        State state = SpindleAnimator.STATES.computeIfAbsent(hunter, ignored -> new State());
        long tick = hunter.m_9236_().m_46467_();
        // A second call in the same tick reuses the cached bones; the first call always builds,
        // because bones start null.
        boolean rebuild = state.tick != tick;
        if (!rebuild && state.bones != null) return state;

        double moved = state.position == null ? 0 : hunter.m_20182_().m_82546_(state.position).m_165924_();
        // Stale or teleported state would drag planted feet and eased angles across the gap, so
        // these cases re-plant, zero the speed and snap the angles.
        boolean reset = state.position == null || tick - state.tick > 10 || moved > 3.0;
        int pose = hunter.previewPose();
        // A positive preview pose wins over the live flags, with 5 and 9 both meaning RUN and any
        // other value IDLE; otherwise the flags are checked in order, so tearing beats climbing,
        // climbing beats winding up, and so on.
        SpindleRig3D.Mode mode = pose > 0 ? switch (pose) {
            case 2 -> SpindleRig3D.Mode.WATCH;
            case 3 -> SpindleRig3D.Mode.LISTEN;
            case 4 -> SpindleRig3D.Mode.WINDUP;
            case 5, 9 -> SpindleRig3D.Mode.RUN;
            case 6 -> SpindleRig3D.Mode.CLIMB;
            case 7 -> SpindleRig3D.Mode.STRIKE;
            default -> SpindleRig3D.Mode.IDLE;
        } : hunter.isTearing() ? SpindleRig3D.Mode.TEAR
                : hunter.isClimbing() ? SpindleRig3D.Mode.CLIMB
                : hunter.isWindingUp() ? SpindleRig3D.Mode.WINDUP
                : hunter.isChasing() ? SpindleRig3D.Mode.RUN
                : hunter.isListening() ? SpindleRig3D.Mode.LISTEN
                : hunter.isObserving() ? SpindleRig3D.Mode.WATCH
                : SpindleRig3D.Mode.IDLE;
        // Recorded so Motion gets the ticks spent in the current mode.
        if (state.mode != mode) {
            state.modeStart = hunter.f_19797_;
            state.mode = mode;
        }
        if (reset) {
            Arrays.fill(state.planted, null);
            Arrays.fill(state.swing, false);
            state.speed = 0;
        }
        // Outside a RUN preview, speed is distance per tick over 0.24, capped at 1: moving 0.12
        // gives 0.5, which the speed closes in on by 27% each tick.
        float targetSpeed = pose > 0 && mode == SpindleRig3D.Mode.RUN
                ? 1 : (float) Math.min(1.0, moved / 0.24);
        state.speed += (targetSpeed - state.speed) * 0.27f;
        if (!reset) {
            if (pose > 0 && (mode == SpindleRig3D.Mode.RUN || mode == SpindleRig3D.Mode.CLIMB)) {
                // Preview poses advance the stride at a fixed rate.
                state.gait += 0.32f;
            } else {
                // Climbing measures vertical travel only. Gait gains 2π per 0.65 × size of travel,
                // capped at 0.82 rad per tick: with size 4, moving 0.2 adds 0.2 × 6.283 / 2.6 ≈
                // 0.48.
                double displacement = mode == SpindleRig3D.Mode.CLIMB
                        ? Math.abs(hunter.m_20186_() - state.position.f_82480_) : moved;
                state.gait += (float) Math.min(0.82,
                        displacement * Math.PI * 2.0 / (hunter.visualSize() * 0.65));
            }
        }

        // The attack value counts up from 0 as visualAttackTicks falls from 18, and is 0 when no
        // attack is running.
        SpindleRig3D.Motion motion = new SpindleRig3D.Motion(mode, hunter.f_19797_ - state.modeStart,
                state.gait, hunter.f_19797_, hunter.m_19879_(), hunter.visualAttackTicks() > 0
                ? 18 - hunter.visualAttackTicks() : 0.0f, state.speed);
        // The head turn relative to the body, wrapped into -180..180 degrees.
        float yaw = Mth.m_14177_(hunter.m_6080_() - hunter.f_20883_);
        float[] targets = SpindleRig3D.pose(motion, yaw, hunter.m_146909_());
        // Ease joints toward the target pose; faster while striking or tearing.
        if (state.angles == null || reset) {
            // Fresh or reset state snaps to the target; afterwards each joint closes 31% of the
            // gap per tick, or 64% during an attack or TEAR.
            state.angles = targets.clone();
        } else for (int i = 0; i < targets.length; i++) {
            state.angles[i] += (targets[i] - state.angles[i])
                    * (hunter.visualAttackTicks() > 0 || mode == SpindleRig3D.Mode.TEAR ? 0.64f : 0.31f);
        }

        // Feet are held in rig-local units, body-rotated and divided by size.
        Vector3f[] feet = new Vector3f[2];
        double radians = -hunter.f_20883_ * Math.PI / 180.0;
        float size = hunter.visualSize();
        for (int i = 0; i < 2; i++) {
            Vector3f rest = SpindleRig3D.foot(i);
            // A RUN preview has no ground contact: the feet run half a turn apart, lift on the
            // positive half of the sine by up to 0.055 and sweep ±0.13 forward and back.
            if (pose > 0 && mode == SpindleRig3D.Mode.RUN) {
                float phase = state.gait + (i == 0 ? 0 : (float) Math.PI);
                feet[i] = new Vector3f(rest.x, 0.007f + Math.max(0, (float) Math.sin(phase)) * 0.055f,
                        (float) Math.cos(phase) * 0.13f);
                continue;
            }
            if (mode == SpindleRig3D.Mode.CLIMB) {
                float phase = state.gait + (i == 0 ? 0 : (float) Math.PI);
                feet[i] = new Vector3f(rest.x, 0.10f + Math.max(0, (float) Math.sin(phase)) * 0.075f, 0.065f);
                continue;
            }
            // Position in the stride from 0 to 1, with the second foot half a cycle behind; in RUN
            // above speed 0.12, the last 48% of each cycle is the swing.
            double cycle = (state.gait / (Math.PI * 2) + (i == 0 ? 0.0 : 0.5)) % 1.0;
            boolean air = mode == SpindleRig3D.Mode.RUN && state.speed > 0.12 && cycle > 0.52;
            Vec3 restWorld = world(hunter, rest.x, 0, mode == SpindleRig3D.Mode.RUN ? 0.14f : 0, radians, size);
            if (state.planted[i] == null) state.planted[i] = ground(hunter, restWorld);
            Vec3 target = state.planted[i];
            if (air) {
                // The first airborne tick records where the swing starts.
                if (!state.swing[i]) state.swingFrom[i] = target;
                // t runs 0..1 over the swing; cycle 0.76 gives t = 0.5, halfway to the landing
                // spot and at the peak height of 0.075 × size.
                float t = (float) ((cycle - 0.52) / 0.48);
                Vec3 landing = ground(hunter, restWorld);
                target = state.swingFrom[i].m_165921_(landing, ColossusMotion.smooth(t))
                        .m_82520_(0, Math.sin(t * Math.PI) * size * 0.075, 0);
            } else if (state.swing[i]) {
                state.planted[i] = ground(hunter, restWorld);
                target = state.planted[i];
            }
            state.swing[i] = air;
            // Outside RUN, a foot that drifts more than 0.2 × size from its rest point (squared
            // distance above 0.04 × size²) is re-planted there; with size 2 that is 0.4 blocks.
            if (mode != SpindleRig3D.Mode.RUN && target.m_82557_(restWorld) > size * size * 0.04) {
                state.planted[i] = target = ground(hunter, restWorld);
            }
            Vec3 local = target.m_82546_(hunter.m_20182_());
            feet[i] = new Vector3f((float) ((local.f_82479_ * Math.cos(radians) - local.f_82481_ * Math.sin(radians)) / size),
                    (float) (local.f_82480_ / size) + 0.007f,
                    (float) ((local.f_82479_ * Math.sin(radians) + local.f_82481_ * Math.cos(radians)) / size));
        }
        state.bones = SpindleRig3D.matrices(state.angles, motion, feet[0], feet[1]);
        state.position = hunter.m_20182_();
        state.tick = tick;
        return state;
    }

    /**
     * Turns a body-local offset into a world point by rotating x and z through radians and scaling
     * by scale.
     */
    private static Vec3 world(HunterEntity hunter, float x, float y, float z, double radians, float scale) {
        return hunter.m_20182_().m_82520_((x * Math.cos(radians) + z * Math.sin(radians)) * scale,
                y * scale, (-x * Math.sin(radians) + z * Math.cos(radians)) * scale);
    }

    /**
     * Finds ground height under x by casting from 0.8 above to 0.8 below the hunter's own Y; if
     * the cell is not loaded or nothing is hit, the hunter's Y is kept.
     */
    private static Vec3 ground(HunterEntity hunter, Vec3 x) {
        BlockPos cell = BlockPos.m_274446_(x);
        double y = hunter.m_20186_();
        if (hunter.m_9236_().m_46805_(cell)) {
            BlockHitResult hit = hunter.m_9236_().m_45547_(new ClipContext(new Vec3(x.f_82479_, hunter.m_20186_() + 0.8, x.f_82481_),
                    new Vec3(x.f_82479_, hunter.m_20186_() - 0.8, x.f_82481_), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, hunter));
            if (hit.m_6662_() == HitResult.Type.BLOCK) y = hit.m_82450_().f_82480_;
        }
        return new Vec3(x.f_82479_, y, x.f_82481_);
    }

    /**
     * tick starts at Long.MIN_VALUE so the first prepare always builds; planted, swingFrom and
     * swing each hold one slot per foot.
     */
    public static final class State {
        public long tick = Long.MIN_VALUE;
        public float[] angles;
        public Matrix4f[] bones;
        public float gait;
        public float speed;

        private Vec3 position;
        private SpindleRig3D.Mode mode;
        private int modeStart;
        private final Vec3[] planted = new Vec3[2];
        private final Vec3[] swingFrom = new Vec3[2];
        private final boolean[] swing = new boolean[2];
    }
}
