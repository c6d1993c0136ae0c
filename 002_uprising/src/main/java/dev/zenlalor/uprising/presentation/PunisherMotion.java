package dev.zenlalor.uprising.presentation;

/** Timing curves for the Punisher's animation clips. */
public final class PunisherMotion {
    /**
     * Clip lengths, in the same units as t and elapsed.
     */
    public static final int REVEAL = 88, SIT = 72, KNOCK = 84, GRAB = 60, ENTER = 64,
            SEARCH = 120, ATTACK_CYCLE = 52, ATTACK_IMPACT = 30, ESCAPE = 54, FADE = 32;
    /**
     * Each knock pulse starts 10 before its time and ends 7 after.
     */
    public static final int[] KNOCKS = {18, 42, 68};
    /**
     * Index equals phase number: 0 is reveal, 5 enter, 9 fade.
     */
    public static final String[] CLIPS = {"reveal", "sit", "knock", "ask", "grab", "enter", "search",
            "aggressive", "escape", "fade"};
    private PunisherMotion() {}

    public static double clamp(double t) { return Math.max(0, Math.min(1, t)); }
    /**
     * Smootherstep: zero slope and curvature at both ends.
     */
    public static double smooth(double t) { t = clamp(t); return t * t * t * (t * (t * 6 - 15) + 10); }
    public static double mix(double a, double b, double t) { return a + (b - a) * t; }

    /**
     * Rises over rs..re and falls over fs..fe; needs re > rs and fe > fs.
     */
    public static double window(double t, double rs, double re, double fs, double fe) {
        return smooth((t - rs) / (re - rs)) * (1 - smooth((t - fs) / (fe - fs)));
    }

    /** Rises from 10 to 26, holds through the impact at 30 and falls back by 46. */
    public static double strike(double t) { return window(t, 10, 26, 30, 46); }

    /** One pulse per knock time, summed and capped at 1. */
    public static double knock(double t) {
        double amount = 0;
        // The pulses overlap only if knocks are closer than 17 apart; only then does the cap below
        // take effect.
        for (int hit : KNOCKS) amount += window(t, hit - 10, hit - 2, hit, hit + 7);
        return Math.min(1, amount);
    }

    /** Deterministic noise that moves to a new value each cadence, easing over 1.25 time units. */
    public static double saccade(double t, int seed, double cadence) {
        // With t = 7 and cadence 3, left = 2; the value eases from noise(1) to noise(2) and
        // settles at 7.25. A cadence below 1.25 jumps before settling.
        double left = Math.floor(t / cadence);
        double a = noise(left - 1, seed), b = noise(left, seed);
        return mix(a, b, smooth((t - left * cadence) / 1.25));
    }

    private static double noise(double value, int seed) {
        double n = Math.sin(value * 127.1 + seed * 31.73) * 43758.5453;
        // Fractional part mapped to [-1, 1).
        return (n - Math.floor(n)) * 2 - 1;
    }

    public static float alpha(int phase, double elapsed) {
        // Phase 0 fades in over 15; phase 9 fades out over FADE.
        return (float) (phase == 0 ? smooth(elapsed / 15) : phase == 9 ? 1 - smooth(elapsed / FADE) : 1);
    }

    public static float scale(int phase, double elapsed) {
        return switch (phase) {
            // Shrinks to .19 by 30, holds, then grows to .25 by 64, which is ENTER.
            case 5 -> (float) (elapsed < 50 ? mix(1, .19, smooth(elapsed / 30)) : mix(.19, .25, smooth((elapsed - 50) / 14)));
            case 6 -> .25f;
            case 7 -> 1f;
            case 8 -> (float) mix(.25, .15, smooth(elapsed / ESCAPE));
            case 9 -> .15f;
            default -> 1f;
        };
    }

    /** Like {@link #scale(int, double)}, but eases from the given current scale where a phase starts one. */
    public static float scale(int phase, double elapsed, float current) {
        return switch (phase) {
            case 5 -> (float) (elapsed < 50 ? mix(current, .19, smooth(elapsed / 30)) : mix(.19, .25, smooth((elapsed - 50) / 14)));
            // Starting below .5 eases to .25, otherwise to 1.
            case 7 -> (float) mix(current, current < .5 ? .25 : 1, smooth(elapsed / 23));
            case 8 -> (float) mix(current, .15, smooth(elapsed / ESCAPE));
            default -> scale(phase, elapsed);
        };
    }
}
