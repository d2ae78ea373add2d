// Stand-in for VulkanMod's Renderer: only the swap-chain image index this mod reads and guards.
package net.vulkanmod.vulkan;

public final class Renderer {
    private static int imageIndex;

    private Renderer() {
    }

    /** A frame begins on the swap-chain image the driver acquired (vkAcquireNextImageKHR's index). */
    public static void beginFrame(int acquiredImageIndex) {
        imageIndex = acquiredImageIndex;
    }

    public static int getCurrentImage() {
        return imageIndex;
    }
}
