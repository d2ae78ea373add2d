/*
 * Decodes a class_1799 with the wrapped codec. When that fails or throws, a map whose id is
 * missing, empty or contains minecraft:air becomes class_1799.field_8037. Any other input is
 * decoded once more by the wrapped codec, so its error or exception reaches the caller. Encoding
 * is passed through.
 */
package net.rentavio.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.class_1799;

public class ItemStackCodecWrapper implements Codec<class_1799> {
    private final Codec<class_1799> original;

    public ItemStackCodecWrapper(Codec<class_1799> original) {
        this.original = original;
    }

    @Override
    public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
        // Exceptions here are swallowed so the fallback below still runs.
        try {
            DataResult<Pair<class_1799, T>> result = original.decode(ops, input);
            if (result.error().isEmpty()) {
                return result;
            }
        } catch (Throwable e) {
        }

        // Entries with an air or missing id decode to the empty stack
        try {
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            if (mapResult.isSuccess()) {
                MapLike<T> map = mapResult.result().orElse(null);
                if (map != null) {
                    // A missing or non-string id reads as the empty string and is treated like
                    // air.
                    String id = ops.getStringValue(map.get("id")).result().orElse("");
                    // contains rather than equals, so any id with minecraft:air inside it also
                    // matches.
                    if (id.contains("minecraft:air") || id.isEmpty()) {
                        return DataResult.success(Pair.of(class_1799.field_8037, ops.empty()));
                    }
                }
            }
        } catch (Throwable e) {
        }

        // This repeats the failing decode so its error is returned; an exception thrown here is
        // not caught.
        return original.decode(ops, input);
    }

    @Override
    public <T> DataResult<T> encode(class_1799 input, DynamicOps<T> ops, T prefix) {
        return original.encode(input, ops, prefix);
    }
}
