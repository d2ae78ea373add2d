/*
 * After static initialisation of either TransportedItemStack variant, the shadowed CODEC is
 * replaced by a TransportedItemStackCodecWrapper around the original, so later readers of the
 * field get the wrapper.
 */
package net.rentavio.mixin;

import com.mojang.serialization.Codec;

import net.rentavio.codec.TransportedItemStackCodecWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "com/simibubi/create/content/kinetics/belt/transport/TransportedItemStack",
        "com/zurrtum/create/content/kinetics/belt/transport/TransportedItemStack"
})
public abstract class TransportedItemStackMixin {

    // Mutable lets the injected static code reassign this final field.
    @Shadow(remap = false)
    @Mutable
    @Final
    public static Codec<?> CODEC;

    // TAIL of the static initializer runs after the original assignment, so the wrapper receives
    // the value the initializer set.
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void rentavio$wrapTransportedCodec(CallbackInfo ci) {
        CODEC = new TransportedItemStackCodecWrapper(CODEC);
    }
}
