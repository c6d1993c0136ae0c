// Stand-in for the host's RegistryObject: a handle to a registry entry filled when registration fires.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private T value;

    @SuppressWarnings({"unchecked", "rawtypes"})
    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.key = (ResourceKey<T>) ResourceKey.create((ResourceKey) registryKey, name);
    }

    /** Looks up an entry registered by someone else; empty until that entry exists. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        RegistryObject<U> ro = new RegistryObject<>(name, registry.getRegistryKey());
        // The lookup happens only once; Forge also refreshes its handle as registries fill, so
        // here an entry registered later stays unseen unless updateReference runs again.
        ro.updateReference(registry);
        return ro;
    }

    @SuppressWarnings("unchecked")
    void updateReference(IForgeRegistry<?> registry) {
        value = registry.containsKey(name) ? (T) registry.getValue(name) : null;
    }

    void bind(T v) { value = v; }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() { return name; }

    public ResourceKey<T> getKey() { return key; }

    public boolean isPresent() { return value != null; }

    public void ifPresent(Consumer<? super T> consumer) { if (isPresent()) consumer.accept(value); }

    public Stream<T> stream() { return isPresent() ? Stream.of(value) : Stream.empty(); }

    public RegistryObject<T> filter(Predicate<? super T> predicate) {
        if (!isPresent() || predicate.test(value)) return this;
        // The empty result keeps this name and key, so it equals this object; Forge's filter
        // returns one shared empty handle.
        RegistryObject<T> empty = new RegistryObject<>(name, ResourceKey.createRegistryKey(key.registry()));
        return empty;
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return isPresent() ? Optional.ofNullable(mapper.apply(value)) : Optional.empty();
    }

    public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
        return isPresent() ? Objects.requireNonNull(mapper.apply(value)) : Optional.empty();
    }

    public T orElse(T other) { return isPresent() ? value : other; }

    public T orElseGet(Supplier<? extends T> other) { return isPresent() ? value : other.get(); }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (isPresent()) return value;
        throw exceptionSupplier.get();
    }

    public T orElseThrow() {
        if (isPresent()) return value;
        throw new NoSuchElementException("Registry Object not present: " + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<Holder<T>> getHolder() {
        if (!isPresent()) return Optional.empty();
        Registry<T> registry = (Registry<T>) BuiltInRegistries.registryFor((ResourceKey) ResourceKey.createRegistryKey(key.registry()));
        // A value missing from the registry still gets a direct holder here; Forge gives no such
        // fallback.
        return Optional.of(registry.getHolder(key).map(h -> (Holder<T>) h).orElse(Holder.direct(value)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> r && r.key.equals(key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "RegistryObject[" + name + (isPresent() ? "" : ", not present") + "]"; }
}
