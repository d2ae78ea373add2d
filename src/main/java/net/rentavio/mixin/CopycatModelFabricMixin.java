/*
 * Redirects every copyFrom call made inside the target model class, whether it goes through
 * Indigo's concrete type or the renderer interface. The copy then runs through QuadCopyHelper.copy
 * and the result is sanitized. @Pseudo and require = 0 let the mixin apply when the target class
 * is absent or has no matching call.
 */
package net.rentavio.mixin;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl;
import net.rentavio.QuadCopyHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.model.fabric.CopycatModelFabric", remap = false)
public abstract class CopycatModelFabricMixin {
    /**
     * Replaces Indigo's concrete copyFrom calls inside the target's methods. It copies through the
     * accessors and then sanitizes the quad. The handler takes and returns Indigo's own type, as
     * a redirect of that call must.
     */
    @Redirect(
            method = "*",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/fabricmc/fabric/impl/client/indigo/renderer/mesh/MutableQuadViewImpl;copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/impl/client/indigo/renderer/mesh/MutableQuadViewImpl;"
            ),
            remap = false,
            require = 0
    )
    private static MutableQuadViewImpl rentavio$redirectDirectCopy(MutableQuadViewImpl target, QuadView from) {
        // The copy must come before sanitizing, because sanitizeQuad reads the copied positions,
        // cull face and colour index.
        QuadCopyHelper.copy(from, target);
        QuadCopyHelper.sanitizeQuad(target);
        return target;
    }

    /**
     * Handles calls made through the interface type in the same way as the redirect above.
     * Returning target means any chained use of the call's result keeps working on the same quad.
     */
    @Redirect(
            method = "*",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/fabricmc/fabric/api/renderer/v1/mesh/MutableQuadView;copyFrom(Lnet/fabricmc/fabric/api/renderer/v1/mesh/QuadView;)Lnet/fabricmc/fabric/api/renderer/v1/mesh/MutableQuadView;"
            ),
            remap = false,
            require = 0
    )
    private static MutableQuadView rentavio$redirectInterfaceCopy(MutableQuadView target, QuadView from) {
        QuadCopyHelper.copy(from, target);
        QuadCopyHelper.sanitizeQuad(target);
        return target;
    }
}
