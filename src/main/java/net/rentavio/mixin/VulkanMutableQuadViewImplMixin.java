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
 * Guards VulkanMod's FRAPI {@code MutableQuadViewImpl} against foreign implementations:
 * {@code copyFrom(QuadView)} copies a non-VulkanMod quad through the generic Fabric API, and
 * {@code material(RenderMaterial)} ignores non-VulkanMod materials instead of passing them on.
 */
@Pseudo
@Mixin(
        targets = "net.vulkanmod.render.chunk.build.frapi.mesh.MutableQuadViewImpl",
        remap = false
)
public abstract class VulkanMutableQuadViewImplMixin {

    /**
     * Logs the first foreign copy only; not synchronized, so concurrent chunk builds may log it
     * more than once.
     */
    @Unique
    private static boolean rentavio$loggedSafeVulkanQuadCopy = false;

    @Inject(method = "copyFrom", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$safeCopyFrom(QuadView quad, CallbackInfoReturnable<Object> cir) {
        if (quad == null) {
            // A null source copies nothing and returns this, mirroring the builder-style return of
            // copyFrom.
            cir.setReturnValue(this);
            return;
        }

        // VulkanMod's own quad views use the original path.
        if (quad.getClass().getName().startsWith("net.vulkanmod.render.chunk.build.frapi")) {
            return;
        }

        // Foreign QuadView: copy manually using only generic QuadView/MutableQuadView APIs.
        MutableQuadView self = (MutableQuadView) (Object) this;
        // Quads always have four vertices; normals are copied only where the source has one, so
        // other vertices keep whatever this view already held.
        for (int i = 0; i < 4; i++) {
            self.pos(i, quad.x(i), quad.y(i), quad.z(i));
            self.color(i, quad.color(i));
            self.uv(i, quad.u(i), quad.v(i));
            self.lightmap(i, quad.lightmap(i));
            if (quad.hasNormal(i)) {
                self.normal(i, quad.normalX(i), quad.normalY(i), quad.normalZ(i));
            }
        }
        self.cullFace(quad.cullFace());
        self.nominalFace(quad.nominalFace());
        self.colorIndex(quad.colorIndex());
        self.tag(quad.tag());
        // Only assign the material if it is itself a VulkanMod type.
        RenderMaterial mat = quad.material();
        // Foreign materials are skipped entirely, so the copied quad keeps its previous material.
        if (mat != null && mat.getClass().getName().startsWith("net.vulkanmod.render.chunk.build.frapi")) {
            try {
                self.material(mat);
            } catch (Throwable ignored) {
                // Skip material to avoid cast crash
            }
        }

        if (!rentavio$loggedSafeVulkanQuadCopy) {
            rentavio$loggedSafeVulkanQuadCopy = true;
            RentaVio.LOGGER.info(
                    "[RentaVio] Intercepted foreign QuadView in VulkanMod MutableQuadViewImpl.copyFrom (e.g. Create: Copycats+) and applied safe FRAPI copy."
            );
        }

        // Returning this cancels the original copyFrom, so only the manual copy applies to foreign
        // quads.
        cir.setReturnValue(this);
    }

    @Inject(method = "material", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void rentavio$safeMaterial(RenderMaterial material, CallbackInfoReturnable<Object> cir) {
        // A null material falls through to VulkanMod's own handling.
        if (material == null) {
            return;
        }
        // VulkanMod's own material objects use the original path.
        if (material.getClass().getName().startsWith("net.vulkanmod.render.chunk.build.frapi")) {
            return;
        }
        // Any other RenderMaterial is ignored; return "this" without applying it.
        cir.setReturnValue(this);
    }

}
