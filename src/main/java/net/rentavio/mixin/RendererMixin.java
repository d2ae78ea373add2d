/*
 * Guards the targeted getCurrentImage against an out-of-range value in the shadowed imageIndex.
 */
package net.rentavio.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/vulkanmod/vulkan/Renderer", remap = false)
public abstract class RendererMixin {

    @Shadow private static int imageIndex;

    /**
     * Indices outside 0 to 2 return 0 without running the original method. For example, 3 gives 0,
     * while 1 falls through to the original.
     */
    @Inject(method = "getCurrentImage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void rentavio$sanitizeCurrentImage(CallbackInfoReturnable<Integer> cir) {
        if (imageIndex < 0 || imageIndex >= 3) {
            cir.setReturnValue(0);
        }
    }
}
