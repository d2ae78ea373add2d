// Stand-in for VulkanMod's WorldRenderer: records the sections marked dirty.
package net.vulkanmod.render.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

public class WorldRenderer {
    private static final WorldRenderer INSTANCE = new WorldRenderer();

    private final List<class_2338> dirtySections = new ArrayList<>();

    public static WorldRenderer getInstance() {
        return INSTANCE;
    }

    /** Marks a section dirty, by section coordinates. */
    public void setSectionDirty(int x, int y, int z, boolean important) {
        dirtySections.add(new class_2338(x, y, z));
    }

    public List<class_2338> dirtySections() {
        return List.copyOf(dirtySections);
    }

    public void clearRecords() {
        dirtySections.clear();
    }
}
