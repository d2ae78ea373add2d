/*
 * Renders the worldshaper and symmetry wand with a one-quad model through a partial item model
 * renderer, then reads the layers requested from the buffer source. While those two renderers run,
 * their glowing parts request the two class_4722 layers. A glowing render called outside them
 * afterwards appends GLOWING_TRANSLUCENT instead.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.simibubi.create.content.equipment.symmetryWand.client.SymmetryWandItemRenderer;
import com.simibubi.create.content.equipment.zapper.terrainzapper.WorldshaperItemRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_4597;
import net.minecraft.class_4722;
import net.minecraft.class_777;

import org.junit.jupiter.api.Test;

/** Glowing parts of Create's wand and worldshaper go to vanilla item layers under VulkanMod. */
class CreateItemLayerTest {
    @Test
    void wandAndWorldshaperGlowingPartsGoToVanillaItemLayers() {
        class_4597.class_4598 buffers = new class_4597.class_4598();
        PartialItemModelRenderer renderer = new PartialItemModelRenderer(buffers);
        // The model returns one south-facing unit quad for every face query.
        class_1087 core = (state, face, random) -> List.of(
            new class_777(new float[][] {{0, 0, 0, 0, 0}, {1, 0, 0, 1, 0}, {1, 1, 0, 1, 1}, {0, 1, 0, 0, 1}}, class_2350.field_11035));
        new WorldshaperItemRenderer(core).render(class_1799.field_8037, renderer, 0xF000F0);
        new SymmetryWandItemRenderer(core).render(class_1799.field_8037, renderer, 0xF000F0);
        assertEquals(List.of(class_4722.method_29382(), class_4722.method_24073()), buffers.pendingLayers());

        // Called outside a wand or worldshaper render, so the safe-render mark set by those
        // renders is not active and Create's glowing layer is used.
        renderer.renderGlowing(core, 0xF000F0);
        assertEquals(List.of(class_4722.method_29382(), class_4722.method_24073(), PartialItemModelRenderer.GLOWING_TRANSLUCENT),
            buffers.pendingLayers());
    }
}
