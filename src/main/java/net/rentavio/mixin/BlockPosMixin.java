/*
 * Replaces field_25064 with a BlockPosCodecWrapper around the original codec once the static
 * initializer of class_2338 has run, so any code that reads the field later gets the wrapper.
 */
package net.rentavio.mixin;

import com.mojang.serialization.Codec;

import net.minecraft.class_2338;
import net.rentavio.codec.BlockPosCodecWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps BlockPos.CODEC after class initialization.
 */
@Mixin(class_2338.class)
public abstract class BlockPosMixin {

    @Final
    @Mutable
    @Shadow
    public static Codec<class_2338> field_25064;

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void rentavio$injectBlockPosCodecWrapper(CallbackInfo ci) {
        // This runs at TAIL, so the field already holds the original codec to wrap. @Mutable is
        // what allows this final field to be reassigned.
        field_25064 = new BlockPosCodecWrapper(field_25064);
    }
}
