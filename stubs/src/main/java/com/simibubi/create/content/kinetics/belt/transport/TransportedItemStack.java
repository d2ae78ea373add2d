// Stand-in for Create's TransportedItemStack: an item stack on a belt; its CODEC reads the current saved format only.
package com.simibubi.create.content.kinetics.belt.transport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.class_1799;
import net.minecraft.class_2350;

public class TransportedItemStack {
    /** Reads {Item, Locked, LockedExternally, insertedFrom, insertedAt, InDirection}, directions by name. */
    public static final Codec<TransportedItemStack> CODEC;

    static {
        CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<TransportedItemStack, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    try {
                        TransportedItemStack stack = new TransportedItemStack(class_1799.field_24671.parse(ops, map.get("Item")).getOrThrow(),
                            field(map, "Locked", ops::getBooleanValue), field(map, "LockedExternally", ops::getBooleanValue),
                            field(map, "insertedFrom", v -> ops.getStringValue(v).flatMap(TransportedItemStack::direction)),
                            field(map, "insertedAt", ops::getNumberValue).intValue(),
                            field(map, "InDirection", v -> ops.getStringValue(v).flatMap(TransportedItemStack::direction)));
                        return DataResult.success(Pair.of(stack, ops.empty()));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Not a transported item: " + e.getMessage());
                    }
                });
            }

            @Override
            public <T> DataResult<T> encode(TransportedItemStack input, DynamicOps<T> ops, T prefix) {
                return class_1799.field_24671.encodeStart(ops, input.stack).map(item -> {
                    Map<T, T> map = new LinkedHashMap<>();
                    map.put(ops.createString("Item"), item);
                    map.put(ops.createString("Locked"), ops.createBoolean(input.locked));
                    map.put(ops.createString("LockedExternally"), ops.createBoolean(input.lockedExternally));
                    map.put(ops.createString("insertedFrom"), ops.createString(input.insertedFrom.method_10151()));
                    map.put(ops.createString("insertedAt"), ops.createInt(input.insertedAt));
                    map.put(ops.createString("InDirection"), ops.createString(input.inDirection.method_10151()));
                    return ops.createMap(map);
                });
            }
        };
    }

    public final class_1799 stack;
    public final boolean locked;
    public final boolean lockedExternally;
    public final class_2350 insertedFrom;
    public final int insertedAt;
    public final class_2350 inDirection;

    public TransportedItemStack(class_1799 stack, boolean locked, boolean lockedExternally, class_2350 insertedFrom, int insertedAt,
        class_2350 inDirection) {
        this.stack = stack;
        this.locked = locked;
        this.lockedExternally = lockedExternally;
        this.insertedFrom = insertedFrom;
        this.insertedAt = insertedAt;
        this.inDirection = inDirection;
    }

    private static <T, R> R field(MapLike<T> map, String key, Function<T, DataResult<R>> read) {
        T value = map.get(key);
        if (value == null) {
            throw new IllegalStateException("No key " + key + " in " + map);
        }
        return read.apply(value).getOrThrow();
    }

    private static DataResult<class_2350> direction(String name) {
        class_2350 direction = class_2350.method_10168(name);
        return direction != null ? DataResult.success(direction) : DataResult.error(() -> "Unknown direction: " + name);
    }
}
