// Stand-in for the host's Products: the grouped fields of a record codec, applied to a constructor.
package com.mojang.datafixers;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.codecs.RecordCodecBuilder;

@SuppressWarnings({"unchecked", "rawtypes"})
public interface Products {
    private static <F, R> App<F, R> build(List<RecordCodecBuilder<?, ?>> fields, Function<Object[], R> ctor) {
        return (App<F, R>) (App) RecordCodecBuilder.combine((List) fields, ctor);
    }

    record P1<F, T1>(RecordCodecBuilder<?, T1> t1) {
        /**
         * This stub ignores the instance argument in every apply here and joins the fields
         * directly through RecordCodecBuilder.combine. In DataFixerUpper, apply gives the function
         * and the fields to the given applicative instance, which builds the result.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> f) {
            return build(List.of(t1), a -> f.apply((T1) a[0]));
        }
    }

    record P2<F, T1, T2>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, BiFunction<T1, T2, R> f) {
            return build(List.of(t1, t2), a -> f.apply((T1) a[0], (T2) a[1]));
        }
    }

    record P3<F, T1, T2, T3>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function3<T1, T2, T3, R> f) {
            return build(List.of(t1, t2, t3), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    record P4<F, T1, T2, T3, T4>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3,
                                 RecordCodecBuilder<?, T4> t4) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function4<T1, T2, T3, T4, R> f) {
            return build(List.of(t1, t2, t3, t4), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    record P5<F, T1, T2, T3, T4, T5>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3,
                                     RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function5<T1, T2, T3, T4, T5, R> f) {
            return build(List.of(t1, t2, t3, t4, t5),
                    a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    record P6<F, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3,
                                         RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5, RecordCodecBuilder<?, T6> t6) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function6<T1, T2, T3, T4, T5, T6, R> f) {
            return build(List.of(t1, t2, t3, t4, t5, t6),
                    a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }
}
