/*
 * Guards the decode method of an anonymous codec in CreateCodecs under either package. At HEAD it
 * asks the ops whether the input can be read as a map. If it cannot, the hook returns success with
 * an empty HashMap and ops.empty() as the remaining input, and the original decode is skipped. An
 * input that does read as a map goes through unchanged.
 */
package net.rentavio.mixin;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fallback injector for CreateCodecs$1.decode: returns an empty map result
 * when the input cannot be read as a map.
 */
@Pseudo
@Mixin(targets = {"com/simibubi/create/foundation/codec/CreateCodecs$1", "com/zurrtum/create/foundation/codec/CreateCodecs$1"})
public abstract class CreateCodecsMapCodecMixin {

    @Inject(method = "decode(Lcom/mojang/serialization/DynamicOps;Ljava/lang/Object;)Lcom/mojang/serialization/DataResult;", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$decodeFallback(DynamicOps<?> ops, Object input, CallbackInfoReturnable<DataResult> cir) {
        try {
            // The raw cast is needed because ops has a wildcard type, whose getMap would not
            // accept an Object input.
            DataResult<?> mapResult = ((DynamicOps) ops).getMap(input);
            if (mapResult.error().isPresent()) {
                Pair<?, ?> fallbackPair = Pair.of(new HashMap<>(), ops.empty());
                cir.setReturnValue(DataResult.success(fallbackPair));
            }
        } catch (Throwable t) {
            // A failure here is only logged, and the original decode then runs as normal.
            RentaVio.LOGGER.error("[RentaVio] Error in schematic map decoder fallback hook", t);
        }
    }
}
