// Stand-in for VulkanMod's VRenderSystem (a renderer): records the masks it clears with.
package net.vulkanmod.vulkan;

import java.util.ArrayList;
import java.util.List;

public final class VRenderSystem {
    private static final List<Integer> CLEARS = new ArrayList<>();

    private VRenderSystem() {
    }

    public static void clear(int mask) {
        CLEARS.add(mask);
    }

    /** The masks actually cleared with, oldest first; taking them empties the record. */
    public static List<Integer> takeClears() {
        List<Integer> clears = new ArrayList<>(CLEARS);
        CLEARS.clear();
        return clears;
    }
}
