// Stand-in for the host's Attributes: the game's attribute constants (both name forms, one object).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    private static final Map<String, Attribute> BY_ID = new LinkedHashMap<>();

    public static final Attribute MAX_HEALTH = new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0).setSyncable(true);
    public static final Attribute FOLLOW_RANGE = new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute KNOCKBACK_RESISTANCE = new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    /**
     * The defaults 0.7 here and 0.4 for flying speed on the next line are exact doubles in this
     * stub. The game instead uses the floats 0.7F and 0.4F widened to double, so the values differ
     * in the last digits.
     */
    public static final Attribute MOVEMENT_SPEED = new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0).setSyncable(true);
    public static final Attribute FLYING_SPEED = new RangedAttribute("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0).setSyncable(true);
    public static final Attribute ATTACK_DAMAGE = new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute ATTACK_KNOCKBACK = new RangedAttribute("attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute ATTACK_SPEED = new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0).setSyncable(true);
    public static final Attribute ARMOR = new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0).setSyncable(true);
    public static final Attribute ARMOR_TOUGHNESS = new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0).setSyncable(true);
    public static final Attribute LUCK = new RangedAttribute("attribute.name.generic.luck", 0.0, -1024.0, 1024.0).setSyncable(true);
    public static final Attribute SPAWN_REINFORCEMENTS_CHANCE = new RangedAttribute("attribute.name.zombie.spawn_reinforcements", 0.0, 0.0, 1.0);
    public static final Attribute JUMP_STRENGTH = new RangedAttribute("attribute.name.horse.jump_strength", 0.7, 0.0, 2.0).setSyncable(true);

    static {
        for (Attribute a : new Attribute[] {MAX_HEALTH, FOLLOW_RANGE, KNOCKBACK_RESISTANCE, MOVEMENT_SPEED, FLYING_SPEED,
                ATTACK_DAMAGE, ATTACK_KNOCKBACK, ATTACK_SPEED, ARMOR, ARMOR_TOUGHNESS, LUCK, SPAWN_REINFORCEMENTS_CHANCE,
                JUMP_STRENGTH}) {
            String id = "minecraft:" + a.getDescriptionId().substring("attribute.name.".length());
            BY_ID.put(id, a);
            Registry.register(BuiltInRegistries.ATTRIBUTE, id, a);
        }
    }

    public static final Attribute f_22276_ = MAX_HEALTH;
    public static final Attribute f_22277_ = FOLLOW_RANGE;
    public static final Attribute f_22278_ = KNOCKBACK_RESISTANCE;
    public static final Attribute f_22279_ = MOVEMENT_SPEED;
    public static final Attribute f_22280_ = FLYING_SPEED;
    public static final Attribute f_22281_ = ATTACK_DAMAGE;
    public static final Attribute f_22282_ = ATTACK_KNOCKBACK;
    public static final Attribute f_22283_ = ATTACK_SPEED;
    public static final Attribute f_22284_ = ARMOR;
    public static final Attribute f_22285_ = ARMOR_TOUGHNESS;
    public static final Attribute f_22286_ = LUCK;
    public static final Attribute f_22287_ = SPAWN_REINFORCEMENTS_CHANCE;
    public static final Attribute f_22288_ = JUMP_STRENGTH;

    /** The game's attributes by id ("minecraft:generic.max_health"); each is also in BuiltInRegistries.ATTRIBUTE. */
    public static Map<String, Attribute> vanillaAttributes() { return Collections.unmodifiableMap(BY_ID); }

    /** Any registered attribute (the game's or a mod's) by id. */
    public static Attribute byId(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : BuiltInRegistries.ATTRIBUTE.get(key);
    }

    public static String idOf(Attribute attribute) {
        ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        return key == null ? null : key.toString();
    }
}
