/*
 * Registers the lore loot modifier's codec as uprising:archive_fragment in Forge's global loot
 * modifier serializer registry.
 */
package dev.zenlalor.uprising.content;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LoreLootRegistry {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "uprising");
    /**
     * ARCHIVE holds a supplier rather than a built codec, so the codec resolves only after
     * SERIALIZERS has been registered.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ARCHIVE = SERIALIZERS.register("archive_fragment", () -> LoreLootModifier.CODEC);
}
