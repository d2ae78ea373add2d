/*
 * Renders water wheel block entities through the block entity dispatcher, with Create's
 * WaterWheelRenderer registered for their type, and checks that a patched path draws each wheel
 * from a cached mesh built from a pre-baked model. A test bakes a template model into a size
 * Variant and builds a wheel with live, which gives it the world and a speed of 16. frame then
 * renders the wheel once and drains the vertex buffers that were drawn. The drawn buffers expose
 * their model-view, vertices, upload count and draw count. Create's renderer and the immediate
 * consumer record whether the fallback ran. JUnit makes a new instance per test, so each test gets
 * a fresh world, dispatcher and renderer.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.ToDoubleFunction;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.waterwheel.LargeWaterWheelBlockEntity;
import com.simibubi.create.content.kinetics.waterwheel.WaterWheelBlockEntity;
import com.simibubi.create.content.kinetics.waterwheel.WaterWheelRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_287;
import net.minecraft.class_291;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_777;
import net.minecraft.class_824;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** Water wheels drawn by VulkanWaterWheelRenderer from cached meshes, Create's fallback, the reload. */
class WaterWheelTest {
    private static final class_1921 WHEEL_LAYER = class_1921.of("cutout");
    /** 16 RPM for 10 ticks: 16 * 360 / 1200 * 10 = 48 degrees. */
    private static final float ANGLE = (float) Math.toRadians(48);

    /**
     * Each test instance replaces the client's world and world renderer.
     */
    private final class_638 world = TestClient.freshWorld();
    private final class_2248 wheel = new class_2248(true, class_2464.field_11458, WHEEL_LAYER);
    private final class_2591<WaterWheelBlockEntity> type = new class_2591<>(wheel);
    private final class_2680 planks = new class_2248().method_9564();
    private final WaterWheelRenderer<WaterWheelBlockEntity> create = new WaterWheelRenderer<>();
    private final class_824 dispatcher = new class_824();
    private final class_4597.class_4598 immediate = new class_4597.class_4598();

    WaterWheelTest() {
        // Create's renderer is the one registered, so anything drawn while it stays uncalled came
        // from the patched path.
        dispatcher.register(type, create);
        // Pins the render time to tick 10, the basis of ANGLE; any other value would break every
        // spin assertion.
        KineticBlockEntityRenderer.setRenderTime(10);
        class_291.takeDrawn();
    }

    /** A model of one up-facing quad across the block at height y. */
    private static class_1087 plate(float y) {
        class_777 quad = new class_777(new float[][] {{0, y, 0, 0, 0}, {0, y, 1, 0, 1}, {1, y, 1, 1, 1}, {1, y, 0, 1, 0}}, class_2350.field_11036);
        // Every query returns the same single quad, whatever the state, face or random.
        return (state, face, random) -> List.of(quad);
    }

    private <E extends WaterWheelBlockEntity> E live(E be) {
        be.method_31662(world);
        // 16 matches the RPM that ANGLE assumes.
        be.setSpeed(16);
        return be;
    }

    private WaterWheelBlockEntity smallWheel(class_2338 pos) {
        // Facing north, so the baked mesh must be turned away from the up-facing template.
        return live(new WaterWheelBlockEntity(type, pos, wheel.method_9564().method_11657(class_2741.field_12525, class_2350.field_11043), planks));
    }

    /** One frame as the game renders a block entity: the stack translated to its position (camera at the origin). */
    private List<class_291> frame(class_2586 be) {
        class_4587 matrices = new class_4587();
        class_2338 pos = be.method_11016();
        matrices.method_22904(pos.method_10263(), pos.method_10264(), pos.method_10260());
        dispatcher.method_3555(be, 0.5F, matrices, immediate);
        // Depth 1 means every push made by the renderer was matched by a pop.
        assertEquals(1, matrices.depth(), "stack balanced");
        return class_291.takeDrawn();
    }

    private static void assertSpun(class_291 buffer, class_2338 pos, Quaternionf spin) {
        // Spin about the block centre: move to the block, then to its centre, rotate, and move
        // back. A spin about the block's corner would give a different matrix and fail.
        Matrix4f expected = new Matrix4f().translate(pos.method_10263(), pos.method_10264(), pos.method_10260())
            .translate(0.5F, 0.5F, 0.5F).rotate(spin).translate(-0.5F, -0.5F, -0.5F);
        assertTrue(expected.equals(buffer.lastModelView(), 1e-4F), () -> "model-view " + buffer.lastModelView());
    }

    private static void assertAllAt(class_291 buffer, ToDoubleFunction<class_287.Vertex> coordinate, double value) {
        // A plate model yields one quad, so every mesh here must hold exactly four vertices.
        assertEquals(4, buffer.uploaded().size());
        assertTrue(buffer.uploaded().stream().allMatch(v -> Math.abs(coordinate.applyAsDouble(v) - value) < 1e-5), () -> "" + buffer.uploaded());
    }

    @Test
    void liveWheelIsDrawnFromOneCachedMeshTurnedAboutItsCentre() {
        WaterWheelRenderer.Variant.SMALL.bake(plate(0.75F));
        class_2338 pos = new class_2338(2, 0, -3);
        WaterWheelBlockEntity be = smallWheel(pos);
        // The mesh's vertices must carry exactly this packed light.
        world.setPackedLight(pos, 0x00500050);

        List<class_291> drawn = frame(be);
        assertEquals(1, drawn.size());
        class_291 mesh = drawn.get(0);
        assertEquals(class_291.class_8555.field_44793, mesh.usage());
        assertEquals(1, mesh.uploads());
        // the up-facing template is baked turned to face north: its plane y=0.75 becomes z=0.25
        assertAllAt(mesh, class_287.Vertex::z, 0.25);
        assertAllAt(mesh, class_287.Vertex::light, 0x00500050);
        assertSpun(mesh, pos, new Quaternionf().rotationZ(ANGLE));

        assertEquals(List.of(mesh), frame(be), "next frame: the same mesh");
        assertEquals(1, mesh.uploads());
        // A second frame with the same light draws again without uploading again, so the mesh is
        // cached between frames.
        assertEquals(2, mesh.draws());

        world.setPackedLight(pos, 0x00F000F0);
        class_291 lit = frame(be).get(0);
        // Light is part of the cache key: a new value builds and uploads a separate mesh.
        assertNotSame(mesh, lit, "other light: another mesh");
        assertAllAt(lit, class_287.Vertex::light, 0x00F000F0);

        assertEquals(List.of(), create.rendered(), "Create's renderer not called");
        // Nothing went to the immediate consumer either, so the wheel is not drawn twice.
        assertEquals(List.of(), immediate.draws());
    }

    @Test
    void rotationAxisAndFaceFollowTheStateAndSizeAndTheRangeIsHonoured() {
        WaterWheelRenderer.Variant.SMALL.bake(plate(0.75F));
        // Both sizes are baked because each holds its own model.
        WaterWheelRenderer.Variant.LARGE.bake(plate(0.75F));
        class_2338 pos = new class_2338(1, 2, 3);
        // no facing nor axis: spun about Y, facing up
        class_291 plain = frame(live(new WaterWheelBlockEntity(type, pos, wheel.method_9564(), planks))).get(0);
        assertAllAt(plain, class_287.Vertex::y, 0.75);
        assertSpun(plain, pos, new Quaternionf().rotationY(ANGLE));
        // a large wheel on the X axis: spun about X, facing the positive end (east)
        class_2680 onX = wheel.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11048);
        class_291 large = frame(live(new LargeWaterWheelBlockEntity(type, pos, onX, planks))).get(0);
        assertAllAt(large, class_287.Vertex::x, 0.75);
        assertSpun(large, pos, new Quaternionf().rotationX(ANGLE));
        // beyond the renderer's range nothing is drawn, by either renderer
        assertEquals(List.of(), frame(smallWheel(new class_2338(100, 0, 0))));
        assertEquals(List.of(), create.rendered());
    }

    @Test
    void wheelWithoutModelFallsBackToCreateAndOnlyItsLayerIsFlushed() {
        // A null model leaves LARGE with no template, which forces the fallback.
        WaterWheelRenderer.Variant.LARGE.bake(null);
        class_1921 other = class_1921.of("translucent");
        // One vertex is pending in the wheel's layer and one in another layer before the frame.
        immediate.getBuffer(WHEEL_LAYER).method_22912(0, 0, 0).method_1344();
        immediate.getBuffer(other).method_22912(1, 1, 1).method_1344();
        WaterWheelBlockEntity be = live(new LargeWaterWheelBlockEntity(type, new class_2338(0, 1, 0), wheel.method_9564(), planks));

        assertEquals(List.of(), frame(be), "no mesh drawn");
        assertEquals(List.of(be), create.rendered());
        // After Create draws, only the wheel's layer is flushed, in a single draw.
        assertEquals(1, immediate.draws().size());
        assertSame(WHEEL_LAYER, immediate.draws().get(0).layer());
        assertEquals(List.of(other), immediate.pendingLayers(), "other layers stay batched");
    }

    @Test
    void resourceReloadClosesCachedMeshesAndTheNextFrameUploadsAgain() {
        WaterWheelRenderer.Variant.SMALL.bake(plate(0.75F));
        WaterWheelBlockEntity be = smallWheel(new class_2338(0, 0, 0));
        class_291 before = frame(be).get(0);
        // method_43444 reports false while the mesh is still open.
        assertFalse(before.method_43444());

        // the reload bakes the models anew
        WaterWheelRenderer.Variant.SMALL.bake(plate(0.875F));
        // The reload closes every cached mesh, so later frames cannot reuse one built from the
        // previous model.
        TestClient.client().method_1521();
        assertTrue(before.method_43444(), "cached mesh closed");

        class_291 after = frame(be).get(0);
        assertNotSame(before, after);
        assertEquals(1, after.uploads());
        // 0.125 is 1 - 0.875, the new plate turned to face north, which shows the mesh came from
        // the rebaked model.
        assertAllAt(after, class_287.Vertex::z, 0.125);
        // The closed mesh was never drawn again after the reload.
        assertEquals(1, before.draws());
    }
}
