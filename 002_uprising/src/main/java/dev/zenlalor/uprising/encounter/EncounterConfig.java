/*
 * Builds the Forge config spec for natural encounters. It holds an on/off switch, the range of
 * quiet time between a player's encounters, and how many ordinary sightings come before the
 * punisher.
 */
package dev.zenlalor.uprising.encounter;

import net.minecraftforge.common.ForgeConfigSpec;

public final class EncounterConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue MIN_SECONDS;
    public static final ForgeConfigSpec.IntValue MAX_SECONDS;
    public static final ForgeConfigSpec.IntValue SIGHTINGS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.comment("Natural sightings. No block edits or objectives.").define("enabled", true);
        MIN_SECONDS = b.comment("Minimum quiet interval per player in seconds.")
                .defineInRange("minSeconds", 240, 60, 7200);
        // Both bounds share the 60 to 7200 range, so max can be set below min;
        // EncounterDirector.book raises it back to min.
        MAX_SECONDS = b.comment("Maximum quiet interval, never below minSeconds.")
                .defineInRange("maxSeconds", 480, 60, 7200);
        SIGHTINGS = b.comment("Sightings of the same shape before it stops watching and comes to a real door.")
                .defineInRange("sightingsBeforeVisit", 4, 2, 12);
        SPEC = b.build();
    }

    private EncounterConfig() {}
}
