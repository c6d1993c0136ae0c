package dev.zenlalor.uprising.presentation;

/// Atmosphere strength per stage, and a smoothing step that eases the current level towards it.
public final class RitualAtmosphere {
    public static float target(int fact, float clock) {
        // A negative clock or a fact of 3 or more gives 0.
        if (clock < 0 || fact >= 3) return 0;
        if (fact == 0) return (float) ColossusMotion.smooth((clock - 80) / 440);
        if (fact == 1) return 1;
        if (fact == 2) return 1 - (float) ColossusMotion.smooth((clock - 1660) / 180);
        return 0;
    }

    public static float follow(float current, float target) {
        // Closes 4.5% of the remaining gap per call, so starting from 0 towards 1 gives 0.045
        // after one call. The result is kept within [0, 1].
        return Math.max(0, Math.min(1, current + (target - current) * 0.045f));
    }
}
