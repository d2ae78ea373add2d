/*
 * Replaces CreateCodecs.ITEM_STACK_HANDLER with an ItemStackHandlerCodecWrapper around the
 * original codec once the class's static initializer has finished. @Pseudo together with the two
 * targets lets this apply to whichever package is present.
 */
package net.rentavio.mixin;

import com.mojang.serialization.Codec;

import net.rentavio.codec.ItemStackHandlerCodecWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps Create's ITEM_STACK_HANDLER codec after class initialization.
 */
@Pseudo
@Mixin(targets = {"com/simibubi/create/foundation/codec/CreateCodecs", "com/zurrtum/create/foundation/codec/CreateCodecs"})
public abstract class CreateCodecsMixin {

    @Final
    @Mutable
    @Shadow(remap = false)
    public static Codec<?> ITEM_STACK_HANDLER;

    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void rentavio$wrapItemStackHandlerCodec(CallbackInfo ci) {
        // This runs at TAIL, so the field already holds the original codec. @Mutable allows the
        // final field to be reassigned, and remap = false keeps the plain names.
        ITEM_STACK_HANDLER = new ItemStackHandlerCodecWrapper(ITEM_STACK_HANDLER);
    }
}
