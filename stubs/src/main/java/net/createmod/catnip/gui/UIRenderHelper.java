// Stand-in for Catnip's UIRenderHelper: only its CustomRenderTarget, whose init allocates the target's textures.
package net.createmod.catnip.gui;

import com.mojang.blaze3d.textures.GpuTexture;

public class UIRenderHelper {
    public static class CustomRenderTarget {
        public GpuTexture colorAttachment, depthAttachment;

        public CustomRenderTarget(int width, int height) {
            method_1231(width, height);
        }

        /** initFbo: makes the colour and depth textures of that size. */
        public void method_1231(int width, int height) {
            colorAttachment = new GpuTexture("catnip color " + width + "x" + height);
            depthAttachment = new GpuTexture("catnip depth " + width + "x" + height);
        }
    }
}
