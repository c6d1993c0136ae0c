// Stand-in for the host's TagKey: an interned (registry, tag id) pair; membership lives in the registry (Registry.bindTag/isInTag).
package net.minecraft.tags;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        TagKey<T> k = new TagKey<>(registry, location);
        return (TagKey<T>) VALUES.computeIfAbsent(k, x -> x);
    }
    public boolean isFor(ResourceKey<? extends Registry<?>> reg) { return registry == reg; }
    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> reg) { return isFor(reg) ? Optional.of((TagKey<E>) this) : Optional.empty(); }

    /** Stand-in helpers: is the value in this tag, and put values in it (kept by the registry of this key). */
    public boolean contains(T value) { return BuiltInRegistries.<T>registryFor(registry).isInTag(this, value); }
    @SafeVarargs
    public final TagKey<T> bind(T... values) { BuiltInRegistries.<T>registryFor(registry).bindTag(this, java.util.Arrays.asList(values)); return this; }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
