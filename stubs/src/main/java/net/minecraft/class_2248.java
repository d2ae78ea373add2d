// Stand-in for Minecraft's Block (class_2248): a block with its default state, whether it holds a block entity and how it
// renders.
package net.minecraft;

public class class_2248 {
    private final boolean hasBlockEntity;
    private final class_2464 renderType;
    private final class_1921 layer;
    private final class_2680 defaultState;

    public class_2248() {
        this(false, class_2464.field_11458, null);
    }

    public class_2248(boolean hasBlockEntity, class_2464 renderType, class_1921 layer) {
        this.hasBlockEntity = hasBlockEntity;
        this.renderType = renderType;
        this.layer = layer;
        this.defaultState = new class_2680(this, java.util.Map.of());
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    class_2464 renderType() {
        return renderType;
    }

    /** The block's chunk render layer, solid unless the block names one. */
    class_1921 layer() {
        return layer != null ? layer : class_1921.method_23577();
    }
}
