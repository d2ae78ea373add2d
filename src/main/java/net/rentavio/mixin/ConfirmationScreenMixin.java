/*
 * When vulkanmod is loaded, cancels prepareFrame and endFrame of the targeted confirmation screen
 * at their heads, so neither original body runs; otherwise both run unchanged. Only the
 * prepareFrame hook logs, through RentaVio's helper.
 */
package net.rentavio.mixin;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.createmod.catnip.gui.ConfirmationScreen")
public abstract class ConfirmationScreenMixin {

    @Inject(method = "prepareFrame", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$renderConfirmationDirectly(CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }

        RentaVio.logConfirmationDirectRenderOnce();
        ci.cancel();
    }

    @Inject(method = "endFrame", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$skipConfirmationFramebufferBlit(CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }
        ci.cancel();
    }

}
