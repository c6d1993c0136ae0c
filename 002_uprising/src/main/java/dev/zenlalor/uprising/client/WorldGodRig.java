/*
 * Drives a 173-joint skeleton from keyframed angle clips stored in a binary resource, then
 * corrects the resulting world matrices with inverse kinematics. pose picks a clip by phase,
 * exposure and attack and samples it. advance smooths the sampled angles with per-joint springs,
 * and matrices turns the angles into transforms that stack on each joint's parent. cinematic,
 * contacts, contact and reachArm then rotate whole subtrees so that feet, hands and spine reach
 * their targets. Joint parents, pivots, end points, kinds and groups all come from WorldGodBinding
 * tables indexed by joint, and the loaded clips stay cached in a static map until reset.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.god.GodCinematic;
import dev.zenlalor.uprising.god.GodCombat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Shared rig for the procedural body and the authored battle actions. */
public final class WorldGodRig {
    /**
     * values is frame-major with three angles per joint, so frame f, joint j, axis a sits at (f *
     * count() + j) * 3 + a, where axis 0 is X, 1 is Y and 2 is Z, as matrices reads them.
     */
    private record Clip(float fps, int frames, float[] values) {}
    /**
     * Null until the first successful load, and null again after reset.
     */
    private static Map<String, Clip> clips;
    private WorldGodRig() {}
    /**
     * The joint count, 173; every angle array in this class has three times this length.
     */
    public static int count() { return 1 + 18 + 4 + 10 + 140; }
    /** Drops the cached clips so they are read again on next use. */
    public static synchronized void reset() { clips = null; }
    /**
     * Loads every clip on first use and caches the map; the cache is assigned only after the whole
     * stream has been read and checked, so a failed load leaves it null and the next call tries
     * again.
     */
    private static Map<String, Clip> library() {
        if (clips != null) return clips;
        try (InputStream stream = WorldGodRig.class.getResourceAsStream(
                "/assets/uprising/models/entity/world_god_motion.an3");
                DataInputStream in = new DataInputStream(new BufferedInputStream(Objects.requireNonNull(stream)))) {
            // The header must match the expected format, version and joint count exactly,
            // otherwise the clip data would be laid out with the wrong stride.
            if (in.readInt() != 0x474D4133 || in.readInt() != 1 || in.readInt() != count()) throw new IOException("Incompatible motion library");
            int n = in.readInt();
            // Between 1 and 32 clips are accepted.
            if (n < 1 || n > 32) throw new IOException("Clip bounds");
            Map<String, Clip> result = new HashMap<>();
            for (int i = 0; i < n; i++) {
                String name = in.readUTF(); float fps = in.readFloat(); int frames = in.readInt();
                // At least two frames are needed so that sample always has a frame to interpolate
                // toward.
                if (frames < 2 || frames > 2000 || fps <= 0 || fps > 120) throw new IOException("Frame bounds");
                float[] data = new float[frames * count() * 3];
                for (int j = 0; j < data.length; j++) {
                    data[j] = in.readFloat();
                    if (!Float.isFinite(data[j])) throw new IOException("Non-finite motion");
                }
                // When two clips share a name, the later one replaces the earlier.
                result.put(name, new Clip(fps, frames, data));
            }
            clips = result;
            return result;
        } catch (IOException | NullPointerException ex) { throw new IllegalStateException("Cannot load authored god motion", ex); }
    }
    /** Linearly interpolated joint angles of a clip at the given time. */
    public static float[] sample(String name, double seconds, boolean loop) {
        // Unknown clip names fail at once instead of returning an empty pose.
        Clip clip = library().get(name); if (clip == null) throw new IllegalArgumentException(name);
        // Looping wraps any time, negative values included, into the clip's length; with 41 frames
        // at 20 fps the duration is 2 s, so -0.5 s becomes 1.5 s.
        double duration = (clip.frames - 1) / clip.fps; if (loop) seconds = ((seconds % duration) + duration) % duration;
        // Non-looping times are clamped to the first and last frames; in the example, 1.5 s gives
        // frame position 30.0, so lo is 30 and t is 0.
        double at = Math.max(0, Math.min(clip.frames - 1, seconds * clip.fps)); int lo = (int) at;
        int hi = Math.min(clip.frames - 1, lo + 1); int stride = count() * 3; float t = (float) (at - lo); float[] out = new float[stride];
        for (int i = 0; i < stride; i++) out[i] = clip.values[lo * stride + i] + (clip.values[hi * stride + i] - clip.values[lo * stride + i]) * t;
        return out;
    }
    /**
     * Maps exposed=true to 100 and uses time as the age argument.
     */
    public static float[] pose(double time, int attack, double wind, boolean exposed, int phase) {
        return pose(time, attack, wind, exposed ? 100 : 0, phase, time);
    }
    /**
     * Every argument is divided by 20 before being passed as seconds, and phases 0 and 4 override
     * exposure and attacks.
     */
    public static float[] pose(double time, int attack, double wind, int exposed, int phase, double age) {
        if (phase == 0) return sample("emergence", age / 20.0, false);
        if (phase == 4) return sample("collapse", age / 20.0, false);
        // exposed counts down from 150, so a value of 110 plays the exposed clip at 2.0 s.
        if (exposed > 0) return sample("exposed", (150 - exposed) / 20.0, false);
        if (attack > 0) return sample(switch (attack) {case 1 -> "ground"; case 2 -> "sweep"; case 3 -> "pull"; case 4 -> "heavy";
            // Attack codes outside 1 to 9 fall back to the heavy clip.
            case 5 -> "lash"; case 6 -> "rain"; case 7 -> "cage"; case 8 -> "cleave"; case 9 -> "cross"; default -> "heavy";}, wind / 20.0, false);
        return sample(phase == 2 ? "pursuit" : phase == 3 ? "core" : "idle", time / 20.0, true);
    }
    /**
     * Returns +1 when the chain's first pivot has x of 0 or more, otherwise -1, so mirrored arms
     * bend away from the body.
     */
    private static float outwards(int[] chain) {
        return WorldGodBinding.PIVOTS[chain[0]][0] >= 0 ? 1 : -1;
    }
    /** Moves each joint angle toward its target with a damped spring. */
    public static void advance(float[] current, float[] velocity, float[] target) {
        for (int j = 0; j < count(); j++) {
            int kind = WorldGodBinding.KIND[j];
            // Kind 7 joints use a soft spring (48 stiffness, 9 damping), kind 3 a medium one (150,
            // 21) and every other kind a stiff one (260, 29).
            float stiffness = kind == 7 ? 48 : kind == 3 ? 150 : 260; float damping = kind == 7 ? 9 : kind == 3 ? 21 : 29;
            for (int axis = 0; axis < 3; axis++) {
                int i = j * 3 + axis;
                for (int sub = 0; sub < 4; sub++) {
                    velocity[i] += (stiffness * (target[i] - current[i]) - damping * velocity[i]) * 0.0125f;
                    velocity[i] = Math.max(-7, Math.min(7, velocity[i])); current[i] += velocity[i] * 0.0125f;
                }
                // Velocity is kept, but the angle never lags more than a bounded amount behind the target.
                float limit = kind == 7 ? .35f : .22f; current[i] = Math.max(target[i] - limit, Math.min(target[i] + limit, current[i]));
            }
        }
    }
    /**
     * Each matrix stacks on its parent's, so a parent index must be lower than its child's; the
     * rotation is applied about the joint pivot in Z, X, Y order.
     */
    public static Matrix4f[] matrices(float[] angles) {
        Matrix4f[] result = new Matrix4f[count()];
        for (int i = 0; i < count(); i++) {
            int parent = WorldGodBinding.PARENTS[i]; float[] p = WorldGodBinding.PIVOTS[i];
            Matrix4f m = parent < 0 ? new Matrix4f() : new Matrix4f(result[parent]);
            m.translate(p[0], p[1], p[2]).rotateZ(angles[i * 3 + 2]).rotateX(angles[i * 3]).rotateY(angles[i * 3 + 1])
                    .translate(-p[0], -p[1], -p[2]);
            result[i] = m;
        }
        return result;
    }
    /**
     * Cached ids per kind and group, keyed by kind * 32 + group, which keeps keys distinct for
     * groups below 32.
     */
    private static final Map<Integer, int[]> CHAINS = new HashMap<>();
    private static int[] chain(int kind, int group) {
        // Ids come out in ascending index order, so the first entry is the chain root and the last
        // its tip.
        return CHAINS.computeIfAbsent(kind * 32 + group, k -> IntStream.range(0, count())
                .filter(i -> WorldGodBinding.KIND[i] == kind && WorldGodBinding.GROUP[i] == group).toArray());
    }
    private static final boolean[][] DESCENDANTS = descendants();
    private static boolean[][] descendants() {
        boolean[][] result = new boolean[count()][count()];
        // Marks the joint itself and each ancestor by walking parents until a negative index.
        for (int child = 0; child < count(); child++) for (int i = child; i >= 0; i = WorldGodBinding.PARENTS[i]) result[child][i] = true;
        return result;
    }
    private static boolean descendant(int child, int ancestor) { return DESCENDANTS[child][ancestor]; }
    private static Vector3f point(Matrix4f m, float[] p) { return m.transformPosition(new Vector3f(p[0], p[1], p[2])); }
    /**
     * Transforms the end point of the chain's last joint; an empty chain would fail on the index.
     */
    public static Vector3f tip(Matrix4f[] m, int kind, int group) { int[] ids = chain(kind, group); int last = ids[ids.length - 1]; return point(m[last], WorldGodBinding.ENDS[last]); }
    /**
     * The untransformed end point, used as the planted rest target.
     */
    public static Vector3f restTip(int kind, int group) { int[] ids = chain(kind, group); return new Vector3f(WorldGodBinding.ENDS[ids[ids.length - 1]]); }
    public static void contact(Matrix4f[] matrices, int kind, int group, Vector3f requested, float blend, int iterations) {
        solve(matrices, kind, group, requested, blend, iterations, true);
    }
    /** Two-bone shoulder→elbow→wrist inverse kinematics; the bend plane follows the current elbow. */
    public static void reachArm(Matrix4f[] m, int group, Vector3f requested, float blend) {
        if (blend <= 0) return;
        int[] ids = chain(3, group); int upper = ids[0], lower = ids[ids.length / 2];
        Vector3f root = point(m[upper], WorldGodBinding.PIVOTS[upper]), elbow = point(m[lower], WorldGodBinding.PIVOTS[lower]), wrist = tip(m, 3, group);
        Vector3f goal = new Vector3f(wrist).lerp(requested, Math.min(1, blend)), direction = new Vector3f(goal).sub(root);
        if (direction.lengthSquared() < 1.0e-4f) return;
        float upperLength = elbow.distance(root), lowerLength = wrist.distance(elbow);
        // The reach is clamped to stay 0.02 short of both full extension and full fold, so the
        // triangle below always exists.
        float distance = Math.max(Math.abs(upperLength - lowerLength) + .02f, Math.min(upperLength + lowerLength - .02f, direction.length()));
        direction.normalize(); goal.set(root).fma(distance, direction);
        // Law of cosines: for segment lengths 3 and 3 with distance 4, along is 16 / 8 = 2 and
        // height is sqrt(9 - 4), about 2.24.
        float along = (upperLength * upperLength - lowerLength * lowerLength + distance * distance) / (2f * distance),
              height = (float) Math.sqrt(Math.max(0, upperLength * upperLength - along * along));
        Vector3f pole = new Vector3f(elbow).sub(root); // keeps the elbow on its current side of the reach line
        pole.fma(-pole.dot(direction), direction);
        // When the elbow lies on the reach line, a fixed side-aware direction is tried, then world
        // up.
        if (pole.lengthSquared() < 1e-3f) { pole.set(outwards(ids), .15f, -.55f); pole.fma(-pole.dot(direction), direction); }
        if (pole.lengthSquared() < 1e-4f) { pole.set(0, 1, 0); pole.fma(-pole.dot(direction), direction); }
        pole.normalize(); Vector3f joint = new Vector3f(root).fma(along, direction).fma(height, pole);
        turn(m, upper, new Vector3f(elbow).sub(root), new Vector3f(joint).sub(root), root);
        // Positions are read again because the first turn moved the elbow and the wrist.
        elbow = point(m[lower], WorldGodBinding.PIVOTS[lower]); wrist = tip(m, 3, group);
        turn(m, lower, new Vector3f(wrist).sub(elbow), new Vector3f(goal).sub(elbow), elbow);
    }
    /**
     * Cyclic coordinate descent: each pass turns joints from the tip back to the root, each
     * turning its whole subtree.
     */
    private static void solve(Matrix4f[] matrices, int kind, int group, Vector3f requested, float blend, int iterations, boolean torso) {
        if (blend <= 0) return; int[] ids = chain(kind, group);
        // With torso set, the spine (kind 1) ancestors of the arm root are put in front of the
        // arm, so the body leans into the reach.
        if (kind == 3 && torso) {
            int armRoot = ids[0]; int[] ancestors = IntStream.range(0, count())
                    .filter(i -> WorldGodBinding.KIND[i] == 1 && descendant(armRoot, i)).toArray();
            int[] full = Arrays.copyOf(ancestors, ancestors.length + ids.length); System.arraycopy(ids, 0, full, ancestors.length, ids.length); ids = full;
        }
        Vector3f goal = tip(matrices, kind, group).lerp(requested, Math.min(1, blend));
        Vector3f root = point(matrices[ids[0]], WorldGodBinding.PIVOTS[ids[0]]);
        float length = 0;
        for (int id : ids) length += new Vector3f(WorldGodBinding.ENDS[id]).distance(new Vector3f(WorldGodBinding.PIVOTS[id]));
        Vector3f reach = new Vector3f(goal).sub(root);
        // Goals beyond 98.5% of the summed rest segment lengths are pulled in along the same
        // direction.
        if (reach.length() > length * .985f) goal.set(root).add(reach.normalize().mul(length * .985f));
        Vector3f toTip = new Vector3f(), toGoal = new Vector3f(), axis = new Vector3f();
        float[] correction = new float[count()];
        // Stops early once the tip is within 0.08 of the goal (0.0064 squared).
        for (int pass = 0; pass < iterations && !(tip(matrices, kind, group).distanceSquared(goal) < .0064f); pass++)
            for (int k = ids.length - 1; k >= 0; k--) {
                int id = ids[k]; Vector3f pivot = point(matrices[id], WorldGodBinding.PIVOTS[id]);
                toTip.set(tip(matrices, kind, group)).sub(pivot); toGoal.set(goal).sub(pivot);
                if (toTip.lengthSquared() < 1.0e-8 || toGoal.lengthSquared() < 1.0e-8) continue;
                toTip.normalize(); toGoal.normalize(); toTip.cross(toGoal, axis);
                if (axis.lengthSquared() < 1.0e-9) continue; axis.normalize();
                // Each step covers 78% of the remaining angle, capped at 0.16 rad for kind 4
                // chains and 0.2 rad for others.
                float angle = (float) Math.acos(Math.max(-1, Math.min(1, toTip.dot(toGoal)))); angle = Math.min(kind == 4 ? .16f : .2f, angle * .78f);
                if (WorldGodBinding.KIND[id] == 1) { // spine joints only bend about X, with a bounded total correction
                    axis.set(1, 0, 0);
                    angle = (float) Math.max(-.04, Math.min(.04, Math.atan2(toTip.y * toGoal.z - toTip.z * toGoal.y,
                            toTip.y * toGoal.y + toTip.z * toGoal.z) * .6));
                    // correction is local to this call, so the ±0.26 rad limit holds per solve,
                    // not across frames.
                    float next = Math.max(-.26f, Math.min(.26f, correction[id] + angle)); angle = next - correction[id]; correction[id] = next;
                }
                Matrix4f rotation = new Matrix4f().translate(pivot).rotate(angle, axis).translate(-pivot.x, -pivot.y, -pivot.z);
                // Walks only from id upward, which relies on descendants having higher indices.
                for (int j = id; j < count(); j++) if (descendant(j, id)) rotation.mul(matrices[j], matrices[j]);
            }
    }
    /**
     * Normalizes from and to in place, so callers pass fresh vectors.
     */
    private static void turn(Matrix4f[] m, int id, Vector3f from, Vector3f to, Vector3f pivot) {
        if (from.lengthSquared() < 1.0e-8 || to.lengthSquared() < 1.0e-8) return;
        Quaternionf q = new Quaternionf().rotationTo(from.normalize(), to.normalize());
        Matrix4f r = new Matrix4f().translate(pivot).rotate(q).translate(-pivot.x, -pivot.y, -pivot.z);
        for (int j = id; j < count(); j++) if (descendant(j, id)) r.mul(m[j], m[j]);
    }
    /** Bends an arm toward a side-mirrored support point and turns the hand toward a fixed orientation, weighted by blend. */
    private static void armSupport(Matrix4f[] m, int group, float blend, Vector3f requested) {
        if (blend <= 0) return; int[] ids = chain(3, group);
        if (ids.length < 3) return; int upper = ids[0], lower = ids[ids.length / 2], last = ids[ids.length - 1];
        float out = outwards(ids);
        // The support point's x is mirrored to the arm's side, so one vector serves both arms.
        Vector3f goal = new Vector3f(out * Math.abs(requested.x), requested.y, requested.z);
        Vector3f root = point(m[upper], WorldGodBinding.PIVOTS[upper]), elbow = point(m[lower], WorldGodBinding.PIVOTS[lower]), wrist = tip(m, 3, group);
        goal = new Vector3f(wrist).lerp(goal, blend);
        float upperLength = elbow.distance(root), lowerLength = wrist.distance(elbow);
        // Like reachArm, but the distance is also at least 0.1 and the pole is always the fixed
        // side-aware direction.
        Vector3f dir = new Vector3f(goal).sub(root); float d = Math.max(.1f, Math.min(upperLength + lowerLength - .02f, Math.max(Math.abs(upperLength - lowerLength) + .02f, dir.length()))); dir.normalize(); goal.set(root).fma(d, dir);
        float a = (upperLength * upperLength - lowerLength * lowerLength + d * d) / (2 * d), h = (float) Math.sqrt(Math.max(0, upperLength * upperLength - a * a));
        Vector3f pole = new Vector3f(out, .15f, -.55f); pole.fma(-pole.dot(dir), dir).normalize();
        Vector3f joint = new Vector3f(root).fma(a, dir).fma(h, pole);
        turn(m, upper, new Vector3f(elbow).sub(root), new Vector3f(joint).sub(root), root);
        elbow = point(m[lower], WorldGodBinding.PIVOTS[lower]); wrist = tip(m, 3, group);
        turn(m, lower, new Vector3f(wrist).sub(elbow), new Vector3f(goal).sub(elbow), elbow);
        // Rotate the hand about the wrist toward a fixed orientation.
        wrist = tip(m, 3, group);
        Quaternionf inverse = m[last].getNormalizedRotation(new Quaternionf()).conjugate();
        // Rotation that takes the hand from its current orientation to a fixed -1.3 rad turn about
        // X; slerp from identity scales it by blend.
        Quaternionf delta = new Quaternionf().rotationX(-1.3f).mul(inverse);
        Quaternionf q = new Quaternionf().slerp(delta, blend);
        Matrix4f orient = new Matrix4f().translate(wrist).rotate(q).translate(-wrist.x, -wrist.y, -wrist.z);
        // Applied to the descendants of the last joint, but not to that joint itself.
        for (int i = 0; i < count(); i++) if (i != last && descendant(i, last)) orient.mul(m[i], m[i]);
    }
    /**
     * The GodCinematic channel values for this phase and age set a root transform, and every
     * matrix is premultiplied by it.
     */
    public static void cinematic(Matrix4f[] matrices, int phase, double age) {
        float y = (float) GodCinematic.value(phase, "rise", age), lean = (float) GodCinematic.value(phase, "lean", age), pelvis = WorldGodBinding.PIVOTS[chain(4, 0)[0]][1];
        // lean rotates about the pelvis height, taken from the first joint of the group 0 leg
        // chain.
        Matrix4f root = new Matrix4f().translation(0, y, (float) GodCinematic.value(phase, "back", age)).translate(0, pelvis, 0).rotateX(lean).translate(0, -pelvis, 0);
        if (phase == 4) root.identity().translation((float) GodCinematic.value(phase, "x", age), y, (float) GodCinematic.value(phase, "back", age)).translate(0, pelvis, 0).rotateZ((float) GodCinematic.value(phase, "roll", age)).rotateX(lean).translate(0, -pelvis, 0);
        for (Matrix4f m : matrices) root.mul(m, m);
        for (int side = 0; side < 2; side++) {
            armSupport(matrices, side, (float) GodCinematic.value(phase, side == 0 ? "left" : "right", age), new Vector3f(15, 3, 14));
            // Feet are pulled back toward their rest points by the foot channel weights, without
            // pulling the spine in.
            solve(matrices, 4, side, restTip(4, side), (float) GodCinematic.value(phase, side == 0 ? "footL" : "footR", age), 24, false);
        }
        if (phase == 4) {
            armSupport(matrices, 0, (float) GodCinematic.value(phase, "reach", age), new Vector3f(15, 7, 12));
        }
    }
    /**
     * Plants both feet, then, for the listed attacks or exposure, pulls the lead arm toward
     * strikeTarget.
     */
    public static void contacts(Matrix4f[] matrices, int attack, double wind, int exposed, int phase, double time, Vector3f strikeTarget) {
        for (int side = 0; side < 2; side++) {
            Vector3f foot = restTip(4, side);
            // In phase 2 the feet cycle every 64 time units half a cycle apart; at time 16, side 0
            // has p = π/2, so z is unchanged and y rises by 1.5.
            if (phase == 2) { double p = time * Math.PI * 2 / 64 + side * Math.PI; foot.z += (float) (Math.cos(p) * 1.6); foot.y += (float) (Math.max(0, Math.sin(p)) * 1.5); }
            contact(matrices, 4, side, foot, 1, 8);
        }
        if (attack == 1 || attack == 4 || attack == 5 || attack == 7 || attack == 9 || exposed > 0) {
            // Targets with x of 0 or more use arm group 0, the rest group 1.
            int lead = strikeTarget.x >= 0 ? 0 : 1;
            double limit = attack < 5 && attack != 4 ? 44.0 : GodCombat.windup(attack);
            // With limit 44 the weight rises from 0 at wind 27.28 to 1 at 44, holds until 47, then
            // fades to 0 at 72; exposure forces it to 1.
            float w = exposed > 0 ? 1 : (float) (ease((wind - limit * .62) / (limit * .38)) * (1 - ease((wind - limit - 3) / 25)));
            contact(matrices, 3, lead, strikeTarget, w, 96);
        }
    }
    /**
     * Smoothstep: clamps to [0, 1], then 3x² - 2x³.
     */
    private static double ease(double x) { x = Math.max(0, Math.min(1, x)); return x * x * (3 - 2 * x); }
}
