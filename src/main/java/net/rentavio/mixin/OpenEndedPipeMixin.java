/*
 * Wraps whatever codec the targeted codec(pos) method returns in an OpenEndedPipeCodecWrapper, for
 * either of the two package paths.
 */
package net.rentavio.mixin;

import com.mojang.serialization.Codec;

import net.minecraft.class_2338;
import net.rentavio.codec.OpenEndedPipeCodecWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {
        "com/simibubi/create/content/fluids/OpenEndedPipe",
        "com/zurrtum/create/content/fluids/OpenEndedPipe"
})
public abstract class OpenEndedPipeMixin {

    // At RETURN the original codec is already built, so the wrapper receives it and replaces it as
    // the result. Each call produces a new wrapper.
    @Inject(method = "codec", at = @At("RETURN"), cancellable = true, remap = false)
    private static void rentavio$wrapOpenEndedPipeCodec(class_2338 pos, CallbackInfoReturnable<Codec<?>> cir) {
        cir.setReturnValue(new OpenEndedPipeCodecWrapper(cir.getReturnValue()));
    }
}
