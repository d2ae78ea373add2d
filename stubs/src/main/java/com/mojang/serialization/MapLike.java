// Stand-in for DataFixerUpper's MapLike: read access to a map in some DynamicOps format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        // Lacks the toString of DFU's forMap, which prints MapLike[ and the map ].
        return new MapLike<>() {
            @Override
            public T get(T key) {
                return map.get(key);
            }

            @Override
            public T get(String key) {
                return get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue()));
            }
        };
    }
}
