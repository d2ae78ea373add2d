// Stand-in for Flywheel's VisualizationManager: one per client level, holding its block-entity visual manager.
package dev.engine_room.flywheel.api.visualization;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2586;

public final class VisualizationManager {
    private static final Map<class_1937, VisualizationManager> MANAGERS = new WeakHashMap<>();

    private final VisualManager<class_2586> blockEntities = new VisualManager<>();

    private VisualizationManager() {
    }

    /** The level's manager; null for a level that is not visualized (not a client level). */
    public static synchronized VisualizationManager get(class_1937 level) {
        return level == null || !level.method_8608() ? null : MANAGERS.computeIfAbsent(level, key -> new VisualizationManager());
    }

    public VisualManager<class_2586> blockEntities() {
        return blockEntities;
    }
}
