// Stand-in for Minecraft's BlockEntityRenderDispatcher (class_824): finds a block entity's renderer and renders it when
// it has a world, its type supports its state and the camera is in range.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_824 {
    public class_4184 field_4344 = new class_4184();
    private final Map<class_2591<?>, class_827<?>> renderers = new HashMap<>();

    public <E extends class_2586> void register(class_2591<? extends E> type, class_827<E> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <E extends class_2586> class_827<E> method_3550(E blockEntity) {
        return (class_827<E>) renderers.get(blockEntity.method_11017());
    }

    /** render. */
    public <E extends class_2586> void method_3555(E blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers) {
        class_827<E> renderer = method_3550(blockEntity);
        if (renderer != null && blockEntity.method_11002() && blockEntity.method_11017().method_20526(blockEntity.method_11010())
                && renderer.method_33892(blockEntity, field_4344.method_19326())) {
            int light = class_761.method_23794(blockEntity.method_10997(), blockEntity.method_11016());
            renderer.method_3569(blockEntity, tickDelta, matrices, vertexConsumers, light, class_4608.field_21444);
        }
    }
}
