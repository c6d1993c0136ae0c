// Stand-in for the host's RegistryAccess: finds a registry by its key (all backed by BuiltInRegistries here).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The one registry access of the stand-in game: levels and servers hand this out. */
    RegistryAccess HOST = new RegistryAccess() {};

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of(BuiltInRegistries.registryFor(key));
    }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
    default <E> HolderLookup.RegistryLookup<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registryOrThrow(key).asLookup();
    }
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return registryOrThrow(key); }
}
