package dev.zenlalor.uprising.content;

/** Beat grid and note tables for the ritual music. */
public final class RitualRhythm {
    public static final int BEAT_TICKS = 8;
    public static final int HALF_BEAT = BEAT_TICKS / 2;

    /**
     * Values are semitone offsets for pitch(); indexes wrap, and negatives wrap too through
     * floorMod.
     */
    private static final int[] BASS = {0, 0, -1, 0, 3, 0, 5, 3, 0, 0, -1, 0, 7, 5, 3, -1};
    private static final int[] BELL = {0, -5, -12, -9, 0, -2, -5, -9, -12, -5, 0, -5, 3, 0, -2, -9,
            0, -5, -12, -9, -7, -9, -12, -13, 0, -2, -5, -9, -12, -13, -12, -5};

    public static int bass(int beat) {
        return BASS[Math.floorMod(beat, BASS.length)];
    }

    public static int bell(int step) {
        return BELL[Math.floorMod(step, BELL.length)];
    }

    /** Twelve-tone equal temperament pitch multiplier for a semitone offset. */
    public static float pitch(int semitones) {
        // For example, 12 gives 2.0 and -12 gives 0.5.
        return (float) Math.pow(2.0, semitones / 12.0);
    }

    /** Whether an attack started now would end its strike on a beat. */
    public static boolean canStart(int clock, int wind) {
        // With BEAT_TICKS 8 and STRIKE 36, clock 0 and wind 53 give 88, which is on a beat.
        return Math.floorMod(clock + wind + RitualCombat.STRIKE - 1, BEAT_TICKS) == 0;
    }

    /** Last tick of a musically aligned attack's damage interval. */
    public static int landingTick(int clock, int wind) {
        return clock + wind + RitualCombat.STRIKE - 1;
    }
}
