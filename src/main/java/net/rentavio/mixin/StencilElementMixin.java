/*
 * When RentaVio reports that vulkanmod is loaded and a Catnip stencil UI screen is open, this
 * mixin replaces StencilElement.render with a shorter sequence that never calls renderElement. In
 * every other case render runs unchanged. Because the target is an interface, the injected code is
 * a default method that calls the element's own shadowed methods.
 */
package net.rentavio.mixin;

import net.minecraft.class_332;
import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Catnip's stencil-masked element rendering while a Catnip stencil UI screen is open
 * under VulkanMod; only the stencil content itself is drawn.
 */
@Pseudo
@Mixin(targets = "net.createmod.catnip.gui.element.StencilElement")
public interface StencilElementMixin {
    @Shadow
    void transform(class_332 context);

    @Shadow
    void renderStencil(class_332 context);

    @Shadow
    void renderElement(class_332 context);

    @Shadow
    void cleanUp(class_332 context);

    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    default void rentavio$skipStencilForCatnipConfigScreens(class_332 context, CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded() || !RentaVio.isCatnipStencilUiScreenOpen()) {
            return;
        }

        // transform runs before renderStencil and cleanUp, and all three are bracketed between
        // method_22903 and method_22909 on context.method_51448(). RentaVio is then notified once
        // before render is cancelled.
        context.method_51448().method_22903();
        transform(context);
        renderStencil(context);
        cleanUp(context);
        context.method_51448().method_22909();

        RentaVio.logConfigStencilBypassOnce();
        ci.cancel();
    }
}
