package dev.zenlalor.uprising.content;

/** Timing rules for the chase presentation. */
public final class ChasePresentation {
    private ChasePresentation() {
    }

    /** Height of the cinematic bars: grows over 35 ticks while preparing, otherwise fades out after 10 ticks. */
    public static float bars(int timeline, boolean approach) {
        // With approach, a timeline of 0 gives 0 and 35 gives the full 0.22. Without it, 22 gives
        // 0.22 × (1 − 12/25) ≈ 0.114.
        return approach
            ? BAR_HEIGHT * Math.min(1F, Math.max(0, timeline) / 35F)
            : BAR_HEIGHT * (1F - Math.min(1F, Math.max(0, timeline - 10) / 25F));
    }

    /** Whether the run cue is shown: only while time remains and during the first 55 ticks. */
    public static boolean showRun(int age, int fuse) {
        return fuse > 0 && age >= 0 && age < 55;
    }

    private static final float BAR_HEIGHT = 0.22F;
}
