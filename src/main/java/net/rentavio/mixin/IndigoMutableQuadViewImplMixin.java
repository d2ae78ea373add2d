/*
 * Takes over Indigo's MutableQuadViewImpl.copyFrom for sources from outside Indigo's mesh package,
 * copying through QuadCopyHelper.copy only, with no sanitizing. Sources inside that package, found
 * by class name prefix, run the original copy unchanged. Both the concrete-return and the
 * interface-return signatures are hooked, and setting the return value cancels the original.
 */
package net.rentavio.mixin;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl;
import net.rentavio.QuadCopyHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets the class directly rather than by name, with priority 500, which is below Mixin's
 * default of 1000.
 */
@Mixin(value = MutableQuadViewImpl.class, priority = 500)
public abstract class IndigoMutableQuadViewImplMixin {
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/impl/client/indigo/renderer/mesh/MutableQuadViewImpl;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void rentavio$safeCopyFromDirect(QuadView from,
                                                       CallbackInfoReturnable<MutableQuadViewImpl> cir) {
        if (from != null && from.getClass().getName().startsWith("net.fabricmc.fabric.impl.client.indigo.renderer.mesh.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        // The this-reference is cast through Object because the mixin class does not extend
        // MutableQuadViewImpl.
        cir.setReturnValue((MutableQuadViewImpl) (Object) this);
    }

    /**
     * This interface-return form carries require = 0, so a missing match is not an error; the
     * direct form above has no such setting.
     */
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/api/renderer/v1/mesh/MutableQuadView;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromBridge(QuadView from,
                                                       CallbackInfoReturnable<MutableQuadView> cir) {
        if (from != null && from.getClass().getName().startsWith("net.fabricmc.fabric.impl.client.indigo.renderer.mesh.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        cir.setReturnValue(target);
    }
}
