// Stand-in for the host's DimensionType: a dimension's fixed settings (sky light, fixed time, build heights, ...).
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import java.util.OptionalLong;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's record, there is no infiniburn tag and no monster settings (piglin safety,
 * raids, monster spawn light), and fromJson ignores those keys.
 */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height,
                            int logicalHeight, ResourceLocation effectsLocation, float ambientLight) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0,
            true, false, -64, 384, 384, new ResourceLocation("overworld"), 0.0F);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0,
            false, true, 0, 256, 128, new ResourceLocation("the_nether"), 0.1F);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0,
            false, false, 0, 256, 256, new ResourceLocation("the_end"), 0.0F);

    /** Reads a data/<ns>/dimension_type/*.json file. */
    public static DimensionType fromJson(JsonObject j) {
        OptionalLong fixed = j.has("fixed_time") ? OptionalLong.of(j.get("fixed_time").getAsLong()) : OptionalLong.empty();
        return new DimensionType(fixed, bool(j, "has_skylight", true), bool(j, "has_ceiling", false), bool(j, "ultrawarm", false),
                bool(j, "natural", true), j.has("coordinate_scale") ? j.get("coordinate_scale").getAsDouble() : 1.0,
                bool(j, "bed_works", true), bool(j, "respawn_anchor_works", false),
                j.has("min_y") ? j.get("min_y").getAsInt() : -64, j.has("height") ? j.get("height").getAsInt() : 384,
                j.has("logical_height") ? j.get("logical_height").getAsInt() : 384,
                new ResourceLocation(j.has("effects") ? j.get("effects").getAsString() : "overworld"),
                j.has("ambient_light") ? j.get("ambient_light").getAsFloat() : 0.0F);
    }
    private static boolean bool(JsonObject j, String k, boolean def) { return j.has(k) ? j.get(k).getAsBoolean() : def; }

    public boolean hasFixedTime() { return fixedTime.isPresent(); }
    /**
     * Sun position as a fraction of a turn: 0 at noon, 0.5 at midnight. The sun lingers near the
     * horizon as in the game (one third of the way is a cosine ease), so day time 0 is morning.
     */
    public float timeOfDay(long dayTime) {
        double d = fixedTime.orElse(dayTime) / 24000.0 - 0.25;
        d -= Math.floor(d);
        double eased = (1.0 - Math.cos(d * Math.PI)) / 2.0;
        return (float) ((2.0 * d + eased) / 3.0);
    }
    public int moonPhase(long dayTime) { return (int) (dayTime / 24000L % 8L + 8L) % 8; }

    public OptionalLong f_63854_() { return fixedTime; }
    public boolean f_223549_() { return hasSkyLight; }
    public boolean f_63856_() { return hasCeiling; }
    public boolean f_63857_() { return ultraWarm; }
    public boolean f_63858_() { return natural; }
    public double f_63859_() { return coordinateScale; }
    public boolean f_63862_() { return bedWorks; }
    public boolean f_63863_() { return respawnAnchorWorks; }
    public int f_156647_() { return minY; }
    public int f_156648_() { return height; }
    public int f_63865_() { return logicalHeight; }
    public ResourceLocation f_63837_() { return effectsLocation; }
    public float f_63838_() { return ambientLight; }
    public boolean m_63967_() { return hasFixedTime(); }
    public float m_63904_(long dayTime) { return timeOfDay(dayTime); }
    public int m_63936_(long dayTime) { return moonPhase(dayTime); }
}
