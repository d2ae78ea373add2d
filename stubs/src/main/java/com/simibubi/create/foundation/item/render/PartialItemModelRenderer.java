// Stand-in for Create's PartialItemModelRenderer: writes an item model's quads into the buffer of a layer, its glowing
// parts into Create's own glowing layers.
package com.simibubi.create.foundation.item.render;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_777;

public class PartialItemModelRenderer {
    public static final class_1921 GLOWING_TRANSLUCENT = class_1921.of("create:item_glowing_translucent");
    public static final class_1921 GLOWING_SOLID = class_1921.of("create:item_glowing_solid");
    private final class_4597 buffers;

    public PartialItemModelRenderer(class_4597 buffers) {
        this.buffers = buffers;
    }

    public void render(class_1087 model, class_1921 layer, int light) {
        class_4588 consumer = buffers.getBuffer(layer);
        for (class_777 quad : model.method_4707(null, null, null)) {
            for (float[] v : quad.vertices()) {
                consumer.method_23919(v[0], v[1], v[2], -1, v[3], v[4], class_4608.field_21444, light, 0, 0, 0);
            }
        }
    }

    public void renderGlowing(class_1087 model, int light) {
        render(model, GLOWING_TRANSLUCENT, light);
    }

    public void renderSolidGlowing(class_1087 model, int light) {
        render(model, GLOWING_SOLID, light);
    }
}
