/*
 * Declares the client-side options with Forge's config builder and exposes each one as a static
 * handle, building SPEC once in the static initializer after every value is defined. Every volume,
 * intensity and shake value is clamped to 0.0–1.0, and the two enum options accept only their
 * listed constants. Entries are written to the config file in the order they are defined below,
 * not in field order. Two accessors wrap reads that throw IllegalStateException before the config
 * is loaded and return fixed fallbacks instead.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RiftClientConfig {

    public static final ForgeConfigSpec.BooleanValue META_SCREENS;
    public static final ForgeConfigSpec.DoubleValue PAINT_OVERLAY;
    public static final ForgeConfigSpec.DoubleValue PAINT_MUSIC;
    public static final ForgeConfigSpec.EnumValue<OverlayMotion> PAINT_MOTION;
    public static final ForgeConfigSpec.EnumValue<Quality> QUALITY;
    public static final ForgeConfigSpec.DoubleValue THREAD_SHAKE;
    public static final ForgeConfigSpec.DoubleValue THREAD_MUSIC;
    public static final ForgeConfigSpec.BooleanValue THREAD_HIGH_CONTRAST;

    public static final ForgeConfigSpec SPEC;

    public enum Quality { PERFORMANCE, BALANCED, HIGH }

    public enum OverlayMotion { SHIMMER, STATIC }

    static {
        // The builder collects the entries in call order, and build() at the end turns them into
        // SPEC.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        THREAD_MUSIC = b.comment("Threadholder score volume; the Minecraft Music slider also applies.")
            .defineInRange("threadholderMusic", 0.7D, 0.0D, 1.0D);
        THREAD_SHAKE = b.comment("Brief impact camera motion in the Threadholder fight. Zero disables it.")
            .defineInRange("threadholderShake", 0.22D, 0.0D, 1.0D);
        THREAD_HIGH_CONTRAST = b.comment("Use ivory warnings with dark borders for increased readability.")
            .define("threadholderHighContrast", false);
        QUALITY = b.comment("Balanced caches deformation and limits distant glow. High increases tube tessellation, not gameplay collision.")
            .defineEnum("geometryQuality", Quality.BALANCED);
        PAINT_OVERLAY = b.comment("Paint Broken screen effect intensity, 0 disables it.")
            .defineInRange("paintOverlayStrength", 0.65D, 0.0D, 1.0D);
        PAINT_MUSIC = b.comment("Paint Broken chase theme volume (multiplied by the Hostile Creatures slider), 0 disables it.")
            .defineInRange("paintChaseMusicVolume", 1.0D, 0.0D, 1.0D);
        PAINT_MOTION = b.comment("SHIMMER slowly cross-fades the ink threads at constant brightness (no flashing). STATIC keeps the picture still.")
            .defineEnum("paintThreadMotion", OverlayMotion.SHIMMER);
        META_SCREENS = b.comment("Allow PATCH to show fake connection-loss / saving screens and change the window title. Nothing is really disconnected or saved.")
            .define("metaScreens", true);
        SPEC = b.build();
    }

    /**
     * Returns the configured switch, or true while the config is unloaded, which matches the
     * declared default of metaScreens.
     */
    public static boolean metaScreens() {
        try {
            return META_SCREENS.get();
        } catch (IllegalStateException tooEarly) {
            // Config not loaded yet; the effects default to enabled.
            return true;
        }
    }

    /**
     * Falls back to BALANCED, the same value as the declared default, when it is read before
     * loading.
     */
    public static Quality quality() {
        try {
            return QUALITY.get();
        } catch (IllegalStateException tooEarly) {
            return Quality.BALANCED;
        }
    }
}
