/*
 * Checks Ponder's scene quad and Catnip's super byte buffers rendered into vanilla and VulkanMod
 * builders. Each buffer test renders once with per-call translation, colour, light or UV shifts,
 * then renders again to show those settings were reset. The light test shows how cached level
 * light, a fixed light and hybrid light combine.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import com.simibubi.create.foundation.ponder.render.SceneRenderer;

import net.createmod.catnip.render.DefaultSuperByteBuffer;
import net.createmod.catnip.render.ShadeSeparatingSuperByteBuffer;
import net.minecraft.class_11241;
import net.minecraft.class_2338;
import net.minecraft.class_287;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.vulkanmod.render.vertex.ExtendedBufferBuilder;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** Ponder's GUI quad, Catnip's shade-separating and default super byte buffers. */
class CatnipBufferTest {
    /**
     * Begins the builder so it accepts vertices, and returns it with its own type so callers keep
     * subclass fields such as fastVertices.
     */
    private static <B extends class_287> B building(B builder) {
        builder.method_1328(class_293.class_5596.field_27382, class_293.BLOCK);
        return builder;
    }

    /** Template vertices at the given positions: colour (200, 100, 50, 255), uv (0.25, 0.5), the given light, normal up. */
    private static DefaultSuperByteBuffer buffer(int light, float... positions) {
        // Each template vertex takes 32 bytes: three position floats (12), four colour bytes (4),
        // two UV floats (8), a light int (4) and a packed normal int (4). Two positions, six
        // floats, give 64 bytes.
        ByteBuffer template = ByteBuffer.allocate(positions.length / 3 * 32).order(ByteOrder.nativeOrder());
        for (int i = 0; i < positions.length; i += 3) {
            template.putFloat(positions[i]).putFloat(positions[i + 1]).putFloat(positions[i + 2]).put((byte) 200).put((byte) 100)
                .put((byte) 50).put((byte) 255).putFloat(0.25F).putFloat(0.5F).putInt(light).putInt(127 << 8);
        }
        return new DefaultSuperByteBuffer(template.flip(), 32);
    }

    private static class_287.Vertex vertex(float x, float y, float z, int color, float u, float v, int light) {
        return new class_287.Vertex(x, y, z, color, u, v, class_4608.field_21444, light, 0, 1, 0);
    }

    @Test
    void ponderSceneQuadHasItsVCoordinatesSwapped() {
        class_11241 quad = new SceneRenderer().prepare(10, 20, 110, 70);
        assertEquals(List.of(0F, 1F, 0F, 1F), List.of(quad.u1(), quad.u2(), quad.v1(), quad.v2()));
    }

    @Test
    void shadeSeparatingBufferIsResetAfterRenderInto() {
        ShadeSeparatingSuperByteBuffer buffer = new ShadeSeparatingSuperByteBuffer(new float[][] {{1, 2, 3}});
        class_287 out = building(new class_287(256));
        // The translation and red tint apply to this render only: the first vertex lands at x 1 +
        // 1 = 2 in 0xFFFF0000, while the second render is back at x 1 in white, -1.
        buffer.translate(1, 0, 0).color(0xFFFF0000).renderInto(new class_4587(), out);
        buffer.renderInto(new class_4587(), out);
        assertEquals(List.of(2F, 0xFFFF0000, 1F, -1), List.of(out.vertices().get(0).x(), out.vertices().get(0).color(),
            out.vertices().get(1).x(), out.vertices().get(1).color()));
    }

    @Test
    void superByteBufferWritesThroughVulkanModsFastPathThenResets() {
        DefaultSuperByteBuffer buffer = buffer(0x00500020, 0, 0, 0, 1, 1, 1);
        class_4587 pose = new class_4587();
        pose.method_22904(10, 0, 0);
        ExtendedBufferBuilder fast = building(new ExtendedBufferBuilder(256));
        // Positions move 5 in y plus the pose's 10 in x, so (0,0,0) becomes (10,5,0) and (1,1,1)
        // becomes (11,6,1). UV (0.25, 0.5) shifts to (0.75, 0.25), and colour (200,100,50) times
        // (255,128,0)/255 gives (200,50,0).
        buffer.translate(0, 5, 0).color(255, 128, 0, 255).light(0x00A000B0).shiftUV((u, v, out) -> out.accept(u + 0.5F, v / 2));
        buffer.renderInto(pose.method_23760(), fast);
        int tinted = 0xFF000000 | 200 << 16 | 50 << 8;
        assertEquals(List.of(vertex(10, 5, 0, tinted, 0.75F, 0.25F, 0x00A000B0), vertex(11, 6, 1, tinted, 0.75F, 0.25F, 0x00A000B0)),
            fast.vertices());
        assertEquals(2, fast.fastVertices);

        class_287 plain = building(new class_287(256));
        // The second render shows the reset: only the pose moves the vertex, and colour, UV and
        // light come from the template.
        buffer.renderInto(pose.method_23760(), plain);
        int template = 0xFF000000 | 200 << 16 | 100 << 8 | 50;
        assertEquals(vertex(10, 0, 0, template, 0.25F, 0.5F, 0x00500020), plain.vertices().get(0));
    }

    @Test
    void lightComesFromTheCachedWorldLightTheCustomMaximumAndTheHybridFloor() {
        class_638 world = TestClient.freshWorld();
        world.setPackedLight(new class_2338(7, 70, -3), 0x00F00010);
        world.setPackedLight(new class_2338(8, 71, -2), 0x00200020);
        DefaultSuperByteBuffer buffer = buffer(0x00500020, 0.5F, 0.5F, 0.5F);
        class_287 out = building(new class_287(256));
        // The vertex at 0.5 plus the translation falls in block (7, 70, -3), so it takes that
        // block's light 0x00F00010.
        buffer.translate(7, 70, -3).useLevelLight(null).renderInto(new class_4587().method_23760(), out);
        world.setPackedLight(new class_2338(7, 70, -3), 0);
        // The world light there is now 0, yet the result is 0x00F00080: the earlier lookup is
        // cached, and each 16-bit half takes the larger of 0x00F00010 and 0x00300080.
        buffer.translate(7, 70, -3).useLevelLight(null).light(0x00300080).renderInto(new class_4587().method_23760(), out);
        // The matrix moves the lookup one block on each axis to (8, 71, -2), giving 0x00200020.
        buffer.translate(7, 70, -3).useLevelLight(new Matrix4f().translation(1, 1, 1)).renderInto(new class_4587().method_23760(), out);
        // Hybrid light keeps the template's 0x00500020 as a floor, which beats the requested
        // 0x00100010 in both halves.
        buffer.light(0x00100010).hybridLight().renderInto(new class_4587().method_23760(), out);
        assertEquals(List.of(0x00F00010, 0x00F00080, 0x00200020, 0x00500020), out.vertices().stream().map(class_287.Vertex::light).toList());
    }
}
