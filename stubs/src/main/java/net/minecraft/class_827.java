// Stand-in for Minecraft's BlockEntityRenderer (class_827): renders a block entity within its render distance.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    default int method_33893() {
        return 64;
    }

    default boolean method_33892(T blockEntity, class_243 cameraPos) {
        return class_243.method_24953(blockEntity.method_11016()).method_24802(cameraPos, method_33893());
    }
}
