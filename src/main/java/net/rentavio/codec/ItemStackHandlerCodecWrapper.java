/*
 * Wraps a codec for an item handler object. When its decode fails on map input, it substitutes a
 * handler made by the no-argument constructor of the first class name that loads, com.zurrtum
 * before com.simibubi, and the input's contents are dropped. Non-map input or any reflection
 * failure returns the wrapped codec's error, and encoding is passed through.
 */
package net.rentavio.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

public class ItemStackHandlerCodecWrapper implements Codec<Object> {
    private final Codec<Object> original;

    public ItemStackHandlerCodecWrapper(Codec<?> original) {
        // The unchecked cast lets any codec type be used as Codec<Object>; decoded values pass on
        // without type checks.
        this.original = (Codec<Object>) original;
    }

    @Override
    public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<Pair<Object, T>> result = original.decode(ops, input);

        if (result.error().isEmpty()) {
            return result;
        }

        try {
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            if (!mapResult.isSuccess()) return result;

            // Fall back to an empty handler from whichever Create port is present
            Class<?> clazz;
            try {
                clazz = Class.forName("com.zurrtum.create.infrastructure.items.ItemStackHandler");
            } catch (ClassNotFoundException e) {
                // If this second name is also absent, its ClassNotFoundException falls to the
                // outer catch.
                clazz = Class.forName("com.simibubi.create.infrastructure.items.ItemStackHandler");
            }
            Object handler = clazz.getConstructor().newInstance();

            // ops.empty() as the remainder marks the whole input as consumed.
            return DataResult.success(Pair.of(handler, ops.empty()));
        } catch (Throwable e) {
            return result;
        }
    }

    @Override
    public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix) {
        return original.encode(input, ops, prefix);
    }
}
