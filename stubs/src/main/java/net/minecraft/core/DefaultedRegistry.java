// Stand-in for the host's DefaultedRegistry: a registry that answers unknown ids with a default entry (e.g. air).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The game declares DefaultedRegistry as an interface implemented by DefaultedMappedRegistry; this
 * stub is a MappedRegistry subclass instead.
 */
public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = new ResourceLocation(defaultKey);
    }
    public ResourceLocation getDefaultKey() { return defaultKey; }
    @Override public ResourceLocation getKey(T value) { ResourceLocation r = super.getKey(value); return r == null ? defaultKey : r; }
    @Override public T get(ResourceLocation id) { T t = super.get(id); return t == null ? super.get(defaultKey) : t; }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(super.get(id)); }
    @Override public int getId(T value) { int i = super.getId(value); return i == -1 ? super.getId(super.get(defaultKey)) : i; }
    @Override public T byId(int id) { T t = super.byId(id); return t == null ? super.get(defaultKey) : t; }
}
