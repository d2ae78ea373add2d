// Stand-in for VulkanMod's ImageUploadHelper: one upload command buffer at a time, submitted on demand.
package net.vulkanmod.render.texture;

import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.vulkan.queue.CommandPool;

public class ImageUploadHelper {
    public static final ImageUploadHelper INSTANCE = new ImageUploadHelper();

    private final CommandPool commandPool = new CommandPool();
    private final List<Integer> submits = new ArrayList<>();
    private CommandPool.CommandBuffer currentCmdBuffer;

    public CommandPool.CommandBuffer getOrStartCommandBuffer() {
        if (currentCmdBuffer == null) {
            currentCmdBuffer = commandPool.beginCommandBuffer();
        }
        return currentCmdBuffer;
    }

    /** Ends and submits the started command buffer, if any. */
    public void submitCommands() {
        if (currentCmdBuffer != null) {
            submits.add(currentCmdBuffer.end().size());
            currentCmdBuffer = null;
        }
    }

    /** The submits made, oldest first, each as the number of commands it carried; taking them empties the record. */
    public List<Integer> takeSubmits() {
        List<Integer> taken = new ArrayList<>(submits);
        submits.clear();
        return taken;
    }
}
