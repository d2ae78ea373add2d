// Stand-in for Create's CreateCodecs: its first anonymous class (CreateCodecs$1, a codec of a map) and ITEM_STACK_HANDLER.
package com.simibubi.create.foundation.codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.simibubi.create.infrastructure.items.ItemStackHandler;

import net.minecraft.class_1799;

public final class CreateCodecs {
    /** CreateCodecs$1: names to ints, read from a map. */
    public static final Codec<Map<String, Integer>> NAMED_INTS = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Map<String, Integer>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<String, Integer> values = new LinkedHashMap<>();
                for (Pair<T, T> entry : map.entries().toList()) {
                    DataResult<String> key = ops.getStringValue(entry.getFirst());
                    DataResult<Number> value = ops.getNumberValue(entry.getSecond());
                    if (key.isError() || value.isError()) {
                        return DataResult.error(() -> "Not a name and an int: " + entry);
                    }
                    values.put(key.getOrThrow(), value.getOrThrow().intValue());
                }
                return DataResult.success(Pair.of(values, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<String, Integer> input, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            input.forEach((key, value) -> map.put(ops.createString(key), ops.createInt(value)));
            return DataResult.success(ops.createMap(map));
        }
    };

    /** An ItemStackHandler saved as {Size, Items: [{Slot, id, count}]}. */
    public static final Codec<ItemStackHandler> ITEM_STACK_HANDLER;

    static {
        ITEM_STACK_HANDLER = new Codec<>() {
            @Override
            public <T> DataResult<Pair<ItemStackHandler, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    try {
                        ItemStackHandler handler = new ItemStackHandler(ops.getNumberValue(map.get("Size")).getOrThrow().intValue());
                        for (T item : ops.getStream(map.get("Items")).getOrThrow().toList()) {
                            MapLike<T> slotMap = ops.getMap(item).getOrThrow();
                            int slot = ops.getNumberValue(slotMap.get("Slot")).getOrThrow().intValue();
                            if (slot < 0 || slot >= handler.getSlots()) {
                                return DataResult.error(() -> "Slot " + slot + " not in range [0," + handler.getSlots() + ")");
                            }
                            handler.setStackInSlot(slot, class_1799.field_24671.parse(ops, item).getOrThrow());
                        }
                        return DataResult.success(Pair.of(handler, ops.empty()));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Not an item stack handler: " + e.getMessage());
                    }
                });
            }

            @Override
            public <T> DataResult<T> encode(ItemStackHandler handler, DynamicOps<T> ops, T prefix) {
                List<T> items = new ArrayList<>();
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    class_1799 stack = handler.getStackInSlot(slot);
                    if (stack.method_7960()) {
                        continue;
                    }
                    Map<T, T> item = new LinkedHashMap<>();
                    item.put(ops.createString("Slot"), ops.createInt(slot));
                    DataResult<MapLike<T>> encoded = class_1799.field_24671.encodeStart(ops, stack).flatMap(ops::getMap);
                    if (encoded.isError()) {
                        String reason = "Cannot save slot " + slot + ": " + stack;
                        return DataResult.error(() -> reason);
                    }
                    encoded.getOrThrow().entries().forEach(entry -> item.put(entry.getFirst(), entry.getSecond()));
                    items.add(ops.createMap(item));
                }
                Map<T, T> map = new LinkedHashMap<>();
                map.put(ops.createString("Size"), ops.createInt(handler.getSlots()));
                map.put(ops.createString("Items"), ops.createList(items.stream()));
                return DataResult.success(ops.createMap(map));
            }
        };
    }

    private CreateCodecs() {
    }
}
