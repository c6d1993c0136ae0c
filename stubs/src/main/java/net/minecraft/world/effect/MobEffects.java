// Stand-in for the host's MobEffects: the game's effects (SRG and Mojang names, one object each).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobEffects {
    /**
     * Stands in for the game's built-in effect registry, kept in registration order and keyed by
     * namespaced id; all() has no counterpart in the game's MobEffects.
     */
    private static final Map<String, MobEffect> BY_ID = new LinkedHashMap<>();

    public static final MobEffect MOVEMENT_SPEED = reg("speed", MobEffectCategory.BENEFICIAL, 3402751);
    public static final MobEffect MOVEMENT_SLOWDOWN = reg("slowness", MobEffectCategory.HARMFUL, 9154528);
    public static final MobEffect DIG_SPEED = reg("haste", MobEffectCategory.BENEFICIAL, 14270531);
    public static final MobEffect DIG_SLOWDOWN = reg("mining_fatigue", MobEffectCategory.HARMFUL, 4866583);
    public static final MobEffect DAMAGE_BOOST = reg("strength", MobEffectCategory.BENEFICIAL, 16762624);
    public static final MobEffect HEAL = reg("instant_health", MobEffectCategory.BENEFICIAL, 16262179);
    public static final MobEffect HARM = reg("instant_damage", MobEffectCategory.HARMFUL, 11101546);
    public static final MobEffect JUMP = reg("jump_boost", MobEffectCategory.BENEFICIAL, 16646020);
    public static final MobEffect CONFUSION = reg("nausea", MobEffectCategory.HARMFUL, 5578058);
    public static final MobEffect REGENERATION = reg("regeneration", MobEffectCategory.BENEFICIAL, 13458603);
    public static final MobEffect DAMAGE_RESISTANCE = reg("resistance", MobEffectCategory.BENEFICIAL, 9520880);
    public static final MobEffect FIRE_RESISTANCE = reg("fire_resistance", MobEffectCategory.BENEFICIAL, 16750848);
    public static final MobEffect WATER_BREATHING = reg("water_breathing", MobEffectCategory.BENEFICIAL, 10017472);
    public static final MobEffect INVISIBILITY = reg("invisibility", MobEffectCategory.BENEFICIAL, 16185078);
    public static final MobEffect BLINDNESS = reg("blindness", MobEffectCategory.HARMFUL, 2039587);
    public static final MobEffect NIGHT_VISION = reg("night_vision", MobEffectCategory.BENEFICIAL, 12779366);
    public static final MobEffect HUNGER = reg("hunger", MobEffectCategory.HARMFUL, 5797459);
    public static final MobEffect WEAKNESS = reg("weakness", MobEffectCategory.HARMFUL, 4738376);
    public static final MobEffect POISON = reg("poison", MobEffectCategory.HARMFUL, 8889187);
    public static final MobEffect WITHER = reg("wither", MobEffectCategory.HARMFUL, 7561558);
    public static final MobEffect HEALTH_BOOST = reg("health_boost", MobEffectCategory.BENEFICIAL, 16284963);
    public static final MobEffect ABSORPTION = reg("absorption", MobEffectCategory.BENEFICIAL, 2445989);
    public static final MobEffect SATURATION = reg("saturation", MobEffectCategory.BENEFICIAL, 16262179);
    public static final MobEffect GLOWING = reg("glowing", MobEffectCategory.NEUTRAL, 9740385);
    public static final MobEffect LEVITATION = reg("levitation", MobEffectCategory.HARMFUL, 13565951);
    public static final MobEffect LUCK = reg("luck", MobEffectCategory.BENEFICIAL, 5882118);
    public static final MobEffect UNLUCK = reg("unluck", MobEffectCategory.HARMFUL, 12624973);
    public static final MobEffect SLOW_FALLING = reg("slow_falling", MobEffectCategory.BENEFICIAL, 15978425);
    public static final MobEffect CONDUIT_POWER = reg("conduit_power", MobEffectCategory.BENEFICIAL, 1950417);
    public static final MobEffect DOLPHINS_GRACE = reg("dolphins_grace", MobEffectCategory.BENEFICIAL, 8954814);
    public static final MobEffect BAD_OMEN = reg("bad_omen", MobEffectCategory.NEUTRAL, 745784);
    public static final MobEffect HERO_OF_THE_VILLAGE = reg("hero_of_the_village", MobEffectCategory.BENEFICIAL, 4521796);
    public static final MobEffect DARKNESS = reg("darkness", MobEffectCategory.HARMFUL, 2696993);

    public static final MobEffect f_19596_ = MOVEMENT_SPEED;
    public static final MobEffect f_19597_ = MOVEMENT_SLOWDOWN;
    public static final MobEffect f_19598_ = DIG_SPEED;
    public static final MobEffect f_19599_ = DIG_SLOWDOWN;
    public static final MobEffect f_19600_ = DAMAGE_BOOST;
    public static final MobEffect f_19601_ = HEAL;
    public static final MobEffect f_19602_ = HARM;
    public static final MobEffect f_19603_ = JUMP;
    public static final MobEffect f_19604_ = CONFUSION;
    public static final MobEffect f_19605_ = REGENERATION;
    public static final MobEffect f_19606_ = DAMAGE_RESISTANCE;
    public static final MobEffect f_19607_ = FIRE_RESISTANCE;
    public static final MobEffect f_19608_ = WATER_BREATHING;
    public static final MobEffect f_19609_ = INVISIBILITY;
    public static final MobEffect f_19610_ = BLINDNESS;
    public static final MobEffect f_19611_ = NIGHT_VISION;
    public static final MobEffect f_19612_ = HUNGER;
    public static final MobEffect f_19613_ = WEAKNESS;
    public static final MobEffect f_19614_ = POISON;
    public static final MobEffect f_19615_ = WITHER;
    public static final MobEffect f_19616_ = HEALTH_BOOST;
    public static final MobEffect f_19617_ = ABSORPTION;
    public static final MobEffect f_19618_ = SATURATION;
    public static final MobEffect f_19619_ = GLOWING;
    public static final MobEffect f_19620_ = LEVITATION;
    public static final MobEffect f_19621_ = LUCK;
    public static final MobEffect f_19590_ = UNLUCK;
    public static final MobEffect f_19591_ = SLOW_FALLING;
    public static final MobEffect f_19592_ = CONDUIT_POWER;
    public static final MobEffect f_19593_ = DOLPHINS_GRACE;
    public static final MobEffect f_19594_ = BAD_OMEN;
    public static final MobEffect f_19595_ = HERO_OF_THE_VILLAGE;
    public static final MobEffect f_216964_ = DARKNESS;

    /**
     * Builds a plain MobEffect with no attribute modifiers and no per-tick behaviour, so speed,
     * strength, poison and the rest change nothing on an entity here, unlike the game, where their
     * subclasses apply them.
     */
    private static MobEffect reg(String id, MobEffectCategory category, int color) {
        MobEffect e = new MobEffect(category, color).named(id);
        BY_ID.put("minecraft:" + id, e);
        return e;
    }

    /** The game's effects by id ("minecraft:speed"), for registries and commands. */
    public static Map<String, MobEffect> all() { return java.util.Collections.unmodifiableMap(BY_ID); }
}
