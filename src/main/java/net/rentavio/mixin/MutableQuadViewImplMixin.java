package net.rentavio.mixin;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Safety net for {@code net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl}.
 *
 * <p>This mixin intercepts {@code copyFrom} and {@code material} when the source is not
 * an Indigo type and performs a "data-only" copy through the public {@link MutableQuadView}
 * API instead.
 */
@Pseudo
@Mixin(targets = "net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl", remap = false)
public abstract class MutableQuadViewImplMixin {

    /**
     * Ensures the fallback copy is logged once rather than for every quad.
     */
    @Unique
    private static boolean rentavio$loggedSafeQuadCopy = false;

    /**
     * require = 0 lets the game start if Indigo or this method is absent.
     */
    @Inject(method = "copyFrom", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$safeCopyFrom(QuadView quad, CallbackInfoReturnable<Object> cir) {
        // A null source is a no-op that returns this, so the target quad keeps its current data.
        if (quad == null) {
            cir.setReturnValue(this);
            return;
        }

        // If the source is already an Indigo type, let the original implementation run.
        if (quad.getClass().getName().startsWith("net.fabricmc.fabric.impl.client.indigo")) {
            return;
        }

        // Non-Indigo source: copy using only the public MutableQuadView interface methods.
        MutableQuadView self = (MutableQuadView) (Object) this;

        // Always copies exactly four vertices; a normal is copied only where the source has one.
        for (int i = 0; i < 4; i++) {
            self.pos(i, quad.x(i), quad.y(i), quad.z(i));
            self.color(i, quad.color(i));
            self.uv(i, quad.u(i), quad.v(i));
            self.lightmap(i, quad.lightmap(i));
            if (quad.hasNormal(i)) {
                self.normal(i, quad.normalX(i), quad.normalY(i), quad.normalZ(i));
            }
        }

        // Face, color index and tag are copied as they are, without any checks.
        self.cullFace(quad.cullFace());
        self.nominalFace(quad.nominalFace());
        self.colorIndex(quad.colorIndex());
        self.tag(quad.tag());

        // Copy the material only if it's an Indigo material.
        RenderMaterial mat = quad.material();
        // A non-Indigo material is skipped, so the target keeps whatever material it had before.
        if (mat != null && mat.getClass().getName().startsWith("net.fabricmc.fabric.impl.client.indigo")) {
            try {
                self.material(mat);
            } catch (Throwable ignored) {
                // If setting the material fails, the quad keeps its current material.
            }
        }

        if (!rentavio$loggedSafeQuadCopy) {
            rentavio$loggedSafeQuadCopy = true;
            RentaVio.LOGGER.info(
                    "[RentaVio] Intercepted non-Indigo QuadView in MutableQuadViewImpl.copyFrom "
                            + "(e.g. Create: Copycats+) and applied safe FRAPI copy for VulkanMod."
            );
        }

        // Returning this cancels the original copy, which expects an Indigo source.
        cir.setReturnValue(this);
    }

    @Inject(method = "material", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$safeMaterial(RenderMaterial material, CallbackInfoReturnable<Object> cir) {
        // Null passes through to the original, which then handles it itself.
        if (material == null) {
            return; // Let original handle null
        }

        // Ignore non-Indigo materials; Indigo materials fall through to the original implementation.
        if (!material.getClass().getName().startsWith("net.fabricmc.fabric.impl.client.indigo")) {
            cir.setReturnValue(this);
        }
    }
}
