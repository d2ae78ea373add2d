// Stand-in for Create's VertexConsumerMixin: a mixin of Create's own config that drops the colour a BufferBuilder is
// given, so whether it applied can be seen on the vertices.
package com.simibubi.create.foundation.mixin.client;

import net.minecraft.class_287;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_287.class)
public abstract class VertexConsumerMixin {
    @Inject(method = "method_1336", at = @At("HEAD"), cancellable = true)
    private void create$dropColor(int red, int green, int blue, int alpha, CallbackInfoReturnable<class_4588> cir) {
        cir.setReturnValue((class_4588) this);
    }
}
