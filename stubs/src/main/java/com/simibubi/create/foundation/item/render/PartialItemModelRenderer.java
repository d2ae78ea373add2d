// Stand-in for Create's PartialItemModelRenderer: writes an item model's quads into the buffer of a layer, its glowing
// parts into Create's own glowing layers.
package com.simibubi.create.foundation.item.render;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_778;

public class PartialItemModelRenderer {
    public static final class_1921 GLOWING_TRANSLUCENT = class_1921.of("create:item_glowing_translucent");
    public static final class_1921 GLOWING_SOLID = class_1921.of("create:item_glowing_solid");
    private final class_4597 buffers;

    public PartialItemModelRenderer(class_4597 buffers) {
        this.buffers = buffers;
    }

    public void render(class_1087 model, class_1921 layer, int light) {
        new class_778().method_3367(new class_4587().method_23760(), buffers.getBuffer(layer), null, model, 1, 1, 1, light,
            class_4608.field_21444);
    }

    public void renderGlowing(class_1087 model, int light) {
        render(model, GLOWING_TRANSLUCENT, light);
    }

    public void renderSolidGlowing(class_1087 model, int light) {
        render(model, GLOWING_SOLID, light);
    }
}
