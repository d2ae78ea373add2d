/*
 * Before delegating, rewrites a class_2487 input in place so it has Direction, Fluid and Pulling
 * entries, then decodes it with the wrapped codec; other input types go straight through. Because
 * the compound is mutated, the caller's tag keeps the added entries after decoding. Encoding is
 * passed through unchanged.
 */
package net.rentavio.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.class_2487;

public class OpenEndedPipeCodecWrapper implements Codec<Object> {
    private final Codec<Object> original;

    public OpenEndedPipeCodecWrapper(Codec<?> original) {
        this.original = (Codec<Object>) original;
    }

    @Override
    public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input) {
        // Fill in fields missing from older data before delegating
        try {
            if (input instanceof class_2487 compound) {
                // Direction is copied from Location's Face only when Direction is absent, so an
                // existing Direction is never replaced.
                if (!compound.method_10545("Direction") && compound.method_10545("Location")) {
                    class_2487 loc = compound.method_10562("Location").orElse(null);
                    if (loc != null && loc.method_10545("Face")) {
                        // toLowerCase turns a Face of NORTH into north; a Face entry that reads as
                        // nothing gives down.
                        compound.method_10582("Direction", loc.method_10558("Face").orElse("down").toLowerCase());
                    }
                }

                // This covers both a missing Location and a Location without Face, so Direction is
                // set from here on.
                if (!compound.method_10545("Direction")) compound.method_10582("Direction", "down");

                if (!compound.method_10545("Fluid")) {
                    class_2487 fluidStack = new class_2487();
                    // The older FluidName and Amount entries are read but left in the compound.
                    String fluidName = compound.method_10558("FluidName").orElse("minecraft:empty");
                    int amount = compound.method_10550("Amount").orElse(0);

                    // An empty fluid or a non-positive amount becomes water with amount 0, for
                    // example minecraft:lava with Amount 0 gives id minecraft:water and amount 0.
                    if (fluidName.contains("minecraft:empty") || amount <= 0) {
                        fluidName = "minecraft:water";
                        amount = 0;
                    }

                    fluidStack.method_10582("id", fluidName);
                    fluidStack.method_10569("amount", amount);
                    compound.method_10566("Fluid", fluidStack);
                }

                if (!compound.method_10545("Pulling")) compound.method_10556("Pulling", false);
            }
        } catch (Throwable e) {
        }

        // Runs whether or not patching finished, so a partly patched tag is still decoded.
        return original.decode(ops, input);
    }

    @Override
    public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix) {
        return original.encode(input, ops, prefix);
    }
}
