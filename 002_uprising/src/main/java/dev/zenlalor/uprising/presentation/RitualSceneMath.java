package dev.zenlalor.uprising.presentation;

/// Fog strength per stage: rises in stage 0, full in stage 1, fades out late in stage 2.
public final class RitualSceneMath {
    public static float fog(int phase, float age) {
        // Full strength at age 360.
        if (phase == 0) return clamp(age / 360);
        if (phase == 1) return 1;
        // Starts fading at 1660 and reaches 0 at 1840.
        if (phase == 2) return clamp(1 - (age - 1660) / 180);
        return 0;
    }

    public static float clamp(float value) {
        return Math.max(0, Math.min(1, value));
    }
}
