/*
 * Cancels the custom render target's framebuffer init on entry whenever
 * RentaVio.isVulkanModLoaded() returns true, and leaves it untouched otherwise.
 */
package net.rentavio.mixin;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips framebuffer initialization of Catnip's custom render target when
 * VulkanMod is loaded.
 */
@Pseudo
@Mixin(targets = {"net/createmod/catnip/gui/UIRenderHelper$CustomRenderTarget", "com/zurrtum/create/client/catnip/gui/UIRenderHelper$CustomRenderTarget"})
public class CustomRenderTargetMixin {

    // The same check is injected under both the method_1231 name and the initFbo name. require = 0
    // lets whichever name is absent match nothing without failing the mixin.
    @Inject(method = "method_1231(II)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$bypassInitFboIntermediary(int width, int height, CallbackInfo ci) {
        if (RentaVio.isVulkanModLoaded()) {
            ci.cancel();
        }
    }

    @Inject(method = "initFbo(II)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$bypassInitFboNamed(int width, int height, CallbackInfo ci) {
        if (RentaVio.isVulkanModLoaded()) {
            ci.cancel();
        }
    }
}
