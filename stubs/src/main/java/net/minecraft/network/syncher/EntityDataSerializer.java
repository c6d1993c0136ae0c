// Stand-in for the host's EntityDataSerializer: how one type of synched entity value is sent and copied.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void write(FriendlyByteBuf buf, T value);
    T read(FriendlyByteBuf buf);
    /**
     * Copy defaults to returning the value itself here; in the game it has no body, and only
     * simple's value-type serializers return the value unchanged.
     */
    default T copy(T value) { return value; }
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple(BiConsumer<FriendlyByteBuf, T> w, Function<FriendlyByteBuf, T> r) { return copying(w, r, UnaryOperator.identity()); }
    static <T> EntityDataSerializer<T> copying(BiConsumer<FriendlyByteBuf, T> w, Function<FriendlyByteBuf, T> r, UnaryOperator<T> copy) {
        return new EntityDataSerializer<>() {
            @Override public void write(FriendlyByteBuf buf, T v) { w.accept(buf, v); }
            @Override public T read(FriendlyByteBuf buf) { return r.apply(buf); }
            @Override public T copy(T v) { return copy.apply(v); }
        };
    }
    static <T> EntityDataSerializer<Optional<T>> optional(BiConsumer<FriendlyByteBuf, T> w, Function<FriendlyByteBuf, T> r) {
        return simple((buf, o) -> buf.writeOptional(o, w::accept), buf -> buf.readOptional(r));
    }
    static <T extends Enum<T>> EntityDataSerializer<T> simpleEnum(Class<T> c) { return simple(FriendlyByteBuf::writeEnum, buf -> buf.readEnum(c)); }
}
