/*
 * Hooks both copyFrom signatures of the named mesh MutableQuadViewImpl at their start. Sources
 * from that class's own mesh package keep the original copy. Every other source, null included, is
 * copied through QuadCopyHelper.copy without sanitizing, and the original is cancelled by
 * returning this quad. @Pseudo and require = 0 let the mixin load when the class or its methods
 * are absent.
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
@Mixin(targets = "net.vulkanmod.render.chunk.build.frapi.mesh.MutableQuadViewImpl", remap = false)
public abstract class VulkanModMutableQuadViewImplMixin {
    @Inject(
            method = "copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/vulkanmod/render/chunk/build/frapi/mesh/MutableQuadViewImpl;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void rentavio$safeCopyFromDirect(QuadView from,
                                                       CallbackInfoReturnable cir) {
        // Because the prefix is the target's own mesh package, copies between quads of this
        // implementation keep their original copy path.
        if (from != null && from.getClass().getName().startsWith("net.vulkanmod.render.chunk.build.frapi.mesh.")) {
            return;
        }

        // The cast through Object is needed because the mixin class itself is not a
        // MutableQuadView.
        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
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
        if (from != null && from.getClass().getName().startsWith("net.vulkanmod.render.chunk.build.frapi.mesh.")) {
            return;
        }

        MutableQuadView target = (MutableQuadView) (Object) this;
        QuadCopyHelper.copy(from, target);
        cir.setReturnValue(this);
    }
}
