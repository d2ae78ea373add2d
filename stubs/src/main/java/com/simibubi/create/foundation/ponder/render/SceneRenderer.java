// Stand-in for Ponder's SceneRenderer: the scene is drawn into a texture that prepare puts on the GUI as a quad; the
// texture's rows run bottom-up, as a GL framebuffer's do, so V goes from 1 at the top to 0 at the bottom.
package com.simibubi.create.foundation.ponder.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_8030;

import org.joml.Matrix3x2f;

public class SceneRenderer {
    private static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    private final GpuTextureView scene = new GpuTextureView(new GpuTexture("ponder scene"));

    public class_11241 prepare(int x1, int y1, int x2, int y2) {
        class_8030 bounds = new class_8030(x1, y1, x2 - x1, y2 - y1);
        return new class_11241(GUI_TEXTURED, new class_11231(scene), new Matrix3x2f(), x1, y1, x2, y2, 0.0F, 1.0F, 1.0F, 0.0F, -1, null, bounds);
    }
}
