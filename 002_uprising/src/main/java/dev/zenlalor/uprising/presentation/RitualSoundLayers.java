/*
 * Maps a ritual sound event name to the layered sample played with it: fixed names match exactly,
 * event families match by prefix, and unmatched events get null.
 */
package dev.zenlalor.uprising.presentation;

/** Maps ritual sound events to their layered sample. */
public final class RitualSoundLayers {
    /**
     * A null event throws NullPointerException from the string switch.
     */
    public static String layer(String event) {
        return switch (event) {
            case "rift_ground_tension" -> "rift_epic_fault";
            case "rift_body_pull" -> "rift_epic_tendon";
            case "rift_emerge_crack" -> "rift_epic_rupture";
            case "rift_emerge_rise" -> "rift_epic_ascent";
            case "rift_emerge_settle" -> "rift_epic_land";
            case "rift_battle_drop" -> "rift_epic_roar";
            case "rift_command" -> "rift_epic_signal";
            case "rift_tentacle_break" -> "rift_epic_shatter";
            case "rift_collapse" -> "rift_epic_fall";
            case "rift_vein_flare" -> "rift_epic_flare";
            case "rift_vanish" -> "rift_epic_release";
            case "rift_reward" -> "rift_epic_resolve";
            // Prefix checks run in order, and only after no exact name matched; impact events keep
            // their last character, e.g. rift_impact_3 becomes rift_epic_impact_3.
            default -> event.startsWith("rift_wind_") ? "rift_epic_charge"
                : event.startsWith("rift_swing_") ? "rift_epic_whip"
                : event.startsWith("rift_impact_") ? "rift_epic_impact_" + event.substring(event.length() - 1)
                : null;
        };
    }
}
