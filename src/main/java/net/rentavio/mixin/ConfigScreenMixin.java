/*
 * When vulkanmod is loaded, takes over three steps of the targeted config screen. While field_1687
 * is set, the window background becomes a flat fill across the scaled window size; otherwise the
 * screen's own menu background is drawn. prepareFrame and endFrame are cancelled outright. Without
 * vulkanmod every hook returns at once and the screen behaves as before.
 */
package net.rentavio.mixin;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.createmod.catnip.config.ui.ConfigScreen")
public abstract class ConfigScreenMixin {

    @Shadow
    protected abstract void renderMenuBackground(class_332 context, float delta);

    /**
     * Cancelling at HEAD skips the original background method entirely, so anything it would draw
     * is replaced by the fill or menu background below.
     */
    @Inject(method = "renderWindowBackground", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$skipConfigShadowStencil(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // The fill spans 0,0 to method_4486 by method_4502 of method_22683, in colour 0xB0282C34;
        // with no client or no field_1687, renderMenuBackground is used instead.
        if (client != null && client.field_1687 != null) {
            context.method_25294(0, 0, client.method_22683().method_4486(), client.method_22683().method_4502(), 0xB0282C34);
        } else {
            this.renderMenuBackground(context, delta);
        }
        // Logging happens on every bypass before cancel; any once-only behaviour lives inside
        // RentaVio.
        RentaVio.logConfigShadowBypassOnce();
        ci.cancel();
    }

    @Inject(method = "prepareFrame", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$renderConfigDirectly(CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }

        RentaVio.logConfigDirectRenderOnce();
        ci.cancel();
    }

    @Inject(method = "endFrame", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$skipConfigFramebufferBlit(CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }
        ci.cancel();
    }
}
