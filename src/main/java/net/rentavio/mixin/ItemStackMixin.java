/*
 * Wraps field_24671 and field_49266, each in its own ItemStackCodecWrapper, once the static
 * initializer of class_1799 has run. Any later read of either field gets the wrapper around that
 * field's original codec.
 */
package net.rentavio.mixin;

import com.mojang.serialization.Codec;

import net.minecraft.class_1799;
import net.rentavio.codec.ItemStackCodecWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the ItemStack codecs after class initialization.
 */
@Mixin(class_1799.class)
public abstract class ItemStackMixin {

    @Final
    @Mutable
    @Shadow
    public static Codec<class_1799> field_24671;

    @Final
    @Mutable
    @Shadow
    public static Codec<class_1799> field_49266;

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void rentavio$injectItemStackCodecWrappers(CallbackInfo ci) {
        // Wrap both item stack codecs
        field_24671 = new ItemStackCodecWrapper(field_24671);
        // Each field gets a separate wrapper around its own codec. @Mutable is what permits
        // assigning these final fields.
        field_49266 = new ItemStackCodecWrapper(field_49266);
    }
}
