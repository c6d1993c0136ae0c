package dev.zenlalor.uprising.presentation;

/** Dependency-free math used by staged scenes. */
public final class StorySceneMath {

    /** Linear fade-in over 20 ticks and fade-out over the last 40, clamped to 0..1. */
    public static float envelope(double age, int duration) {
        // A non-finite age or a non-positive duration gives 0.
        if (!Double.isFinite(age) || duration <= 0) return 0.0f;
        double in = age / 20.0;
        double out = (duration - age) / 40.0;
        // Durations under 60 never reach 1. For example, duration 30 peaks at 0.5 at age 10.
        double value = Math.max(0.0, Math.min(1.0, Math.min(in, out)));
        return (float) value;
    }

    /** Stable seeded noise in -1..1 for deterministic live-scene jitter. */
    public static double noise(long seed, int index) {
        long value = seed + index * -7046029254386353131L;
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        value = value ^ (value >>> 31);
        // Keeps the top 53 bits, scales them to about 0..1, then maps that to -1..1.
        return (value >>> 11) * 1.110223e-16F * 2.0 - 1.0;
    }
}
