// Stand-in for VulkanMod's I32_SNorm: a normal packed as three signed normalized bytes.
package net.vulkanmod.render.vertex.format;

public final class I32_SNorm {
    private I32_SNorm() {
    }

    public static int packNormal(float x, float y, float z) {
        return ((int) (x * 127.0F) & 0xFF) | ((int) (y * 127.0F) & 0xFF) << 8 | ((int) (z * 127.0F) & 0xFF) << 16;
    }
}
