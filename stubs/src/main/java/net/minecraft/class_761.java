// Stand-in for Minecraft's WorldRenderer (class_761): records the block updates it is given and the sections marked
// dirty, and counts the frames it renders.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_761 {
    private final List<BlockUpdate> blockUpdates = new ArrayList<>();
    private final List<class_2338> dirtySections = new ArrayList<>();
    private int frames;

    /** updateBlock. */
    public void method_8570(class_1922 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        // Only records the update; Minecraft's updateBlock also schedules the block's section for
        // rebuilding.
        blockUpdates.add(new BlockUpdate(pos, oldState, newState, flags));
    }

    /** scheduleChunkRender: marks one section dirty, by section coordinates. */
    public void method_8571(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(new class_2338(sectionX, sectionY, sectionZ));
    }

    /** render: one frame. */
    public void method_22710() {
        frames++;
    }

    /** getLightmapCoordinates. */
    public static int method_23794(class_1920 world, class_2338 pos) {
        return world.getPackedLight(pos);
    }

    public List<BlockUpdate> blockUpdates() {
        return List.copyOf(blockUpdates);
    }

    public List<class_2338> dirtySections() {
        return List.copyOf(dirtySections);
    }

    public int frames() {
        return frames;
    }

    public void clearRecords() {
        blockUpdates.clear();
        dirtySections.clear();
    }

    public record BlockUpdate(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }
}
