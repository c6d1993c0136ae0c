/*
 * Holds one attack pattern as a list of strikes whose positions are relative to an anchor, and
 * turns it into concrete ThreadHazards for a moment in the fight. resolve goes through the strikes
 * in order, places each one from the target, boss, seal index, rotation and difficulty, and
 * numbers the hazards from 0. duration and firstImpact summarize the strikes' timing.
 */
package dev.zenlalor.uprising.god.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record ThreadPattern(
        String id,
        int phase,
        int animation,
        int recovery,
        int unlock,
        String instruction,
        boolean opensCore,
        List<Strike> strikes
) {
    public enum Anchor { TARGET, ARENA, BOSS, SEAL, CORRIDOR, AIM }
    public record Strike(ThreadGeometry.Shape shape, Anchor anchor, double x, double z, double endX, double endZ,
                         float radius, float width, float angle, float sweep, int warning, int impact, int active,
                         float damage, boolean jumpable, boolean parryable, boolean counter, int tone) {
        /**
         * Building a throwaway ThreadHazard with id 0 holds a strike to the same timing, size and
         * damage limits as the hazards it will later produce, on top of the 100-block offset
         * limit.
         */
        public Strike {
            if (shape == null || anchor == null || !ThreadGeometry.finite(x, z, endX, endZ)
                    || Math.abs(x) > 100.0D || Math.abs(z) > 100.0D
                    || Math.abs(endX) > 100.0D || Math.abs(endZ) > 100.0D)
                throw new IllegalArgumentException("Invalid relative strike");
            new ThreadHazard(0, shape, new ThreadGeometry.Point(x, z), new ThreadGeometry.Point(endX, endZ), radius, width, angle, sweep, warning, impact, active, damage, jumpable, parryable, counter, tone);
        }
        public ThreadHazard resolve(int number, int phase, ThreadGeometry.Point target, ThreadGeometry.Point boss, int seal, double rotation, double difficulty) {
            // ARENA moves to z -188 from phase 3 onward, and SEAL places its origin around that
            // same point at distance 19, using seal times 90 as the direction.
            ThreadGeometry.Point origin = switch (anchor) {
                case TARGET -> ThreadGeometry.floorTarget(target, phase);
                case ARENA -> new ThreadGeometry.Point(0.0D, phase >= 3 ? -188.0D : 0.0D);
                case BOSS, AIM -> boss;
                case CORRIDOR -> new ThreadGeometry.Point(0.0D, target.z());
                case SEAL -> new ThreadGeometry.Point(0.0D, -188.0D).add(ThreadGeometry.radial(19.0D, seal * 90));
            };
            // CORRIDOR is never rotated, so its offsets stay on the world axes through the
            // target's z.
            double turn = anchor == Anchor.CORRIDOR ? 0.0D : rotation;
            ThreadGeometry.Point center = origin.add(new ThreadGeometry.Point(x, z).rotate(turn));
            ThreadGeometry.Point destination = origin.add(new ThreadGeometry.Point(endX, endZ).rotate(turn));
            // AIM discards the configured end and points from the boss toward the target, with a
            // length equal to radius: boss (0,0), target (3,4) and radius 10 give distance 5 and
            // an end at (6,8). The 0.001 floor avoids division by zero when the target stands on
            // the boss.
            if (anchor == Anchor.AIM) {
                double distance = Math.max(0.001D, target.distance(boss));
                destination = boss.add(new ThreadGeometry.Point(target.x() - boss.x(), target.z() - boss.z()).scale(radius / distance));
            }
            // Damage 6 at difficulty 1.5 becomes 9; at difficulty 10 it is capped at 32.
            return new ThreadHazard(number, shape, center, destination, radius, width, angle + (float) turn, sweep, warning, impact,
                    active, (float) ThreadGeometry.clamp(damage * difficulty, 0.0D, 32.0D), jumpable, parryable, counter, tone);
        }
    }
    public ThreadPattern {
        if (id == null || !id.matches("[a-z][a-z0-9_]{2,63}") || phase < 1 || phase > 3
                || animation < 1 || animation > 9 || recovery < 4 || recovery > 160
                || unlock < 0 || unlock > 20 || instruction == null || strikes == null
                || strikes.isEmpty() || strikes.size() > 64) throw new IllegalArgumentException("Invalid Threadholder pattern: " + id);
        strikes = List.copyOf(strikes);
    }
    /**
     * Takes the latest impact plus active among the strikes and adds recovery, so strikes ending
     * at 35 and 45 with recovery 16 give 61.
     */
    public int duration() { return strikes.stream().mapToInt(strike -> strike.impact + strike.active).max().orElse(1) + recovery; }
    public int firstImpact() { return strikes.stream().mapToInt(Strike::impact).min().orElse(32); }
    public List<ThreadHazard> resolve(ThreadGeometry.Point target, ThreadGeometry.Point boss, int seal, double rotation, double difficulty) {
        List<ThreadHazard> out = new ArrayList<>();
        int i = 0;
        for (Strike strike : strikes) out.add(strike.resolve(i++, phase, target, boss, seal, rotation, difficulty));
        return List.copyOf(out);
    }
    public String titleKey() { return "thread.attack." + id.toLowerCase(Locale.ROOT); }
}
