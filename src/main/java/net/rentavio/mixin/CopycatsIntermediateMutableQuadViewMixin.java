/*
 * Intercepts both copyFrom signatures of the target quad class at their start: the one returning
 * the class itself and the one returning the interface. A source whose class name starts with the
 * tested prefix falls through to the original copy. Any other source is copied through
 * QuadCopyHelper and sanitized, and setting the return value cancels the original body.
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
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.model.fabric.IntermediateMutableQuadView", remap = false)
public abstract class CopycatsIntermediateMutableQuadViewMixin {
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lcom/copycatsplus/copycats/foundation/copycat/model/fabric/IntermediateMutableQuadView;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromDirect(QuadView from,
                                                       CallbackInfoReturnable cir) {
        // A null source fails this check, so copy does nothing and sanitizeQuad still runs on the
        // quad's current data before it is returned.
        if (from != null && from.getClass().getName().startsWith("com.copycatsplus.copycats.")) {
            return;
        }

        // The mixin class does not implement MutableQuadView, so this is cast through Object; at
        // runtime it is the target instance.
        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        QuadCopyHelper.sanitizeQuad(target);
        cir.setReturnValue(this);
    }

    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/api/renderer/v1/mesh/MutableQuadView;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromBridge(QuadView from,
                                                       CallbackInfoReturnable cir) {
        if (from != null && from.getClass().getName().startsWith("com.copycatsplus.copycats.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        QuadCopyHelper.sanitizeQuad(target);
        cir.setReturnValue(this);
    }
}
