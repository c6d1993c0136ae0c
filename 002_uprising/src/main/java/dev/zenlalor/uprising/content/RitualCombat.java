/*
 * Holds the tick timings for the ritual boss attacks and a pure test of whether a position and
 * foot height fall inside an attack's area. The windup and recovery times shrink as the broken
 * count rises.
 */
package dev.zenlalor.uprising.content;

/** Timing and hit rules for the ritual boss attacks. */
public final class RitualCombat {
    public static final int RISE = 1080;
    public static final int WINDUP = 72;
    public static final int FAST_WINDUP = 56;
    public static final int STRIKE = 36;
    public static final int RECOVERY = 72;
    public static final int BREAK_PAUSE = 120;

    /**
     * Every third turn (turn % 3 == 2) uses the fast windup, and each broken unit removes 8 ticks,
     * floored at STRIKE; broken=2, turn=5 gives 56-16=40.
     */
    public static int warning(int broken, int turn) { return Math.max(STRIKE, (turn % 3 == 2 ? FAST_WINDUP : WINDUP) - broken * 8); }

    /**
     * Each broken unit takes 10 ticks off, floored at 28, so broken=3 gives max(28, 26)=28.
     */
    public static int recovery(int broken) { return Math.max(28, 56 - broken * 10); }

    public static boolean hit(int kind, double x, double z, double feet, double floor, boolean crouching, double ax, double az,
        double bx, double bz) {
        // t is the projection of (x,z) onto segment a→b, clamped to [0,1]; a zero-length segment
        // uses t=0 to avoid dividing by zero, and r is then the distance to the nearest point.
        double t = (bx - ax) * (bx - ax) + (bz - az) * (bz - az) == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * (bx - ax) + (z - az) * (bz - az))
            / ((bx - ax) * (bx - ax) + (bz - az) * (bz - az))));
        double r = Math.hypot(x - (ax + t * (bx - ax)), z - (az + t * (bz - az)));
        // Feet more than 1.8 below the floor miss every kind.
        if (feet + 1.8 < floor) return false;
        return switch (kind) {
            // Kinds 0 and 3 test only the distance to end b; kind 1 is cleared by feet at
            // floor+0.65 or higher, and kind 2 by crouching.
            case 0 -> Math.hypot(x - bx, z - bz) < 2.4 && feet < floor + 5;
            case 1 -> r < 1.8 && feet < floor + 0.65;
            case 2 -> r < 1.8 && !crouching && feet < floor + 3;
            case 3 -> Math.hypot(x - bx, z - bz) < 2.2 && feet < floor + 3;
            default -> false;
        };
    }
}
