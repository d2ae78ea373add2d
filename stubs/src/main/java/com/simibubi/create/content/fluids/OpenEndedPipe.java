// Stand-in for Create's OpenEndedPipe: a pipe end at a position; codec(pos) reads the current saved format only.
package com.simibubi.create.content.fluids;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;

public class OpenEndedPipe {
    public final class_2338 pos;
    public final class_2350 direction;
    public final class_2960 fluid;
    public final int amount;
    public final boolean pulling;

    public OpenEndedPipe(class_2338 pos, class_2350 direction, class_2960 fluid, int amount, boolean pulling) {
        this.pos = pos;
        this.direction = direction;
        this.fluid = fluid;
        this.amount = amount;
        this.pulling = pulling;
    }

    /** Reads {Direction (a name), Fluid {id, amount}, Pulling} into a pipe end at pos. */
    public static Codec<OpenEndedPipe> codec(class_2338 pos) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<OpenEndedPipe, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    try {
                        String name = ops.getStringValue(required(map, "Direction")).getOrThrow();
                        class_2350 direction = class_2350.method_10168(name);
                        if (direction == null) {
                            throw new IllegalStateException("Unknown direction: " + name);
                        }
                        MapLike<T> fluid = ops.getMap(required(map, "Fluid")).getOrThrow();
                        return DataResult.success(Pair.of(new OpenEndedPipe(pos, direction,
                            class_2960.method_60654(ops.getStringValue(required(fluid, "id")).getOrThrow()),
                            ops.getNumberValue(required(fluid, "amount")).getOrThrow().intValue(),
                            ops.getBooleanValue(required(map, "Pulling")).getOrThrow()), ops.empty()));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Not an open pipe end: " + e.getMessage());
                    }
                });
            }

            @Override
            public <T> DataResult<T> encode(OpenEndedPipe pipe, DynamicOps<T> ops, T prefix) {
                Map<T, T> fluid = new LinkedHashMap<>();
                fluid.put(ops.createString("id"), ops.createString(pipe.fluid.toString()));
                fluid.put(ops.createString("amount"), ops.createInt(pipe.amount));
                Map<T, T> map = new LinkedHashMap<>();
                map.put(ops.createString("Direction"), ops.createString(pipe.direction.method_10151()));
                map.put(ops.createString("Fluid"), ops.createMap(fluid));
                map.put(ops.createString("Pulling"), ops.createBoolean(pipe.pulling));
                return DataResult.success(ops.createMap(map));
            }
        };
    }

    private static <T> T required(MapLike<T> map, String key) {
        T value = map.get(key);
        if (value == null) {
            throw new IllegalStateException("No key " + key);
        }
        return value;
    }
}
