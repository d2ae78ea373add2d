// Stand-in for VulkanMod's ExtendedVertexBuilder: a vertex consumer that can take a whole vertex in one call.
package net.vulkanmod.interfaces;

public interface ExtendedVertexBuilder {
    boolean canUseFastVertex();

    void vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, int packedNormal);
}
