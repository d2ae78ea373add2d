// Stand-in for Minecraft's ResourceManager (class_3300): resources by id. The client's reads assets/<ns>/<path> from the
// class path.
package net.minecraft;

import java.util.Optional;

public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);

    class class_3301 implements class_3300 {
        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            String path = "assets/" + id.method_12836() + "/" + id.method_12832();
            if (ClassLoader.getSystemResource(path) == null) {
                return Optional.empty();
            }
            return Optional.of(new class_3298(() -> ClassLoader.getSystemResourceAsStream(path)));
        }
    }
}
