/*
 * Checks quad copies between the Indigo, Indium, VulkanMod and Copycats+ mutable quad views. quad
 * builds a source with every value set and distinct per vertex, and dump lists each value a copy
 * must carry, so equal dumps mean a complete copy. Copies between renderers go through the public
 * quad API and drop a foreign material, copies within one renderer take the original path, and
 * Copycats+ copies and emitted quads get some colours and faces rewritten.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.copycatsplus.copycats.foundation.copycat.model.fabric.CopycatModelFabric;
import com.copycatsplus.copycats.foundation.copycat.model.fabric.IntermediateMutableQuadView;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.minecraft.class_2350;

import org.junit.jupiter.api.Test;

/** Quads copied between Indigo, Indium, VulkanMod and Copycats+. */
class QuadCopyTest {
    private static final Supplier<MutableQuadView> INDIGO = net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl::new;
    private static final Supplier<MutableQuadView> INDIUM = link.infra.indium.renderer.mesh.MutableQuadViewImpl::new;
    private static final Supplier<MutableQuadView> VULKAN = net.vulkanmod.render.chunk.build.frapi.mesh.MutableQuadViewImpl::new;
    private static final Supplier<MutableQuadView> COPYCATS = IntermediateMutableQuadView::new;
    /**
     * A material none of the renderers created, used to show foreign materials are not carried
     * over.
     */
    private static final RenderMaterial FOREIGN = new RenderMaterial() {};

    /** A quad on the block's top face, its vertex 1 with a normal, tinted by colour index 2. */
    private static MutableQuadView quad(Supplier<MutableQuadView> renderer) {
        MutableQuadView quad = renderer.get();
        float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            // Vertex i gets colour 0xFF808080 + i, UV (i/4, 1 - i/4) and light 0xF0 + i, so vertex
            // 2 has UV (0.5, 0.5) and light 0xF2.
            quad.pos(i, corners[i][0], 1, corners[i][1]).color(i, 0xFF808080 + i).uv(i, i / 4F, 1 - i / 4F).lightmap(i, 0xF0 + i);
        }
        return quad.normal(1, 0, 1, 0).cullFace(class_2350.field_11036).nominalFace(class_2350.field_11043).colorIndex(2).tag(7)
            .material(FOREIGN);
    }

    private static List<Object> dump(QuadView quad) {
        // Only vertex 1 has a normal, so normalY is read just there.
        List<Object> values = new ArrayList<>(List.of(quad.cullFace(), quad.nominalFace(), quad.colorIndex(), quad.tag()));
        for (int i = 0; i < 4; i++) {
            values.addAll(List.of(quad.x(i), quad.y(i), quad.z(i), quad.color(i), quad.u(i), quad.v(i), quad.lightmap(i), quad.hasNormal(i)));
        }
        values.add(quad.normalY(1));
        return values;
    }

    @Test
    void foreignQuadsArriveThroughThePublicApi() {
        link.infra.indium.renderer.mesh.MutableQuadViewImpl indium = new link.infra.indium.renderer.mesh.MutableQuadViewImpl();
        QuadView fromVulkan = quad(VULKAN);
        assertSame(indium, indium.copyFrom(fromVulkan));
        assertEquals(dump(fromVulkan), dump(indium));
        for (Supplier<MutableQuadView> guarded : List.of(INDIGO, VULKAN)) {
            MutableQuadView target = guarded.get();
            QuadView fromIndium = quad(INDIUM);
            assertSame(target, target.copyFrom(fromIndium));
            assertEquals(dump(fromIndium), dump(target));
            // Indigo and VulkanMod targets hold no material after copying from Indium, and setting
            // the foreign material still leaves null.
            assertNull(target.material());
            assertNull(target.material(FOREIGN).material());
        }
    }

    @Test
    void quadsOfTheSameRendererTakeTheOriginalCopy() {
        for (Supplier<MutableQuadView> renderer : List.of(INDIGO, INDIUM, VULKAN, COPYCATS)) {
            // The target starts with a normal on vertex 0 that the source lacks; copyFrom(null)
            // returns the target, and the real copy then clears that normal.
            MutableQuadView target = renderer.get().normal(0, 1, 0, 0);
            MutableQuadView source = quad(renderer).colorIndex(-1);
            assertSame(target, target.copyFrom(null));
            target.copyFrom(source);
            assertFalse(target.hasNormal(0));
            assertEquals(dump(source), dump(target));
        }
    }

    @Test
    void copycatsQuadsAreSanitizedAfterACopy() {
        MutableQuadView copycat = new IntermediateMutableQuadView();
        // Source culls on the down face, uses no colour index, and has vertex 1 black (0) and
        // vertex 2 0xFFFAFAFA.
        MutableQuadView source = quad(INDIUM).cullFace(class_2350.field_11033).colorIndex(-1).color(1, 0).color(2, 0xFFFAFAFA);
        copycat.copyFrom(source);
        // After the copy vertices 0 and 1 read -1, white, vertex 2 keeps 0xFFFAFAFA and vertex 3
        // keeps 0xFF808083; the nominal face stays up and the cull face is cleared.
        assertEquals(List.of(class_2350.field_11036, -1, -1, 0xFFFAFAFA, 0xFF808083),
            List.of(copycat.nominalFace(), copycat.color(0), copycat.color(1), copycat.color(2), copycat.color(3)));
        assertNull(copycat.cullFace());

        MutableQuadView emitter = INDIGO.get();
        // With colour index 4 and cull face up, the emitted quad keeps both faces up and vertex
        // 0's 0xFF808080.
        assertSame(emitter, new CopycatModelFabric().emitQuad(emitter, source.cullFace(class_2350.field_11036).colorIndex(4)));
        assertEquals(List.of(class_2350.field_11036, class_2350.field_11036, 0xFF808080),
            List.of(emitter.nominalFace(), emitter.cullFace(), emitter.color(0)));

        var indigo = new net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl();
        // With colour index -1 the emitted Indigo quad has vertex 0 rewritten to -1.
        assertSame(indigo, new CopycatModelFabric().emitQuad(indigo, source.colorIndex(-1)));
        assertEquals(-1, indigo.color(0), "a direct Indigo copy is sanitized too");
    }
}
