/*
 * Builds a Forge config spec in a static initializer: five on/off switches for encounter features
 * plus a bounded encounter cooldown, readable once SPEC is built.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PaintConfig {
    /**
     * COOLDOWN defaults to 360 and accepts 120 to 7200. BREAK_BLOCKS is checked by breakAhead
     * alongside the mob-griefing event.
     */
    public static final ForgeConfigSpec SPEC; public static final ForgeConfigSpec.BooleanValue ENABLED, TERRAIN, MIMICS, SHEEP_TRAP, BREAK_BLOCKS; public static final ForgeConfigSpec.IntValue COOLDOWN;
    static { var b = new ForgeConfigSpec.Builder(); ENABLED = b.define("enabled", true); TERRAIN = b.define("inkGrassAndFlowers", true); MIMICS = b.define("blockMimics", true); SHEEP_TRAP = b.comment("Rare sheep lure that reveals Paint Broken when killed by a player").define("sheepTrap", true); BREAK_BLOCKS = b.comment("Paint Broken can break obstacles during a chase; also requires mobGriefing").define("breakChaseObstacles", true); COOLDOWN = b.defineInRange("minimumEncounterSeconds", 360, 120, 7200); SPEC = b.build(); }
}
