// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of one resource type, run on each reload.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        // A repeated id is added again here; Fabric API skips it.
        listeners.add(listener);
    }

    /** Runs every registered listener against the reloaded resources, as the game's reload does. */
    public void reload(class_3300 manager) {
        for (SimpleSynchronousResourceReloadListener listener : List.copyOf(listeners)) {
            listener.method_14491(manager);
        }
    }

    public List<SimpleSynchronousResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }
}
