/*
 * Builds the Forge config spec for habit echoes: an on/off switch, a per-player memory size of 16
 * to 96 (default 64) and a cue gain of 0 to 1 (default 0.7), each read through an accessor below.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HabitConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue CAPACITY;
    public static final ForgeConfigSpec.DoubleValue GAIN;

    static {
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.comment("Enable learned gameplay routes, behavioral aggregates and personalized echoes. No inventory scanning, chat text or OS data.")
                .define("habitEchoes", true);
        CAPACITY = b.comment("Maximum remembered places and directed transitions per player; only current dimension.")
                .defineInRange("memoryPlaces", 64, 16, 96);
        GAIN = b.comment("Gain for habit cues only. Vanilla audio volume still applies.")
                .defineInRange("echoGain", 0.7, 0.0, 1.0);
        SPEC = b.build();
    }

    /**
     * Each accessor returns a fallback instead of propagating IllegalStateException from get().
     * The fallbacks repeat the defaults defined above and must be kept in step with them.
     */
    public static boolean enabled() {
        try { return ENABLED.get(); } catch (final IllegalStateException early) { return true; }
    }

    public static int capacity() {
        try { return CAPACITY.get(); } catch (final IllegalStateException early) { return 64; }
    }

    public static float gain() {
        try {
            return GAIN.get().floatValue();
        } catch (final IllegalStateException early) {
            return 0.7F;
        }
    }
}
