// Stand-in for Minecraft's WorldChunk (class_2818): the block entities of one chunk of a world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    private final class_1937 field_12858;
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public class_2818(class_1937 world) {
        this.field_12858 = world;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_12007(class_2586 blockEntity) {
        blockEntity.method_31662(field_12858);
        // Stored even where the block has none; Minecraft's chunk skips those.
        class_2586 previous = blockEntities.put(blockEntity.method_11016(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.method_11012();
        }
    }

    /** removeBlockEntity: the block entity leaves the chunk and is marked removed. */
    public void method_12041(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.method_11012();
        }
    }
}
