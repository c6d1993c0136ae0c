// Stand-in for the host's Holder: a reference to a registry value (bound by key) or a direct value.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean isBound();
    boolean is(ResourceLocation id);
    boolean is(ResourceKey<T> key);
    boolean is(Predicate<ResourceKey<T>> p);
    boolean is(TagKey<T> tag);
    Stream<TagKey<T>> tags();
    Optional<ResourceKey<T>> unwrapKey();
    Kind kind();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }
    static <T> Holder<T> m_205709_(T value) { return direct(value); }

    default T m_203334_() { return value(); }
    default boolean m_203565_(ResourceKey<T> key) { return is(key); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(Predicate<ResourceKey<T>> p) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Kind kind() { return Kind.DIRECT; }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) { this.owner = owner; this.key = key; this.value = value; }
        public ResourceKey<T> key() { return key; }
        void bindValue(T v) { value = v; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }
        @Override public boolean isBound() { return value != null; }
        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }
        @Override public boolean is(ResourceKey<T> k) { return key == k; }
        @Override public boolean is(Predicate<ResourceKey<T>> p) { return p.test(key); }
        /**
         * Answers from the owner's tag sets, not from tags stored on the holder as in Minecraft;
         * an unbound holder, or one with no owner, is in no tag.
         */
        @Override public boolean is(TagKey<T> tag) { return owner != null && value != null && owner.isInTag(tag, value); }
        @Override public Stream<TagKey<T>> tags() { return owner == null ? Stream.empty() : owner.getTagNames().filter(this::is); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Kind kind() { return Kind.REFERENCE; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
