// Stand-in for the host's DynamicOps: reads and builds one serialized form (JSON here).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number n);

    T createString(String s);

    T createBoolean(boolean b);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map value, keyed by their string keys, in order. */
    DataResult<Map<String, T>> getMap(T input);

    /** The same value in another form. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
