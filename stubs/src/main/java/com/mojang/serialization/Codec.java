// Stand-in for the host's Codec: decodes and encodes values through DynamicOps (JSON here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        // This stub always pairs the value with ops.empty() as the rest of the input.
        // DataFixerUpper codecs can return another remainder; a codec made from a MapCodec, for
        // example, returns the whole input.
        return parse(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>();
                    for (T t : list) {
                        DataResult<A> r = element.parse(ops, t);
                        // This stub stops at the first failing element and keeps no partial
                        // result. DataFixerUpper's list codec decodes every element and returns an
                        // error that still carries, as a partial result, the elements that did
                        // decode.
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.result().orElse(null));
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to,
                                      Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return ((DataResult<A>) from.apply(value)).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    /** A codec whose inputs carry a type id under typeKey that picks the codec for the rest. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T typeValue = map.get(typeKey);
                    if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                    return typeCodec.parse(ops, typeValue).flatMap(t -> {
                        Codec<E> c = (Codec<E>) codec.apply(t);
                        if (c == null) return DataResult.error(() -> "No codec for type " + t);
                        if (c instanceof MapCodec.MapCodecCodec<E> mc) {
                            Map<String, T> rest = new LinkedHashMap<>(map);
                            // This stub removes the type key before the map codec decodes the
                            // rest. DataFixerUpper instead gives the map codec the whole input
                            // map, with the type key still in it.
                            rest.remove(typeKey);
                            return mc.mapCodec().decode(ops, rest);
                        }
                        T value = map.get("value");
                        if (value == null) return DataResult.error(() -> "Input does not have a \"value\" entry: " + input);
                        return c.parse(ops, value);
                    });
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
                A t = type.apply(value);
                Codec<E> c = (Codec<E>) codec.apply(t);
                DataResult<T> typeValue = typeCodec.encodeStart(ops, t);
                if (typeValue.isError()) return typeValue;
                Map<String, T> out = new LinkedHashMap<>();
                out.put(typeKey, typeValue.result().orElse(ops.empty()));
                if (c instanceof MapCodec.MapCodecCodec<E> mc) {
                    DataResult<E> r = mc.mapCodec().encode(value, ops, out);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                } else {
                    DataResult<T> r = c.encodeStart(ops, value);
                    if (r.isError()) return r;
                    out.put("value", r.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = valueCodec.parse(ops, e.getValue());
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.result().orElse(null), v.result().orElse(null));
                    }
                    return DataResult.success(out);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return k;
                    if (v.isError()) return v;
                    DataResult<String> ks = ops.getStringValue(k.result().orElse(ops.empty()));
                    if (ks.isError()) return DataResult.error(() -> ks.error().get().message());
                    out.put(ks.result().get(), v.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        // This stub returns a plain codec, so dispatch treats it as a non-map codec and needs a
        // "value" entry. In DataFixerUpper, Codec.unit is built from MapCodec.unit, so dispatch
        // decodes it from the surrounding map.
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.success(value); }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A v) { return DataResult.success(ops.createMap(Map.of())); }
        };
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = checkRange(min, max);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = checkRange(min, max);
        return DOUBLE.flatXmap(check, check);
    }

    Codec<Boolean> BOOL = Primitive.of(new Primitive.Reader<>() {
        @Override public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    }, new Primitive.Writer<>() {
        @Override public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }
    });
    Codec<Integer> INT = Primitive.number(Number::intValue);
    Codec<Long> LONG = Primitive.number(Number::longValue);
    Codec<Float> FLOAT = Primitive.number(Number::floatValue);
    Codec<Double> DOUBLE = Primitive.number(Number::doubleValue);
    Codec<Byte> BYTE = Primitive.number(Number::byteValue);
    Codec<Short> SHORT = Primitive.number(Number::shortValue);
    Codec<String> STRING = Primitive.of(new Primitive.Reader<>() {
        @Override public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    }, new Primitive.Writer<>() {
        @Override public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }
    });

    /** The primitive codecs. */
    final class Primitive {
        private Primitive() {}

        interface Reader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }

        interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }

        static <A> Codec<A> of(Reader<A> reader, Writer<A> writer) {
            return new Codec<>() {
                @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return reader.read(ops, input); }

                @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return DataResult.success(writer.write(ops, value)); }
            };
        }

        static <A extends Number> Codec<A> number(Function<Number, A> convert) {
            return new Codec<>() {
                @Override
                public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                    return ops.getNumberValue(input).map(convert);
                }

                @Override
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                    return DataResult.success(ops.createNumeric(value));
                }
            };
        }
    }
}
