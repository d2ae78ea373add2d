// Stand-in for Minecraft's RenderSystem (a renderer): records the clears, the shader textures and the projection matrix.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final List<Integer> CLEARS = new ArrayList<>();
    private static final class_2960[] SHADER_TEXTURES = new class_2960[12];
    private static final Matrix4f PROJECTION = new Matrix4f();

    private RenderSystem() {
    }

    public static void clear(int mask, boolean getError) {
        CLEARS.add(mask);
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static class_2960 getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    /** The masks actually cleared with, oldest first; taking them empties the record. */
    public static List<Integer> takeClears() {
        List<Integer> clears = new ArrayList<>(CLEARS);
        CLEARS.clear();
        return clears;
    }
}
