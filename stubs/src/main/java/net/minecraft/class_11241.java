// Stand-in for Minecraft's textured GUI quad render state (class_11241): a quad with its pipeline, texture, corners, texture
// coordinates, colour and areas.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2f;

public record class_11241(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose, int x1, int y1, int x2, int y2,
        float u1, float u2, float v1, float v2, int color, class_8030 scissorArea, class_8030 bounds) {
}
