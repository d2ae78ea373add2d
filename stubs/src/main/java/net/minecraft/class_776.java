// Stand-in for Minecraft's BlockRenderManager (class_776): the model renderer, and the block render call whose context the
// mod tracks.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class class_776 {
    private final class_778 modelRenderer = new class_778();
    private final Map<class_2248, BiConsumer<class_5819, List<?>>> models = new HashMap<>();

    public class_778 method_3350() {
        return modelRenderer;
    }

    /** The block-state model of a block, given as its addParts(random, parts) call. */
    public void setModel(class_2248 block, BiConsumer<class_5819, List<?>> addParts) {
        models.put(block, addParts);
    }

    /** renderBlock: with no parts given, asks the state's model for them; renders the parts that are baked models. */
    public void method_3355(class_2680 state, class_2338 pos, class_1920 world, class_4587 matrices, class_4588 vertexConsumer,
                            boolean cull, List<?> parts) {
        if (parts.isEmpty() && models.containsKey(state.method_26204())) {
            models.get(state.method_26204()).accept(class_5819.create(), parts);
        }
        for (Object part : parts) {
            if (part instanceof class_1087 model) {
                // Always drawn white here; Minecraft tints a model's tinted quads with the block's
                // colour.
                modelRenderer.method_3367(matrices.method_23760(), vertexConsumer, state, model, 1, 1, 1,
                    class_761.method_23794(world, pos), class_4608.field_21444);
            }
        }
    }
}
