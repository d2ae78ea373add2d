// Stand-in for Minecraft's World (class_1937): holds block states by position and block entities in its chunks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 implements class_1920 {
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Map<class_2338, Integer> light = new HashMap<>();
    private final boolean client;

    protected class_1937(boolean client) {
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return method_8500(pos).method_8321(pos);
    }

    /** The chunk holding a position, made on first use. */
    public class_2818 method_8500(class_2338 pos) {
        long key = ((long) (pos.method_10263() >> 4) << 32) | ((pos.method_10260() >> 4) & 0xFFFFFFFFL);
        return chunks.computeIfAbsent(key, k -> new class_2818(this));
    }

    /**
     * setBlockState: when the block changes, the chunk first removes the old state's block entity, as the game's chunk does;
     * then the state is stored and the listeners are told of the change.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old.method_26204() != state.method_26204() && old.method_31709() && method_8321(pos) != null) {
            method_8544(pos);
        }
        states.put(pos.method_10062(), state);
        method_8413(pos, old, state, flags);
        return true;
    }

    public void method_8438(class_2586 blockEntity) {
        method_8500(blockEntity.method_11016()).method_12007(blockEntity);
    }

    public void method_8544(class_2338 pos) {
        method_8500(pos).method_12041(pos);
    }

    /** updateListeners: nothing listens on a plain world. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    @Override
    public int getPackedLight(class_2338 pos) {
        return light.getOrDefault(pos, 0);
    }

    public void setPackedLight(class_2338 pos, int packedLight) {
        light.put(pos, packedLight);
    }
}
