// Stand-in for Minecraft's TextureSetup (class_11231): the texture a GUI element samples.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public record class_11231(GpuTextureView texture) {
}
