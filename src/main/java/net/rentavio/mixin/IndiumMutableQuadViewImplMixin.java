/*
 * Hooks both copyFrom signatures of the named MutableQuadViewImpl at their start. A source whose
 * class name starts with that renderer's package prefix runs the original copy. Any other source,
 * null included, is copied through QuadCopyHelper.copy without sanitizing, and the original is
 * cancelled by setting the return value to this quad. @Pseudo and require = 0 allow the class or
 * its methods to be absent.
 */
package net.rentavio.mixin;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.rentavio.QuadCopyHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "link.infra.indium.renderer.mesh.MutableQuadViewImpl", remap = false)
public abstract class IndiumMutableQuadViewImplMixin {
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromDirect(QuadView from,
                                                       CallbackInfoReturnable cir) {
        // With a null source this check fails and copy returns at once, so the quad is returned
        // unchanged.
        if (from != null && from.getClass().getName().startsWith("link.infra.indium.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        cir.setReturnValue(this);
    }

    /**
     * Gives the form returning the interface type the same handling as the direct form.
     */
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/api/renderer/v1/mesh/MutableQuadView;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromBridge(QuadView from,
                                                       CallbackInfoReturnable cir) {
        if (from != null && from.getClass().getName().startsWith("link.infra.indium.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        cir.setReturnValue(this);
    }
}
