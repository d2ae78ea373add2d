/*
 * When Create's PartialItemModelRenderer is asked to draw a glowing or solid glowing model and
 * CreateItemRenderCompat.shouldUseVanillaItemLayers() is true, both injections call the renderer's
 * own render(model, layer, light) with a layer from class_4722 and then cancel Create's method.
 * When the flag is false they return at once and Create's methods run unchanged. @Pseudo and
 * require = 0 let the mixin load without error if the target class or either method is absent.
 */
package net.rentavio.mixin;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_4722;
import net.rentavio.CreateItemRenderCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "com.simibubi.create.foundation.item.render.PartialItemModelRenderer",
        remap = false
)
public abstract class PartialItemModelRendererMixin {

    /**
     * Bound to the target's own render method, which both injections reuse so only the layer
     * argument changes.
     */
    @Shadow(remap = false)
    public abstract void render(class_1087 model, class_1921 layer, int light);

    /**
     * Routes Create's {@code renderGlowing(...)} onto a vanilla item layer instead of
     * Create's own glowing layer when vanilla item layers are requested.
     */
    @Inject(
            method = "renderGlowing",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$renderGlowingOnVanillaLayer(class_1087 model, int light, CallbackInfo ci) {
        if (!CreateItemRenderCompat.shouldUseVanillaItemLayers()) {
            return;
        }

        render(model, class_4722.method_29382(), light);
        ci.cancel();
    }

    /**
     * Same rerouting for Create's solid glowing layer.
     */
    @Inject(
            method = "renderSolidGlowing",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$renderSolidGlowingOnVanillaLayer(class_1087 model, int light, CallbackInfo ci) {
        if (!CreateItemRenderCompat.shouldUseVanillaItemLayers()) {
            return;
        }

        render(model, class_4722.method_24073(), light);
        ci.cancel();
    }
}
