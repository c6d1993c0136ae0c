/*
 * Declares the server's multiplayer settings as one Forge config spec: three on/off switches for
 * group events, teammate rescue and co-op limb scaling, plus three bounded integer limits on live
 * presences, presence spawns per second and optional group cue deliveries per second.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The ranges are enforced by the spec, so the presence cap stays within 4 to 128 (default 32),
 * spawns within 1 to 16 (default 4) and cues within 16 to 1024 (default 128).
 */
public final class MultiplayerConfig{public static final ForgeConfigSpec SPEC;public static final ForgeConfigSpec.BooleanValue GROUP_EVENTS,RESCUE,SCALE_BOSS;public static final ForgeConfigSpec.IntValue ACTIVE,SPAWNS,CUES;static{ForgeConfigSpec.Builder b=new ForgeConfigSpec.Builder();GROUP_EVENTS=b.define("groupEvents",true);RESCUE=b.define("teammateRescue",true);SCALE_BOSS=b.define("scaleCoopLimbs",true);ACTIVE=b.comment("Global active non-ritual entities, not maximum players.").defineInRange("activePresences",32,4,128);SPAWNS=b.comment("Global non-ritual spawns per second.").defineInRange("presenceSpawnsPerSecond",4,1,16);CUES=b.comment("Optional group cue deliveries per second; core warnings and ritual cues are never dropped.").defineInRange("groupCueDeliveriesPerSecond",128,16,1024);SPEC=b.build();}}
