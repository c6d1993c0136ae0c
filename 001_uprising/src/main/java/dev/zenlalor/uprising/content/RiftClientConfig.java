/*
 * Builds one Forge client config spec with three settings: geometry quality, paint overlay
 * strength limited to 0 through 1, and the overlay motion mode. The static block defines them in
 * order on a single builder and then builds SPEC.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-side visual settings. */
public final class RiftClientConfig {
    public enum Quality { PERFORMANCE, BALANCED, HIGH }
    public enum OverlayMotion { SHIMMER, STATIC }

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.EnumValue<Quality> QUALITY;
    public static final ForgeConfigSpec.DoubleValue PAINT_OVERLAY;
    public static final ForgeConfigSpec.EnumValue<OverlayMotion> PAINT_MOTION;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        QUALITY = builder
                .comment("Balanced caches deformation and limits distant glow. High increases tube tessellation, not gameplay collision.")
                .defineEnum("geometryQuality", Quality.BALANCED);
        PAINT_OVERLAY = builder.comment("Paint Broken screen effect intensity, 0 disables it.")
                .defineInRange("paintOverlayStrength", .65, 0, 1);
        PAINT_MOTION = builder
                .comment("SHIMMER slowly cross-fades the ink threads at constant brightness (no flashing). STATIC keeps the picture still.")
                .defineEnum("paintThreadMotion", OverlayMotion.SHIMMER);
        SPEC = builder.build();
    }

    /**
     * Falls back to BALANCED when the read throws IllegalStateException, which Forge config values
     * throw until their config has loaded.
     */
    public static Quality quality() {
        try { return QUALITY.get(); } catch (IllegalStateException ignored) { return Quality.BALANCED; }
    }
}
