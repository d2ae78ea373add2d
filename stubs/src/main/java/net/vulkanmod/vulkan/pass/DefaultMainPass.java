// Stand-in for VulkanMod's DefaultMainPass: one colour attachment (and view) per swap-chain image, picked by the index.
package net.vulkanmod.vulkan.pass;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.IntSupplier;

public class DefaultMainPass {
    private GpuTexture[] colorAttachmentTextures;
    private GpuTextureView[] colorAttachmentTextureViews;
    IntSupplier imageIdxSupplier;

    public DefaultMainPass(int imageCount, IntSupplier imageIdxSupplier) {
        this.imageIdxSupplier = imageIdxSupplier;
        colorAttachmentTextures = new GpuTexture[imageCount];
        colorAttachmentTextureViews = new GpuTextureView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            colorAttachmentTextures[i] = new GpuTexture("color attachment " + i);
            colorAttachmentTextureViews[i] = new GpuTextureView(colorAttachmentTextures[i]);
        }
    }

    public GpuTexture getColorAttachment() {
        return colorAttachmentTextures[imageIdxSupplier.getAsInt()];
    }

    public GpuTextureView getColorAttachmentView() {
        return colorAttachmentTextureViews[imageIdxSupplier.getAsInt()];
    }
}
