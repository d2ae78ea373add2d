// Stand-in for VulkanMod's SpriteUpdateUtil: sprite images uploaded this frame, moved to the read-only layout.
package net.vulkanmod.render.texture;

import java.util.HashSet;
import java.util.Set;

import net.vulkanmod.vulkan.queue.CommandPool;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.lwjgl.system.MemoryStack;

public final class SpriteUpdateUtil {
    /** Set when sprites were uploaded this frame. */
    public static boolean doUpload;
    public static final Set<VulkanImage> transitionedLayouts = new HashSet<>();

    private SpriteUpdateUtil() {
    }

    /** Records every image's transition into the upload command buffer, left for the frame's submit. */
    public static void transitionLayouts() {
        CommandPool.CommandBuffer commandBuffer = ImageUploadHelper.INSTANCE.getOrStartCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            for (VulkanImage image : transitionedLayouts) {
                image.readOnlyLayout(stack, commandBuffer.getHandle());
            }
        }
        transitionedLayouts.clear();
        doUpload = false;
    }
}
