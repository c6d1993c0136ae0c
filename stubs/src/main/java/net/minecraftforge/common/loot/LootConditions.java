// Stand-in for the host's loot condition deserializer: reads the JSON conditions of loot modifiers.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class LootConditions {
    private LootConditions() {}

    /** Conditions read here: forge:loot_table_id, minecraft:any_of (alternative), all_of, inverted, random_chance. */
    public static final Codec<LootItemCondition[]> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<LootItemCondition[]> parse(DynamicOps<T> ops, T input) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
            if (!json.isJsonArray()) return DataResult.error(() -> "Expected an array of loot conditions, found " + json);
            List<LootItemCondition> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                try {
                    out.add(read(e));
                } catch (RuntimeException ex) {
                    return DataResult.error(ex::getMessage);
                }
            }
            return DataResult.success(out.toArray(new LootItemCondition[0]));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootItemCondition[] value) {
            // Encoding always fails in this stub, while Forge's loot condition codec can also
            // write conditions back to JSON.
            return DataResult.error(() -> "Loot conditions are not written back");
        }
    };

    private record AnyOf(LootItemCondition[] terms) implements LootItemCondition {
        @Override public boolean test(LootContext c) {
            for (LootItemCondition t : terms) if (t.test(c)) return true;
            return false;
        }
    }

    private record AllOf(LootItemCondition[] terms) implements LootItemCondition {
        @Override public boolean test(LootContext c) {
            for (LootItemCondition t : terms) if (!t.test(c)) return false;
            return true;
        }
    }

    private record Inverted(LootItemCondition term) implements LootItemCondition {
        @Override public boolean test(LootContext c) { return !term.test(c); }
    }

    private record RandomChance(float chance) implements LootItemCondition {
        @Override public boolean test(LootContext c) { return c.m_230907_().m_188501_() < chance; }
    }

    public static LootItemCondition read(JsonElement element) {
        if (!element.isJsonObject()) throw new IllegalArgumentException("Expected a loot condition object, found " + element);
        JsonObject o = element.getAsJsonObject();
        if (!o.has("condition")) throw new IllegalArgumentException("Missing condition, expected to find a string");
        String type = new ResourceLocation(o.get("condition").getAsString()).toString();
        // Only these five condition types are read in this stub, and any other type throws; Forge
        // decodes any registered loot condition.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "forge:loot_table_id":
                return new LootTableIdCondition(new ResourceLocation(o.get("loot_table_id").getAsString()));
            case "minecraft:any_of":
            case "minecraft:alternative":
                return new AnyOf(terms(o));
            case "minecraft:all_of":
                return new AllOf(terms(o));
            case "minecraft:inverted":
                return new Inverted(read(o.get("term")));
            case "minecraft:random_chance":
                return new RandomChance(o.get("chance").getAsFloat());
            default:
                throw new IllegalArgumentException("Unknown loot condition type " + type);
        }
    }

    private static LootItemCondition[] terms(JsonObject o) {
        List<LootItemCondition> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("terms")) out.add(read(e));
        return out.toArray(new LootItemCondition[0]);
    }
}
