/*
 * Declares the server-side switches for the glitch features and the per-player cooldown, and
 * builds them into one ForgeConfigSpec in a static block. Each feature has its own boolean, and a
 * master "enabled" switch gates them all. The package-level helpers on and cooldown read the
 * values and fall back to defaults if they are asked before the config has loaded.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

/** Server config switches for the glitch events. */
public final class GlitchConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED, INVENTORY, CHAT, TWIN, FAULTS,
            TWIN_LAN, WORDS_ON_SIGNS, PATCH_BLOCKS, MIRROR, STEPS, RESTORE, SEAM;
    public static final ForgeConfigSpec.IntValue COOLDOWN;

    static {
        // Every define below must run before b.build(), because the spec only holds the entries
        // added to the builder by that point.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // The comment string becomes the explanation written above the key in the generated config
        // file.
        ENABLED = b.comment("Master switch for all 4.20 glitch behaviour.").define("enabled", true);
        CHAT = b.comment("Something reads what you type in chat and sometimes answers (only you see it).")
                .define("chatListening", true);
        TWIN = b.comment("A distorted copy of your nickname joins, says one line and leaves (only you see it).")
                .define("twinInChat", true);
        TWIN_LAN = b.comment("When the twin joins, open the singleplayer owner's world to LAN. Other people on the network may join; forwarded ports may be reachable beyond LAN. Stays open until exiting the world. Default true; disable it to prevent the mod opening LAN automatically.")
                .define("allowTwinLanOpening", true);
        FAULTS = b.comment("Fake connection loss / saving screens and window title changes. Each client can also opt out in patch-client.toml.")
                .define("fakeFaults", true);
        INVENTORY = b.comment("Item names briefly turn into noise.").define("inventoryNoise", true);
        WORDS_ON_SIGNS = b.comment("Your own chat words may appear on a sign near home while you are away (respects mobGriefing).")
                .define("wordsOnSigns", true);
        PATCH_BLOCKS = b.comment("4.21: a block near you is quietly replaced by a one-pixel-wrong copy; breaking it lets something reach out (respects mobGriefing, drops the real block).")
                .define("patchBlocks", true);
        MIRROR = b.comment("4.21: a second you, with your skin, repeats your movements mirrored and late, far away (only you see it).")
                .define("secondYou", true);
        STEPS = b.comment("4.21: one footstep too many after you stop, and off-beat echoes of your own steps (only you hear it).")
                .define("echoSteps", true);
        RESTORE = b.comment("4.21: a few naturally broken blocks grow back a day later as the wrong material (respects mobGriefing).")
                .define("restoration", true);
        SEAM = b.comment("4.21: a stitched seam in the sky that opens a little more every day (only you see it).")
                .define("seam", true);
        // The value is in seconds, with a default of 780 and an allowed range of 120 to 7200.
        COOLDOWN = b.comment("Minimum seconds between glitch events per player.").defineInRange("minimumSeconds", 780, 120, 7200);
        SPEC = b.build();
    }

    // before the config is loaded every switch counts as on
    static boolean on(ForgeConfigSpec.BooleanValue v) {
        // A feature counts as on only when both the master switch and its own switch are true. For
        // example, ENABLED false with CHAT true gives false, and so does ENABLED true with CHAT
        // false.
        try {
            return ENABLED.get() && v.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static int cooldown() {
        try {
            return COOLDOWN.get();
        } catch (IllegalStateException e) {
            // This fallback matches the 780-second default declared for minimumSeconds, so
            // behaviour before loading matches an untouched config.
            return 780;
        }
    }
}
