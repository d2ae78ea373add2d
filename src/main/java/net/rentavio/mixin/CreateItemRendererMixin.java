package net.rentavio.mixin;

import net.rentavio.CreateItemRenderCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the render of Create's wand and worldshaper items, so their glowing parts go to vanilla item
 * layers (see PartialItemModelRendererMixin) while it runs.
 */
@Pseudo
@Mixin(
        targets = {
                "com.simibubi.create.content.equipment.symmetryWand.client.SymmetryWandItemRenderer",
                "com.simibubi.create.content.equipment.zapper.terrainzapper.WorldshaperItemRenderer"
        },
        remap = false
)
public abstract class CreateItemRendererMixin {

    // require = 0 keeps loading when a target lacks a matching render method; @Pseudo allows
    // either target class to be absent.
    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void rentavio$pushSafeItemRender(CallbackInfo ci) {
        CreateItemRenderCompat.pushSafeItemRender();
    }

    @Inject(method = "render", at = @At("RETURN"), remap = false, require = 0)
    private void rentavio$popSafeItemRender(CallbackInfo ci) {
        // Pairs with the HEAD push, so the glowing-part redirect stays scoped to one render call.
        CreateItemRenderCompat.popSafeItemRender();
    }
}
