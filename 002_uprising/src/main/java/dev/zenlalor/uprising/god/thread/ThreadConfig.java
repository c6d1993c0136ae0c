/*
 * Declares the Threadholder config spec and reads it back with fallbacks. The static block builds
 * all four values before `SPEC`, and each accessor catches the `IllegalStateException` thrown when
 * values are read before the config loads, returning that value's spec default instead.
 */
package dev.zenlalor.uprising.god.thread;

import net.minecraftforge.common.ForgeConfigSpec;

/** Config switches for the Threadholder fight and its replay trials. */
public final class ThreadConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue DIFFICULTY;
    public static final ForgeConfigSpec.DoubleValue DAMAGE;
    public static final ForgeConfigSpec.BooleanValue TRIALS;
    public static final ForgeConfigSpec.BooleanValue RESTORE_ON_FAILURE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Range 0 to 3, default 1.
        DIFFICULTY = b.comment("0: story, 1: standard, 2: relentless, 3: nightmare. Telegraph time remains fair in every mode.").defineInRange("difficulty", 1, 0, 3);
        // Accepts 0.25 to 2.0; values are stored as double.
        DAMAGE = b.comment("Damage multiplier for the Threadholder. Does not change visual or timing accuracy.").defineInRange("damageMultiplier", 1.0, 0.25, 2.0);
        TRIALS = b.comment("Allow replay trials unlocked by the first victory.").define("replayTrials", true);
        RESTORE_ON_FAILURE = b.comment("Return a defeated participant to their original world, keeping their inventory. A failed attempt grants no reward.").define("rescueDefeatedPlayers", true);
        SPEC = b.build();
    }

    private ThreadConfig() {
    }

    /**
     * The fallback of 1 matches the spec default, so reads before and after loading agree on an
     * untouched config.
     */
    public static int difficulty() {
        try {
            return DIFFICULTY.get();
        } catch (IllegalStateException notLoaded) {
            return 1;
        }
    }

    public static float damage() {
        try {
            // Narrows the double value to float for callers.
            return DAMAGE.get().floatValue();
        } catch (IllegalStateException notLoaded) {
            return 1f;
        }
    }

    public static boolean rescue() {
        try {
            return RESTORE_ON_FAILURE.get();
        } catch (IllegalStateException notLoaded) {
            // Falls back to true, matching the spec default.
            return true;
        }
    }

    public static boolean trials() {
        try {
            return TRIALS.get();
        } catch (IllegalStateException notLoaded) {
            // Falls back to true, so trials stay allowed before the config loads.
            return true;
        }
    }
}
