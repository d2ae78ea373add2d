// Stand-in for Minecraft's GpuTextureView (a renderer): a view of a texture.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }
}
