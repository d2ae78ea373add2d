// Stand-in for Minecraft's BlockRenderManager (class_776): the model renderer, and the block render call whose context the
// mod tracks.
package net.minecraft;

import java.util.List;

public class class_776 {
    private final class_778 modelRenderer = new class_778();

    public class_778 method_3350() {
        return modelRenderer;
    }

    /** renderBlock: renders the block's model parts into the consumer. */
    public void method_3355(class_2680 state, class_2338 pos, class_1920 world, class_4587 matrices, class_4588 vertexConsumer,
                            boolean cull, List<?> parts) {
    }
}
