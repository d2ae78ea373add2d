// Stand-in for Flywheel's VisualManager: queues adds, removals and updates, and applies them to its storage of visuals
// (a map with remove) when a frame begins.
package dev.engine_room.flywheel.api.visualization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VisualManager<T> {
    private final List<Queued<T>> queue = new ArrayList<>();
    private final Storage<T> storage = new Storage<>();

    public void queueAdd(T obj) {
        queue.add(new Queued<>("add", obj));
    }

    public void queueRemove(T obj) {
        queue.add(new Queued<>("remove", obj));
    }

    public void queueUpdate(T obj) {
        queue.add(new Queued<>("update", obj));
    }

    public Storage<T> getStorage() {
        return storage;
    }

    /** What is queued and not applied yet, oldest first. */
    public List<Queued<T>> queued() {
        return List.copyOf(queue);
    }

    /** beginFrame: applies the queue in order; an add makes a visual, a removal deletes it (an update keeps it). */
    public void beginFrame() {
        for (Queued<T> queued : queue) {
            if (queued.kind().equals("add")) {
                storage.visuals.putIfAbsent(queued.obj(), new Visual());
            } else if (queued.kind().equals("remove")) {
                storage.remove(queued.obj());
            }
        }
        queue.clear();
    }

    public record Queued<T>(String kind, T obj) {
    }

    public static final class Storage<T> {
        private final Map<Object, Visual> visuals = new LinkedHashMap<>();

        public void remove(Object obj) {
            Visual visual = visuals.remove(obj);
            if (visual != null) {
                visual.delete();
            }
        }

        public boolean has(Object obj) {
            return visuals.containsKey(obj);
        }
    }

    public static final class Visual {
        private boolean deleted;

        public void delete() {
            deleted = true;
        }
    }
}
