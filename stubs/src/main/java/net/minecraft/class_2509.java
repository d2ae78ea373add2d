// Stand-in for Minecraft's NbtOps (class_2509): the DynamicOps over NBT tags that the game decodes saved data with.
package net.minecraft;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

/**
 * Converts between tags and codec data; each reader checks the tag's class and gives an error
 * result on a mismatch, and a compound's map view looks keys up as strings, giving null for a
 * non-string key.
 */
public class class_2509 implements DynamicOps<class_2520> {
    /** NbtOps.INSTANCE. */
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    @Override
    public class_2520 empty() {
        return class_2491.field_21033;
    }

    @Override
    public class_2520 createNumeric(Number number) {
        return new class_2514(number);
    }

    @Override
    public class_2520 createString(String string) {
        return new class_2519(string);
    }

    @Override
    public class_2520 createList(Stream<class_2520> elements) {
        class_2499 list = new class_2499();
        elements.forEach(list::add);
        return list;
    }

    @Override
    public class_2520 createMap(Map<class_2520, class_2520> map) {
        class_2487 compound = new class_2487();
        map.forEach((key, value) -> {
            if (!(key instanceof class_2519 name)) {
                throw new IllegalArgumentException("Key is not a string: " + key);
            }
            compound.method_10566(name.value(), value);
        });
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 number ? DataResult.success(number.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 string ? DataResult.success(string.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        return input instanceof class_2499 list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<MapLike<class_2520>> getMap(class_2520 input) {
        if (!(input instanceof class_2487 compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public class_2520 get(class_2520 key) {
                return key instanceof class_2519 name ? compound.method_10580(name.value()) : null;
            }

            @Override
            public class_2520 get(String key) {
                return compound.method_10580(key);
            }

            @Override
            public Stream<Pair<class_2520, class_2520>> entries() {
                return compound.method_10541().stream().map(key -> Pair.of(createString(key), compound.method_10580(key)));
            }
        });
    }
}
