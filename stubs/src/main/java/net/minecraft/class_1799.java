// Stand-in for Minecraft's ItemStack (class_1799): an item and a count; its codecs read a compound with a registered
// item id and a count.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    /** CODEC and OPTIONAL_CODEC, set in the static initializer. */
    public static final Codec<class_1799> field_24671;
    public static final Codec<class_1799> field_49266;

    static {
        field_24671 = new StackCodec();
        // OPTIONAL_CODEC is the same codec as CODEC here, so it also rejects air and unknown ids,
        // whereas the game decodes those as the empty stack.
        field_49266 = new StackCodec();
    }

    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    private static final class StackCodec implements Codec<class_1799> {
        @Override
        public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> decodeMap(ops, map)).map(stack -> Pair.of(stack, ops.empty()));
        }

        private static <T> DataResult<class_1799> decodeMap(DynamicOps<T> ops, MapLike<T> map) {
            T idValue = map.get("id");
            if (idValue == null) {
                return DataResult.error(() -> "No key id in MapLike");
            }
            return ops.getStringValue(idValue).flatMap(id -> {
                class_2960 itemId = class_2960.method_60654(id);
                if (!class_7923.field_41178.method_10250(itemId) || itemId.equals(class_2960.method_60654("minecraft:air"))) {
                    return DataResult.error(() -> "Item must not be minecraft:air or unknown: " + id);
                }
                T countValue = map.get("count");
                // Any number is kept as the count, whereas the game's codec only accepts counts
                // from 1 to 99.
                int count = countValue == null ? 1 : ops.getNumberValue(countValue).map(Number::intValue).result().orElse(1);
                return DataResult.success(new class_1799(class_7923.field_41178.method_10223(itemId), count));
            });
        }

        @Override
        public <T> DataResult<T> encode(class_1799 stack, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(class_7923.field_41178.method_10221(stack.item).toString()));
            map.put(ops.createString("count"), ops.createInt(stack.count));
            return DataResult.success(ops.createMap(map));
        }
    }
}
