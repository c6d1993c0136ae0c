// Stand-in for the host's DamageTypes: keys of the game's damage types, registered with their tags.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

public class DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> WITHER = key("wither");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    /**
     * The game's key has the path player_attack with message id player; here the path itself is
     * player, so a lookup of minecraft:player_attack does not reach this entry.
     */
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    public static final ResourceKey<DamageType> f_268631_ = IN_FIRE;
    public static final ResourceKey<DamageType> f_268450_ = LIGHTNING_BOLT;
    public static final ResourceKey<DamageType> f_268468_ = ON_FIRE;
    public static final ResourceKey<DamageType> f_268546_ = LAVA;
    public static final ResourceKey<DamageType> f_268722_ = IN_WALL;
    public static final ResourceKey<DamageType> f_268671_ = FALL;
    public static final ResourceKey<DamageType> f_268724_ = FELL_OUT_OF_WORLD;
    public static final ResourceKey<DamageType> f_268433_ = GENERIC;
    public static final ResourceKey<DamageType> f_268515_ = MAGIC;
    public static final ResourceKey<DamageType> f_268464_ = MOB_ATTACK;
    public static final ResourceKey<DamageType> f_268566_ = PLAYER_ATTACK;
    public static final ResourceKey<DamageType> f_268530_ = INDIRECT_MAGIC;
    public static final ResourceKey<DamageType> f_286979_ = GENERIC_KILL;

    private static List<ResourceKey<DamageType>> all;

    private static ResourceKey<DamageType> key(String id) {
        ResourceKey<DamageType> k = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(id));
        if (all == null) all = new ArrayList<>();
        all.add(k);
        return k;
    }

    private static boolean bootstrapped;

    /** Puts the game's damage types and their tags into the damage type registry (once). */
    public static synchronized MappedRegistry<DamageType> bootstrap() {
        MappedRegistry<DamageType> reg = BuiltInRegistries.registryFor(Registries.DAMAGE_TYPE);
        if (!bootstrapped) {
            bootstrapped = true;
            for (ResourceKey<DamageType> k : all) {
                if (!reg.containsKey(k)) {
                    String id = k.location().getPath();
                    // In the game in_wall, fall and generic have 0.0 exhaustion as well; this stub
                    // gives them 0.1.
                    float exhaustion = k == FELL_OUT_OF_WORLD || k == GENERIC_KILL || k == STARVE || k == MAGIC
                            || k == INDIRECT_MAGIC || k == WITHER || k == ON_FIRE || k == DROWN ? 0.0F : 0.1F;
                    reg.register(k, new DamageType(msgId(id), exhaustion));
                }
            }
            loadDataDriven(reg);
            reg.bindTag(DamageTypeTags.BYPASSES_INVULNERABILITY,
                    List.of(reg.get(FELL_OUT_OF_WORLD), reg.get(GENERIC_KILL)));
            // The game's is_fire tag also lists hot floor and fireball types; here it holds only
            // these three.
            reg.bindTag(DamageTypeTags.IS_FIRE, List.of(reg.get(IN_FIRE), reg.get(ON_FIRE), reg.get(LAVA)));
        }
        return reg;
    }

    /** Damage types of data packs on the class path: data/<ns>/damage_type/<name>.json. */
    private static void loadDataDriven(MappedRegistry<DamageType> reg) {
        try {
            var files = net.minecraft.server.packs.resources.ResourceManager.classPath("data")
                    .listResources("damage_type", id -> id.getPath().endsWith(".json"));
            for (var e : files.entrySet()) {
                String path = e.getKey().getPath();
                String name = path.substring("damage_type/".length(), path.length() - ".json".length());
                ResourceKey<DamageType> k = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(e.getKey().getNamespace(), name));
                if (reg.containsKey(k)) continue;
                try (var reader = e.getValue().openAsReader()) {
                    com.google.gson.JsonObject o = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                    // Only message_id and exhaustion are read, with missing ones falling back to
                    // the file name and 0.0; the game requires them and also reads scaling and
                    // effects, which are dropped here.
                    String msg = o.has("message_id") ? o.get("message_id").getAsString() : name;
                    float ex = o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.0F;
                    reg.register(k, new DamageType(msg, ex));
                }
            }
        } catch (Exception ex) {
            System.err.println("[stand-in] damage types from data packs not loaded: " + ex);
        }
    }

    private static String msgId(String path) {
        return switch (path) {
            case "in_fire" -> "inFire";
            case "lightning_bolt" -> "lightningBolt";
            case "on_fire" -> "onFire";
            case "in_wall" -> "inWall";
            case "out_of_world" -> "outOfWorld";
            case "mob_attack" -> "mob";
            case "indirect_magic" -> "indirectMagic";
            case "generic_kill" -> "genericKill";
            default -> path;
        };
    }
}
