// Stand-in for Create's SymmetryWandItemRenderer: renders the wand's glowing core through the partial renderer.
package com.simibubi.create.content.equipment.symmetryWand.client;

import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_1799;

public class SymmetryWandItemRenderer {
    private final class_1087 core;

    public SymmetryWandItemRenderer(class_1087 core) {
        this.core = core;
    }

    public void render(class_1799 stack, PartialItemModelRenderer renderer, int light) {
        renderer.renderSolidGlowing(core, light);
    }
}
