/*
 * Static tables and plane geometry for the boss's attacks. Attack kinds are small integers drawn
 * from a fixed rotation by nextAttack. That kind is then passed to windup, recover, tracks and
 * damage. The zone tests work only on x and z and count boundary points as hits. Several tests
 * reuse circle or line, and no mutable state is shared.
 */
package dev.zenlalor.uprising.god;

/**
 * Параметры ударов Бога Мира и проверки попадания в зоны удара.
 */
public final class GodCombat {
    /**
     * Fallback values: WINDUP serves every kind that windup does not list, and RECOVER serves
     * kinds below 5.
     */
    public static final int WINDUP = 44, RECOVER = 26, EXPOSED = 150;

    /**
     * Sixteen entries using kinds 1 to 9. Kind 4 appears four times, more than any other kind, and
     * kinds 2, 7, 8 and 9 appear once each.
     */
    private static final int[] ROTATION = {1, 5, 2, 4, 6, 3, 7, 4, 8, 9, 5, 4, 1, 6, 3, 4};

    public static int windup(int kind) {
        return switch (kind) {
            // Kinds 4 and 7 get the longest windup at 64, kind 6 gets 56, kind 9 gets 48, and
            // every other kind gets 44.
            case 4, 7 -> 64;
            case 6 -> 56;
            case 9 -> 48;
            default -> WINDUP;
        };
    }

    public static int recover(int kind) {
        // A kind of 5 or higher gets 40, and a lower kind gets 26.
        return kind >= 5 ? 40 : RECOVER;
    }

    public static boolean tracks(int kind) {
        return kind == 4 || kind == 5 || kind == 6 || kind == 9;
    }

    public static double smooth(double t) {
        // Clamping first keeps the cubic smoothstep inside 0..1. For example, t = 0.25 gives
        // 0.0625 × 2.5 = 0.15625.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    public static boolean circle(double x, double z, double tx, double tz, double radius) {
        // Compares squared distances, so no square root is taken.
        return (x - tx) * (x - tx) + (z - tz) * (z - tz) <= radius * radius;
    }

    public static boolean ring(double x, double z, double cx, double cz, double r, double width) {
        double d = Math.hypot(x - cx, z - cz);
        // The band is 2 × width wide and centred on r. With r = 10 and width = 1, distances 9
        // through 11 hit.
        return Math.abs(d - r) <= width;
    }

    public static boolean annulus(double x, double z, double cx, double cz, double inner, double outer) {
        double d = Math.hypot(x - cx, z - cz);
        return d >= inner && d <= outer;
    }

    public static boolean line(double x, double z, double x0, double z0, double x1, double z1, double width) {
        double dx = x1 - x0, dz = z1 - z0, len2 = dx * dx + dz * dz;
        // A segment of near-zero length becomes a disc around its start, which avoids dividing by
        // len2.
        if (len2 < 1.0e-6) return Math.hypot(x - x0, z - z0) <= width;
        // Projecting onto the segment and clamping t gives a capsule: points beyond either end are
        // measured to that endpoint.
        double t = Math.max(0, Math.min(1, ((x - x0) * dx + (z - z0) * dz) / len2));
        return Math.hypot(x - (x0 + dx * t), z - (z0 + dz * t)) <= width;
    }

    public static double[][] rainPoints(double tx, double tz, int pattern) {
        // A centre point plus four points 4.6 away on two perpendicular axes. The pattern turns
        // the axes in 45° steps, so patterns 0 and 2 give the same five points in a different
        // order.
        double a = pattern * Math.PI / 4, b = a + Math.PI / 2, r = 4.6;
        return new double[][]{
                {tx, tz},
                {tx + Math.cos(a) * r, tz + Math.sin(a) * r},
                {tx - Math.cos(a) * r, tz - Math.sin(a) * r},
                {tx + Math.cos(b) * r, tz + Math.sin(b) * r},
                {tx - Math.cos(b) * r, tz - Math.sin(b) * r}
        };
    }

    public static boolean rain(double x, double z, double tx, double tz, int pattern) {
        for (double[] p : rainPoints(tx, tz, pattern)) {
            // The discs have radius 2.6, so the centre disc overlaps each outer disc, whose
            // centres are 4.6 apart.
            if (circle(x, z, p[0], p[1], 2.6)) return true;
        }
        return false;
    }

    public static double laneX(int pattern, int lane) {
        // Lanes sit at fixed x values 11 apart, and the pattern shifts them by 3. For pattern 0,
        // lanes 0, 1 and 2 are at -15.5, -4.5 and 6.5.
        return (pattern - 1.5) * 3.0 + (lane - 1) * 11.0;
    }

    public static boolean lanes(double x, double z, int pattern) {
        for (int i = 0; i < 3; i++) {
            // z is ignored, so each lane is a strip 4.4 wide that runs the whole length of z.
            if (Math.abs(x - laneX(pattern, i)) <= 2.2) return true;
        }
        return false;
    }

    public static boolean cross(double x, double z, double tx, double tz, double width, double reach) {
        return line(x, z, tx - reach, tz, tx + reach, tz, width)
                || line(x, z, tx, tz - reach, tx, tz + reach, width);
    }

    /**
     * Круг радиуса 5 у одной из четырёх печатей, стоящих на расстоянии 19
     * вокруг точки (0, -188).
     */
    public static boolean counter(double x, double z, int seal) {
        // Seal 0 gives centre (19, -188), and seal 1 gives (0, -169).
        double a = seal * Math.PI / 2;
        return circle(x, z, Math.cos(a) * 19, -188 + Math.sin(a) * 19, 5.0);
    }

    public static int nextAttack(int turn) {
        // floorMod keeps negative turns in range. Turn -1 maps to index 15, which is kind 4, and
        // turn 16 wraps to index 0, which is kind 1.
        return ROTATION[Math.floorMod(turn, ROTATION.length)];
    }

    public static int damage(int kind) {
        // Kind 4 hits hardest at 12, and unlisted kinds deal 8.
        return switch (kind) {
            case 4 -> 12;
            case 5, 8 -> 10;
            case 6, 9 -> 9;
            case 7 -> 11;
            default -> 8;
        };
    }
}
