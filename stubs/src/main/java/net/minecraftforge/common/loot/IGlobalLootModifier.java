// Stand-in for the host's IGlobalLootModifier: changes generated loot; decoded from JSON through its registered codec.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

public interface IGlobalLootModifier {
    /** Reads the "conditions" array of a modifier file. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootConditions.CODEC;

    /** Picks the serializer named by "type" from the registry and decodes the rest with it. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = Codec.STRING.<ResourceLocation>xmap(ResourceLocation::new, ResourceLocation::toString)
            .dispatch("type", m -> ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getKey(m.codec()),
                    id -> ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(id));

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
