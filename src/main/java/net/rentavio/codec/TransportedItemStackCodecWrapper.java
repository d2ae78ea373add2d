/*
 * Before delegating, fills defaults into a class_2487 input in place: Locked and LockedExternally
 * false, insertedFrom down and insertedAt 0. It also turns an int InDirection into a direction
 * name. No entry is overwritten except InDirection, and that only when it holds an int. Other
 * inputs go straight to the wrapped codec, and encoding is passed through.
 */
package net.rentavio.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.class_2487;

public class TransportedItemStackCodecWrapper implements Codec<Object> {
    private final Codec<Object> original;

    public TransportedItemStackCodecWrapper(Codec<?> original) {
        this.original = (Codec<Object>) original;
    }

    @Override
    public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input) {
        // Fill in fields missing from older data before delegating
        try {
            if (input instanceof class_2487 compound) {
                if (!compound.method_10545("Locked")) compound.method_10556("Locked", false);
                if (!compound.method_10545("LockedExternally")) compound.method_10556("LockedExternally", false);
                if (!compound.method_10545("insertedFrom")) compound.method_10582("insertedFrom", "down");
                if (!compound.method_10545("insertedAt")) compound.method_10569("insertedAt", 0);

                // Convert a numeric direction ordinal to its name
                // Only an int is an ordinal; a name, as the current format saves it, is kept.
                if (compound.method_10550("InDirection").isPresent()) {
                    // The orElse(0) default cannot apply, since presence was just checked; for
                    // example, 3 maps to south.
                    int dirOrdinal = compound.method_10550("InDirection").orElse(0);
                    String dirString = switch (dirOrdinal) {
                        case 0 -> "down";
                        case 1 -> "up";
                        case 2 -> "north";
                        case 3 -> "south";
                        case 4 -> "west";
                        case 5 -> "east";
                        // Ordinals outside 0 to 5 become down instead of failing.
                        default -> "down";
                    };
                    // The int entry is replaced by a string under the same key, so a second decode
                    // of this tag leaves it alone.
                    compound.method_10582("InDirection", dirString);
                }
            }
        } catch (Throwable e) {
        }

        // Reached even if patching threw, so the wrapped codec sees whatever entries were already
        // filled in.
        return original.decode(ops, input);
    }

    @Override
    public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix) {
        return original.encode(input, ops, prefix);
    }
}
