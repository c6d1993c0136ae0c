/*
 * Provides pure 2D math on the x/z plane for hazard geometry: point arithmetic, clamping and
 * smoothstep easing, angle wrapping, point-to-segment distance, per-phase arena bounds, and one
 * containment test per shape. Angles are in degrees, measured like atan2(z, x), so radial, rotate
 * and the SECTOR test agree on direction.
 */
package dev.zenlalor.uprising.god.thread;

public final class ThreadGeometry {
    public static final double PLAYER_RADIUS = .28, FLOOR_Y = 65, EPSILON = 1.0E-6;
    public enum Shape { DISC, RING, LINE, SECTOR, SWEEP, CROSS, WAVE }
    public record Point(double x, double z) {
        public Point add(Point p) { return new Point(x + p.x, z + p.z); }
        public Point scale(double value) { return new Point(x * value, z * value); }
        public double distance(Point p) { return Math.hypot(x - p.x, z - p.z); }
        public Point rotate(double degrees) { double r = Math.toRadians(degrees); return new Point(x * Math.cos(r) - z * Math.sin(r), x * Math.sin(r) + z * Math.cos(r)); }
    }
    private ThreadGeometry() { }
    public static double clamp(double value, double lo, double hi) { return Math.max(lo, Math.min(hi, value)); }
    /**
     * Smoothstep on the clamped input: 0.25 gives 0.15625, 0.5 gives 0.5.
     */
    public static double smooth(double value) { value = clamp(value, 0, 1); return value * value * (3 - 2 * value); }
    /**
     * Wraps a difference into -180..180, e.g. 350 minus 10 gives -20.
     */
    public static double angleDelta(double a, double b) { double d = (a - b) % 360; if (d < -180) d += 360; if (d > 180) d -= 360; return d; }
    public static Point radial(double radius, double degrees) { double r = Math.toRadians(degrees); return new Point(Math.cos(r) * radius, Math.sin(r) * radius); }
    /**
     * Projects p onto ab with t clamped to the segment. A segment shorter than EPSILON squared
     * falls back to the distance to a.
     */
    public static double distanceToSegment(Point p, Point a, Point b) { double dx = b.x - a.x, dz = b.z - a.z, lengthSq = dx * dx + dz * dz; if (lengthSq < EPSILON) return p.distance(a); double t = clamp(((p.x - a.x) * dx + (p.z - a.z) * dz) / lengthSq, 0, 1); return Math.hypot(p.x - a.x - t * dx, p.z - a.z - t * dz); }
    /**
     * Phase 2 is the rectangle x ±10, z -142..-40; other phases are a radius-42 circle centred at
     * z 0, or -188 from phase 3 on. Each is shrunk inward by margin.
     */
    public static boolean inArena(Point p, int phase, double margin) { if (phase == 2) return Math.abs(p.x) <= 10 - margin && p.z >= -142 + margin && p.z <= -40 - margin; double centre = phase >= 3 ? -188 : 0; return Math.hypot(p.x, p.z - centre) <= 42 - margin; }
    /**
     * Pulls a point inside a tighter area: phase 2 clamps to x ±7 and z -132..-48, while circles
     * scale it radially to 36, e.g. phase 1 (72,0) becomes (36,0).
     */
    public static Point floorTarget(Point p, int phase) { if (phase == 2) return new Point(clamp(p.x, -7, 7), clamp(p.z, -132, -48)); double centre = phase >= 3 ? -188 : 0, limit = 36, length = Math.hypot(p.x, p.z - centre); if (length <= limit) return p; double scale = limit / Math.max(EPSILON, length); return new Point(p.x * scale, centre + (p.z - centre) * scale); }
    public static double currentAngle(double start, double sweep, double progress) { return start + sweep * clamp(progress, 0, 1); }
    public static boolean contains(Shape shape, Point player, Point center, Point guide, double outer, double width, double start, double sweep, double progress, double padding) {
        // DISC ignores width and pads only the radius; the other shapes test against width plus
        // padding.
        double distance = player.distance(center), margin = Math.max(0, width) + padding;
        return switch (shape) {
            case DISC -> distance <= outer + padding;
            case RING -> Math.abs(distance - outer) <= margin;
            case LINE -> distanceToSegment(player, center, guide) <= margin;
            // The half-angle is widened by asin(padding/distance), the angle a padding-sized
            // circle subtends from the centre. Within padding of the centre the angle test always
            // passes.
            case SECTOR -> { double angle = Math.toDegrees(Math.atan2(player.z - center.z, player.x - center.x)); double tangent = distance <= padding ? 180 : Math.toDegrees(Math.asin(clamp(padding / distance, 0, 1))); yield distance <= outer + padding && Math.abs(angleDelta(angle, start)) <= Math.abs(sweep) / 2 + tangent; }
            // SWEEP tests a segment from the centre to a tip rotated from start by sweep times
            // progress.
            case SWEEP -> { Point tip = center.add(radial(outer, currentAngle(start, sweep, progress))); yield distanceToSegment(player, center, tip) <= margin; }
            case CROSS -> distanceToSegment(player, center.add(radial(outer, start)), center.add(radial(outer, start + 180))) <= margin || distanceToSegment(player, center.add(radial(outer, start + 90)), center.add(radial(outer, start + 270))) <= margin;
            // WAVE is a ring whose radius grows from outer by sweep times progress.
            case WAVE -> Math.abs(distance - (outer + sweep * clamp(progress, 0, 1))) <= margin;
        };
    }
    /**
     * Returns false if any value is NaN or infinite; returns true when no values are given.
     */
    public static boolean finite(double... values) { for (double value : values) if (!Double.isFinite(value)) return false; return true; }
}
