/*
 * Turns entity state into smoothed sprite deformation for hunters and apparitions. `prepare`
 * interpolates the entity position, derives an activity from entity flags or a preview override,
 * and accumulates gait from distance travelled. It then eases control values toward
 * `InkRig.targets` and returns `InkRig.deform` of them. Per-entity state lives in a weak map
 * across calls.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.presentation.InkRig;

import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class SpriteAnimator {
    private static final WeakHashMap<Entity, State> STATES = new WeakHashMap<>();

    public static float[] prepare(Entity entity, InkRig.Kind kind, float partial) {
        State state = STATES.computeIfAbsent(entity, e -> new State());
        float age = entity.f_19797_ + partial;
        // `dt` is the time in ticks since the last call, clamped to 0..2 and set to 1 on the first
        // call. Frames at 10.0 and 10.4 give 0.4, and a 50-tick pause gives 2.
        float dt = state.age < 0 ? 1f : Math.max(0, Math.min(2, age - state.age));
        double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partial;
        double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partial;
        double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partial;
        double horizontal = state.age < 0 ? 0 : Math.hypot(x - state.x, z - state.z);
        double vertical = Math.abs(y - state.y);
        int preview = 0;
        int attack = 0;
        InkRig.Activity activity;
        if (entity instanceof HunterEntity h) {
            preview = h.previewPose();
            attack = h.visualAttackTicks();
            activity = h.isClimbing() ? InkRig.Activity.CLIMB
                    : h.isWindingUp() ? InkRig.Activity.WINDUP
                    : h.isChasing() ? InkRig.Activity.RUN
                    : h.isListening() ? InkRig.Activity.LISTEN
                    : h.isObserving() ? InkRig.Activity.WATCH
                    : InkRig.Activity.IDLE;
        } else {
            // Any entity that is not a hunter must be an apparition, otherwise this cast throws.
            ApparitionEntity a = (ApparitionEntity) entity;
            preview = a.previewPose();
            activity = a.form() == 0 ? InkRig.Activity.HOVER
                    : a.charging() ? InkRig.Activity.CHARGE
                    : horizontal > 0.003
                    ? InkRig.Activity.RUN
                    : InkRig.Activity.WATCH;
        }
        if (preview > 0) {
            // A positive preview selects the activity by ordinal `preview - 1`.
            activity = InkRig.Activity.values()[preview - 1];
        }
        if (activity != state.activity) {
            state.activity = activity;
            // Restarting `start` on each change makes `age - start` count time within the current
            // activity.
            state.start = age;
        }
        // Jumps of 4 blocks or more, such as teleports, add no gait.
        if (state.age >= 0 && horizontal < 4 && vertical < 4) {
            state.gait += (float) (activity == InkRig.Activity.CLIMB
                    ? vertical : horizontal) * 3.1f;
        }
        if (preview > 0 && (activity == InkRig.Activity.RUN
                || activity == InkRig.Activity.CHARGE
                || activity == InkRig.Activity.CLIMB)) {
            // Previews of moving activities advance gait by 0.24 per tick even while standing
            // still.
            state.gait += dt * 0.24f;
        }
        // Horizontal speed per tick is scaled so that 0.11 counts as full speed. For example,
        // 0.055 over dt 1 gives 0.5.
        float speed = preview > 0 ? 1f : (float) Math.min(1, horizontal / Math.max(0.001, dt) / 0.11);
        state.movement += (speed - state.movement) * Math.min(1f, dt * 0.18f);
        InkRig.Motion motion = new InkRig.Motion(activity,
                age - state.start, state.gait, age, entity.m_19879_(),
                attack > 0 ? 18 - attack : 0f, state.movement);
        float[] target = InkRig.targets(kind, motion);
        if (state.controls == null) {
            state.controls = target;
        } else {
            for (int i = 0; i < target.length; i++) {
                // Controls chase the targets faster during an attack (0.68 per tick) than
                // otherwise (0.23).
                state.controls[i] += (target[i] - state.controls[i])
                        * Math.min(1f, dt * (attack > 0 ? 0.68f : 0.23f));
            }
        }
        state.vertices = InkRig.deform(kind, state.controls, state.gait);
        state.age = age;
        state.x = x;
        state.y = y;
        state.z = z;
        return state.vertices;
    }

    /**
     * Stateless hovering CHOIR pose driven only by `ticks`.
     */
    public static float[] menu(float ticks) {
        InkRig.Motion motion = new InkRig.Motion(InkRig.Activity.HOVER,
                ticks, 0, ticks, 3, 0, 0);
        return InkRig.deform(InkRig.Kind.CHOIR,
                InkRig.targets(InkRig.Kind.CHOIR, motion), 0);
    }

    private static final class State {
        float age = -1;
        float start;
        float gait;
        float movement;
        double x;
        double y;
        double z;
        InkRig.Activity activity;
        float[] controls;
        float[] vertices;
    }
}
