// Stand-in for the host's BuiltInRegistries: the id <-> object registries that game and mod entries register into.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static final Map<ResourceLocation, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();

    private static <T, R extends MappedRegistry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        ALL.put(key.location(), registry);
        return registry;
    }
    /** The registry for that key; registries nobody declared (data-driven ones such as damage types) are made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registryFor(ResourceKey<? extends Registry<? extends T>> key) {
        // In the game, data-driven registries such as damage types come only from a world's
        // registry access; here every key resolves, so a missing registry is never reported.
        return (MappedRegistry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>((ResourceKey) key));
    }
    public static Iterable<MappedRegistry<?>> all() { return ALL.values(); }

    public static final DefaultedRegistry<Block> BLOCK = add(Registries.BLOCK, new DefaultedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM, new DefaultedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, new DefaultedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final DefaultedRegistry<Fluid> FLUID = add(Registries.FLUID, new DefaultedRegistry<>("empty", Registries.FLUID));
    public static final MappedRegistry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE, new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE, new MappedRegistry<>(Registries.RECIPE_TYPE));

    public static final DefaultedRegistry<Block> f_256975_ = BLOCK;
    public static final MappedRegistry<SoundEvent> f_256894_ = SOUND_EVENT;
}
