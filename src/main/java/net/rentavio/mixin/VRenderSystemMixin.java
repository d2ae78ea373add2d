/*
 * Applies the same clear-mask handling to VulkanMod's VRenderSystem.clear(int). At the method
 * head, one handler narrows the mask to the color and depth bits, and another cancels the call
 * when the mask is zero or its only recognised bit is stencil. Each of the two messages is logged
 * at most once per run through its own static flag. @Pseudo lets the mixin name a target class
 * that is not on the compile classpath.
 */
package net.rentavio.mixin;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.vulkanmod.vulkan.VRenderSystem")
public class VRenderSystemMixin {
    private static final int GL_DEPTH_BUFFER_BIT = 0x00000100;
    private static final int GL_STENCIL_BUFFER_BIT = 0x00000400;
    private static final int GL_COLOR_BUFFER_BIT = 0x00004000;
    /**
     * Equals 0x4100; any other clear bit is removed, so for example 0x4500 becomes 0x4100.
     */
    private static final int SUPPORTED_CLEAR_MASK = GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT;

    private static boolean loggedMaskedClearBits = false;
    private static boolean loggedDroppedStencilOnlyClear = false;

    @ModifyVariable(
            method = "clear",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static int rentavio$sanitizeClearMask(int clearMask) {
        int sanitized = clearMask & SUPPORTED_CLEAR_MASK;
        if (sanitized != clearMask && !loggedMaskedClearBits) {
            RentaVio.LOGGER.info(
                    "[RentaVio] Sanitizing VRenderSystem.clear mask: {} -> {}",
                    clearMask,
                    sanitized
            );
            loggedMaskedClearBits = true;
        }
        return sanitized;
    }

    @Inject(
            method = "clear",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void rentavio$cancelStencilOnlyClear(int clearMask, CallbackInfo ci) {
        // Zero means there is nothing to clear, so the call is dropped.
        if (clearMask == 0) {
            ci.cancel();
            return;
        }

        boolean hasSupported = (clearMask & SUPPORTED_CLEAR_MASK) != 0;
        boolean hasStencil = (clearMask & GL_STENCIL_BUFFER_BIT) != 0;

        // A mask with stencil plus color or depth is not cancelled here; only its stencil bit is
        // removed, by the other handler.
        if (!hasSupported && hasStencil) {
            if (!loggedDroppedStencilOnlyClear) {
                RentaVio.LOGGER.info(
                        "[RentaVio] Dropping unsupported stencil-only clear mask ({})",
                        clearMask
                );
                loggedDroppedStencilOnlyClear = true;
            }
            ci.cancel();
        }
    }
}
