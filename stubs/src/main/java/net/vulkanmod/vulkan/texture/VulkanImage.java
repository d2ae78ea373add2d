// Stand-in for VulkanMod's VulkanImage: an image whose layout transition is recorded into a command buffer.
package net.vulkanmod.vulkan.texture;

import net.vulkanmod.vulkan.queue.CommandPool;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkCommandBuffer;

public class VulkanImage {
    private final String name;

    public VulkanImage(String name) {
        this.name = name;
    }

    /** Records this image's transition to the shader read-only layout into the command buffer. */
    public void readOnlyLayout(MemoryStack stack, VkCommandBuffer commandBuffer) {
        CommandPool.CommandBuffer.record(commandBuffer, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
