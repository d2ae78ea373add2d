/*
 * Filters the bitmask passed to RenderSystem.clear so that only the color and depth bits reach the
 * real clear, and skips calls that would clear nothing or only stencil. Both handlers run at the
 * head of clear: one rewrites the mask argument and the other may cancel the call. Each handler
 * has its own static flag, so each message is logged at most once per run.
 */
package net.rentavio.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderSystem.class)
public class RenderSystemMixin {
    private static final int GL_DEPTH_BUFFER_BIT = 0x00000100;
    private static final int GL_STENCIL_BUFFER_BIT = 0x00000400;
    private static final int GL_COLOR_BUFFER_BIT = 0x00004000;
    /**
     * Equals 0x4100; any other bit, stencil included, is stripped by sanitizeClearMask.
     */
    private static final int SUPPORTED_CLEAR_MASK = GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT;

    private static boolean loggedStencilOnlyClearDrop = false;
    private static boolean loggedMaskedClearBits = false;

    @ModifyVariable(
            method = "clear",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static int sanitizeClearMask(int clearMask) {
        // Example: color|depth|stencil (0x4500) becomes 0x4100, and a stencil-only 0x400 becomes
        // 0.
        int sanitized = clearMask & SUPPORTED_CLEAR_MASK;
        if (sanitized != clearMask && !loggedMaskedClearBits) {
            RentaVio.LOGGER.info(
                    "[RentaVio] Masking unsupported clear bits: {} -> {}",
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
    private static void cancelStencilOnlyClear(int clearMask, boolean getError, CallbackInfo ci) {
        // A zero mask has nothing to clear, so the whole call is skipped.
        if (clearMask == 0) {
            ci.cancel();
            return;
        }

        boolean hasSupported = (clearMask & SUPPORTED_CLEAR_MASK) != 0;
        boolean hasStencil = (clearMask & GL_STENCIL_BUFFER_BIT) != 0;

        // The call is cancelled only when stencil is the sole recognised bit; a mask that also has
        // color or depth goes on to clear.
        if (!hasSupported && hasStencil) {
            if (!loggedStencilOnlyClearDrop) {
                RentaVio.LOGGER.info(
                        "[RentaVio] Dropping stencil-only clear mask ({}) to avoid VulkanMod crash.",
                        clearMask
                );
                loggedStencilOnlyClearDrop = true;
            }
            ci.cancel();
        }
    }
}
