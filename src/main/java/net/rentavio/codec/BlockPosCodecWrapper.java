/*
 * Wraps a class_2338 codec so decoding also accepts two other stored shapes: a single number, read
 * as a packed long through class_2338.method_10092, or a map with numeric X, Y and Z entries. The
 * wrapped codec is tried first, and its result is returned unchanged on success. Encoding only
 * delegates, so positions are always written in the wrapped codec's shape.
 */
package net.rentavio.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.class_2338;

public class BlockPosCodecWrapper implements Codec<class_2338> {
    private final Codec<class_2338> original;

    public BlockPosCodecWrapper(Codec<class_2338> original) {
        this.original = original;
    }

    @Override
    public <T> DataResult<Pair<class_2338, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<Pair<class_2338, T>> result = original.decode(ops, input);

        // An empty error() means the wrapped decode succeeded.
        if (result.error().isEmpty()) {
            return result;
        }

        try {
            // Fallback: position stored as a packed long
            DataResult<Number> numberResult = ops.getNumberValue(input);
            if (numberResult.isSuccess()) {
                Number num = numberResult.result().orElse(null);
                if (num != null) {
                    class_2338 pos = class_2338.method_10092(num.longValue());
                    // ops.empty() as the remainder marks the whole input as consumed.
                    return DataResult.success(Pair.of(pos, ops.empty()));
                }
            }

            // Fallback: position stored as a map with X, Y and Z entries
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            // Whenever a fallback does not apply, the wrapped codec's own error is returned rather
            // than a new one.
            if (!mapResult.isSuccess()) return result;

            MapLike<T> map = mapResult.result().orElse(null);
            if (map == null) return result;

            Number x = ops.getNumberValue(map.get("X")).result().orElse(null);
            Number y = ops.getNumberValue(map.get("Y")).result().orElse(null);
            Number z = ops.getNumberValue(map.get("Z")).result().orElse(null);

            if (x == null || y == null || z == null) return result;

            // intValue truncates, so an X of 3.7 becomes 3.
            class_2338 pos = new class_2338(x.intValue(), y.intValue(), z.intValue());
            return DataResult.success(Pair.of(pos, ops.empty()));
        } catch (Throwable e) {
            // An exception in either fallback also yields the original error.
            return result;
        }
    }

    @Override
    public <T> DataResult<T> encode(class_2338 input, DynamicOps<T> ops, T prefix) {
        return original.encode(input, ops, prefix);
    }
}
