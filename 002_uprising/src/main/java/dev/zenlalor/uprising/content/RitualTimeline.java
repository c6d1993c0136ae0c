/*
 * Intro schedule in ticks: with the 560-tick body rise, 3 gaps of 120 and a final 160-tick rise,
 * INTRO_END is 1080.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.presentation.ColossusMotion;

public final class RitualTimeline {
    public static final int BODY_RISE = 560;
    public static final int ENTRY_GAP = 120;
    public static final int ENTRY_RISE = 160;
    public static final int INTRO_END = BODY_RISE + 3 * ENTRY_GAP + ENTRY_RISE;

    public static int start(int slot) {
        // Slot is clamped to 0..3; slot 2 starts at 800.
        return BODY_RISE + Math.max(0, Math.min(3, slot)) * ENTRY_GAP;
    }

    public static double emergence(double age) {
        // Age 80 passes 0.5 to smooth.
        return ColossusMotion.smooth(age / ENTRY_RISE);
    }

    public static boolean combatReady(int age) {
        return age >= INTRO_END;
    }
}
