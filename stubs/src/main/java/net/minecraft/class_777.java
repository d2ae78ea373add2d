// Stand-in for Minecraft's BakedQuad (class_777): four vertices (x, y, z, u, v each) facing one way.
package net.minecraft;

public record class_777(float[][] vertices, class_2350 face) {
}
