// Stand-in for the host's MapCodec: decodes a value from the entries of a map (a JSON object).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    /**
     * Unlike the DataFixerUpper MapCodec, which decodes from a MapLike and encodes through a
     * RecordBuilder, this stub reads and writes a plain Map with string keys.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes the value's entries into out. */
    public abstract <T> DataResult<A> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    public Codec<A> codec() { return new MapCodecCodec<>(this); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<S> encode(S value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(value), ops, out).map(a -> value);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value); }

            @Override public <T> DataResult<A> encode(A v, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(v); }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in MapLike" + input);
                return codec.parse(ops, v).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<A> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = codec.encodeStart(ops, value);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                out.put(name, r.result().orElse(ops.empty()));
                return DataResult.success(value);
            }

            @Override
            public String toString() { return "Field[" + name + "]"; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.success(Optional.empty());
                DataResult<A> r = codec.parse(ops, v);
                // as in the game, a present but unreadable optional field counts as absent
                return DataResult.success(r.result());
            }

            @Override
            public <T> DataResult<Optional<A>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(value);
                DataResult<T> r = codec.encodeStart(ops, value.get());
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                out.put(name, r.result().orElse(ops.empty()));
                return DataResult.success(value);
            }
        };
    }

    /** A MapCodec used as a Codec: its input must be a map. */
    public record MapCodecCodec<A>(MapCodec<A> mapCodec) implements Codec<A> {
        @Override
        public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> mapCodec.decode(ops, m));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
            Map<String, T> out = new LinkedHashMap<>();
            DataResult<A> r = mapCodec.encode(value, ops, out);
            if (r.isError()) return DataResult.error(() -> r.error().get().message());
            return DataResult.success(ops.createMap(out));
        }
    }
}
