// Stand-in for DataFixerUpper's DynamicOps: reads and writes values of one format (NBT here, through Minecraft's NbtOps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number number);

    T createString(String string);

    T createList(Stream<T> elements);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            Object[] elements = stream.toArray();
            int[] values = new int[elements.length];
            for (int i = 0; i < elements.length; i++) {
                @SuppressWarnings("unchecked")
                DataResult<Number> number = getNumberValue((T) elements[i]);
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not ints: " + input);
                }
                values[i] = number.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(values));
        });
    }
}
