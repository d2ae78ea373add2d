// Stand-in for Minecraft's BufferBuilder as VulkanMod extends it (ExtendedVertexBuilder): the fast call writes a whole
// vertex while the buffer is building; it counts the vertices it wrote that way.
package net.vulkanmod.render.vertex;

import net.minecraft.class_287;
import net.vulkanmod.interfaces.ExtendedVertexBuilder;

public class ExtendedBufferBuilder extends class_287 implements ExtendedVertexBuilder {
    public int fastVertices;

    public ExtendedBufferBuilder(int capacity) {
        super(capacity);
    }

    @Override
    public boolean canUseFastVertex() {
        return method_22893();
    }

    @Override
    public void vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, int packedNormal) {
        method_23919(x, y, z, color, u, v, overlay, light, unpack(packedNormal, 0), unpack(packedNormal, 1), unpack(packedNormal, 2));
        fastVertices++;
    }

    /** One component of a normal packed by I32_SNorm. */
    private static float unpack(int packed, int index) {
        return (byte) (packed >> (index * 8)) / 127.0F;
    }
}
