// Stand-in for the host's ForgeRegistry: Forge's view over one of the game's registries (shared maps).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final MappedRegistry<V> registry;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ForgeRegistry(ResourceKey<? extends Registry<V>> key) {
        this.key = (ResourceKey<Registry<V>>) key;
        this.registry = (MappedRegistry<V>) BuiltInRegistries.registryFor((ResourceKey) key);
    }

    /** The game registry holding the entries. */
    public MappedRegistry<V> vanilla() { return registry; }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override public ResourceLocation getRegistryName() { return key.location(); }

    /**
     * A name without a namespace gets "minecraft" here; Forge instead puts the active mod's id in
     * front of it.
     */
    @Override public void register(String id, V value) { register(new ResourceLocation(id), value); }

    @Override
    public void register(ResourceLocation id, V value) {
        if (registry.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        registry.register(ResourceKey.create(key, id), value);
    }

    @Override public boolean containsKey(ResourceLocation id) { return registry.containsKey(id); }

    @Override public boolean containsValue(V value) { return registry.getResourceKey(value).isPresent(); }

    @Override public boolean isEmpty() { return registry.size() == 0; }

    @Override public V getValue(ResourceLocation id) { return registry.get(id); }

    @Override public ResourceLocation getKey(V value) { return registry.getKey(value); }

    @Override
    public ResourceLocation getDefaultKey() {
        return registry instanceof DefaultedRegistry<V> d ? d.getDefaultKey() : null;
    }

    @Override public Optional<ResourceKey<V>> getResourceKey(V value) { return registry.getResourceKey(value); }

    @Override public Set<ResourceLocation> getKeys() { return registry.keySet(); }

    @Override
    public Collection<V> getValues() {
        // The values are copied into a new mutable list, not the read-only live view Forge
        // returns.
        Collection<V> out = new ArrayList<>();
        for (V v : registry) out.add(v);
        return out;
    }

    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() { return registry.entrySet(); }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation id) {
        return registry.getHolder(ResourceKey.create(key, id)).map(h -> h);
    }

    @Override
    public Optional<Holder<V>> getHolder(V value) {
        return registry.getResourceKey(value).flatMap(this::getHolder);
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceKey<V> k) { return registry.getHolder(k).map(h -> h); }

    @Override public Iterator<V> iterator() { return registry.iterator(); }

    @Override public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
