// Stand-in for Create's WorldshaperItemRenderer: renders the worldshaper's glowing core through the partial renderer.
package com.simibubi.create.content.equipment.zapper.terrainzapper;

import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_1799;

public class WorldshaperItemRenderer {
    private final class_1087 core;

    public WorldshaperItemRenderer(class_1087 core) {
        this.core = core;
    }

    public void render(class_1799 stack, PartialItemModelRenderer renderer, int light) {
        renderer.renderGlowing(core, light);
    }
}
