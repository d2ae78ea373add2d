/*
 * Guards getColorAttachment and getColorAttachmentView of VulkanMod's main pass. Each reads the
 * current image index from imageIdxSupplier. When the index falls outside the matching array, the
 * hook returns element 0 instead of letting the original method index with it. An in-range index,
 * a null supplier or a null array all leave the original method to run.
 */
package net.rentavio.mixin;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.IntSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns the first color attachment (or view) of VulkanMod's main pass when
 * the current image index is out of range.
 */
@Mixin(targets = "net/vulkanmod/vulkan/pass/DefaultMainPass", remap = false)
public abstract class DefaultMainPassMixin {

    @Shadow
    private GpuTexture[] colorAttachmentTextures;

    @Shadow
    private GpuTextureView[] colorAttachmentTextureViews;

    @Shadow
    IntSupplier imageIdxSupplier;

    @Inject(method = "getColorAttachment", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$sanitizeColorAttachment(CallbackInfoReturnable<GpuTexture> cir) {
        // Example with three textures: index 3 or -1 returns colorAttachmentTextures[0], while
        // index 2 falls through to the original method.
        if (imageIdxSupplier != null) {
            int idx = imageIdxSupplier.getAsInt();
            if (colorAttachmentTextures != null && (idx < 0 || idx >= colorAttachmentTextures.length)) {
                cir.setReturnValue(colorAttachmentTextures[0]);
            }
        }
    }

    @Inject(method = "getColorAttachmentView", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$sanitizeColorAttachmentView(CallbackInfoReturnable<GpuTextureView> cir) {
        // Same rule as above, checked against the length of the views array.
        if (imageIdxSupplier != null) {
            int idx = imageIdxSupplier.getAsInt();
            if (colorAttachmentTextureViews != null && (idx < 0 || idx >= colorAttachmentTextureViews.length)) {
                cir.setReturnValue(colorAttachmentTextureViews[0]);
            }
        }
    }
}
