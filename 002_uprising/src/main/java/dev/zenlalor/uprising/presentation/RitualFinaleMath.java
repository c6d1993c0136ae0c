/*
 * Turns a tick age into eased 0..1 finale progress, which then drives a shrinking scale and a
 * rising lift.
 */
package dev.zenlalor.uprising.presentation;

/** Time-only finale curves. */
public final class RitualFinaleMath {
    public static double progress(double localAge, int begin) {
        if (!Double.isFinite(localAge)) return 0;
        double linear = Math.max(0, Math.min(1, (localAge - begin) / 100.0));
        // Cubic smoothstep over 100 ticks.
        return linear * linear * (3.0 - 2.0 * linear);
    }

    /**
     * Example: p=0.5 gives 0.57; full progress leaves 0.14.
     */
    public static double scale(double p) { return 1.0 - 0.86 * Math.max(0, Math.min(1, p)); }
    public static double lift(double p) { return 10.0 * Math.max(0, Math.min(1, p)); }
}
