// Stand-in for the host's MappedRegistry: the registry implementation (ordered maps, numeric ids, tags).
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Never refuses a write: Minecraft's MappedRegistry rejects registration once frozen, while
     * here a repeated key simply rebinds the existing holder to the new value and keeps its
     * numeric id.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Objects.requireNonNull(value, "value");
        Holder.Reference<T> old = byLocation.get(k.location());
        if (old != null) {
            byValue.remove(old.value());
            Integer id = ids.remove(old.value());
            old.bindValue(value);
            byValue.put(value, old);
            if (id != null) ids.put(value, id);
            return old;
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, k, value);
        byLocation.put(k.location(), ref);
        byValue.put(value, ref);
        ids.put(value, byId.size());
        byId.add(ref);
        return ref;
    }
    public Holder.Reference<T> register(ResourceLocation id, T value) { return register(ResourceKey.create(key, id), value); }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { Integer i = ids.get(value); return i == null ? -1 : i; }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public int size() { return byLocation.size(); }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> r = id == null ? null : byLocation.get(id); return r == null ? null : r.value(); }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        for (Holder.Reference<T> r : byLocation.values()) m.put(r.key(), r.value());
        return m.entrySet();
    }
    @Override public Set<ResourceKey<T>> registryKeySet() {
        Set<ResourceKey<T>> s = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byLocation.values()) s.add(r.key());
        return s;
    }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public boolean containsKey(ResourceKey<T> k) { return k.isFor(key) && containsKey(k.location()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(k.location())); }
    @Override public Optional<Holder.Reference<T>> getHolder(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byLocation.values()).stream(); }
    @Override public Iterator<T> iterator() { return byLocation.values().stream().map(Holder.Reference::value).toList().iterator(); }

    @Override public boolean isInTag(TagKey<T> tag, T value) { Set<T> s = tags.get(tag); return s != null && s.contains(value); }
    /**
     * Adds to whatever values the tag already holds and nothing here clears a tag, while
     * Minecraft's bindTags replaces the whole tag map on each load.
     */
    @Override public void bindTag(TagKey<T> tag, Iterable<? extends T> values) {
        Set<T> s = tags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>()));
        for (T v : values) s.add(v);
    }
    @Override public Stream<T> getTagValues(TagKey<T> tag) { Set<T> s = tags.get(tag); return s == null ? Stream.empty() : new ArrayList<>(s).stream(); }
    @Override public Stream<TagKey<T>> getTagNames() { return new ArrayList<>(tags.keySet()).stream(); }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return self.getHolder(k); }
            @Override public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
        };
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
