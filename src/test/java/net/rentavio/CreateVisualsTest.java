/*
 * Drives Create and add-on block entities through the client world, Flywheel's visual manager, the
 * block entity dispatcher and both the vanilla and VulkanMod world renderers, then inspects their
 * recorded block updates, dirty sections, queued visual operations and draws. Each test instance
 * gets a fresh world and drains pending frame work first, so the records hold only what the test
 * causes. Tests cover stale block entities, visuals queued on block changes, belt and chain
 * conveyor removal, scheduled rerenders, clear pulses, render distance and the wrapper model's
 * part context.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.chocoboy.create_henry.content.golden_mixer.GoldenMixerBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.CopycatBlockEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;
import com.simibubi.create.content.contraptions.pulley.PulleyBlockEntity;
import com.simibubi.create.content.fluids.hosePulley.HosePulleyBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.zurrtum.create.client.infrastructure.model.WrapperBlockStateModel;

import dev.engine_room.flywheel.api.visualization.VisualManager;
import dev.engine_room.flywheel.api.visualization.VisualManager.Queued;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import net.minecraft.class_1087;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2514;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_7923;
import net.minecraft.class_824;
import net.vulkanmod.render.chunk.WorldRenderer;

import org.junit.jupiter.api.Test;

/** Create block-entity visuals under VulkanMod, driven through the stand-in client. */
class CreateVisualsTest {
    interface Maker {
        class_2586 make(class_2591<?> type, class_2338 pos, class_2680 state);
    }

    record Kind(class_2248 block, Maker maker) {
    }

    /**
     * Each call registers a new block under the id, and later code compares these instances by
     * identity.
     */
    static final class_2248 BELT = block("create:belt"), CHAIN = block("create:chain_conveyor"), ROPE = block("create:rope_pulley"),
        PRESS = block("create:mechanical_press"), COPYCAT = block("copycats:copycat_slab"), COPYCAT_STEP = block("copycats:copycat_step"),
        HENRY = block("create_henry:golden_mixer"), SHAFT = block("create:shaft"), STONE = block("minecraft:stone");
    static final class_2680 AIR = class_2246.field_10124.method_9564();
    /** Chain conveyor first: the six kinds, then the other pulley and mechanical classes. */
    static final List<Kind> KINDS = List.of(new Kind(CHAIN, ChainConveyorBlockEntity::new), new Kind(BELT, BeltBlockEntity::new),
        new Kind(ROPE, PulleyBlockEntity::new), new Kind(PRESS, MechanicalPressBlockEntity::new), new Kind(COPYCAT, CopycatBlockEntity::new),
        new Kind(HENRY, GoldenMixerBlockEntity::new), new Kind(block("create:elevator_pulley"), ElevatorPulleyBlockEntity::new),
        new Kind(block("create:hose_pulley"), HosePulleyBlockEntity::new), new Kind(block("create:mechanical_arm"), ArmBlockEntity::new),
        new Kind(block("create:mechanical_mixer"), MechanicalMixerBlockEntity::new));

    /**
     * Both rely on the order of KINDS: index 0 is the chain conveyor and index 1 the belt.
     */
    static final Kind CHAIN_CONVEYOR = KINDS.get(0), BELT_SEGMENT = KINDS.get(1);

    final class_638 world = TestClient.freshWorld();
    final class_761 renderer = TestClient.client().field_1769;
    final WorldRenderer vulkan = WorldRenderer.getInstance();
    final VisualManager<class_2586> visuals = VisualizationManager.get(world).blockEntities();
    /**
     * The same buffer source the end-of-frame hook passes to the chain conveyor and pulley
     * helpers, so clear-pulse draws show up here.
     */
    final class_4597.class_4598 immediate = TestClient.client().method_22940().method_23000();

    CreateVisualsTest() {
        drain();
    }

    static class_2248 block(String id) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(id), new class_2248(true, class_2464.field_11458, null));
    }

    /**
     * The arithmetic shift floors, so x = -20 maps to section -2, not -1.
     */
    static class_2338 section(class_2338 pos) {
        return new class_2338(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
    }

    /** Runs out what earlier work scheduled, then forgets the records. */
    void drain() {
        // Forty frames outlast the longest scheduled rerender seen here, 20 frames for a chain
        // conveyor, so no earlier box is still pending.
        for (int i = 0; i < 40; i++) {
            renderer.method_22710();
        }
        renderer.clearRecords();
        vulkan.clearRecords();
    }

    <T extends class_2586> T place(class_1937 level, Kind kind, class_2338 pos) {
        // The block state goes in first, so the block entity is added at a position already
        // holding its own block.
        level.method_8652(pos, kind.block().method_9564(), 3);
        @SuppressWarnings("unchecked")
        T be = (T) kind.maker().make(new class_2591<>(kind.block()), pos, kind.block().method_9564());
        level.method_8438(be);
        return be;
    }

    /**
     * Starting a Flywheel frame right after queueing creates the visual before the test goes on.
     */
    void withVisual(class_2586 be) {
        visuals.queueAdd(be);
        visuals.beginFrame();
    }

    /** Renders through the dispatcher with the camera at the origin; true when the block entity's renderer drew. */
    @SuppressWarnings("unchecked")
    boolean render(class_2586 be) {
        // A fresh dispatcher per call holds only the recording renderer below, so a draw can come
        // only from this block entity.
        class_824 dispatcher = new class_824();
        List<class_2586> drawn = new ArrayList<>();
        dispatcher.register((class_2591<class_2586>) be.method_11017(), (e, delta, matrices, consumers, light, overlay) -> drawn.add(e));
        dispatcher.method_3555(be, 0, new class_4587(), immediate);
        return !drawn.isEmpty();
    }

    /**
     * Checks the whole discard path: the render is cancelled, the visual is gone after the next
     * Flywheel frame, and the following world frame marks the entity's section dirty in both
     * renderers.
     */
    void assertDiscarded(class_2586 be, String what) {
        withVisual(be);
        // Clearing here leaves only the discard's own dirty sections for the checks below.
        renderer.clearRecords();
        vulkan.clearRecords();
        assertFalse(render(be), what + ": render cancelled");
        // Flywheel applies the removal when a frame begins, so the storage check has to follow
        // this call.
        visuals.beginFrame();
        assertFalse(visuals.getStorage().has(be), what + ": visual gone");
        // The rerender is marked at frame end, so one world frame must run before the
        // dirty-section checks.
        renderer.method_22710();
        class_2338 section = section(be.method_11016());
        assertTrue(renderer.dirtySections().contains(section), what + ": vanilla section");
        assertTrue(vulkan.dirtySections().contains(section), what + ": VulkanMod section");
    }

    @Test
    void staleCreateBlockEntitiesAreDiscardedOnRenderWhileLiveOnesRender() {
        for (Kind kind : KINDS) {
            class_2586 be = place(world, kind, new class_2338(8, 40, 8 + KINDS.indexOf(kind)));
            drain();
            assertTrue(render(be), kind.block() + " live");
            // Marks the block entity removed while its block stays, which alone has to make it
            // stale.
            be.method_11012();
            assertDiscarded(be, kind.block() + " removed");
        }
    }

    @Test
    void aBlockEntityWhoseBlockIsGoneOrThatWasReplacedIsStale() {
        for (Kind kind : KINDS) {
            // Kinds sit 5 blocks apart in z, from 0 to 45, and stone takes each position so the
            // entity's own block is absent.
            class_2338 pos = new class_2338(-20, 8, 5 * KINDS.indexOf(kind));
            world.method_8652(pos, STONE.method_9564(), 3);
            class_2586 be = kind.maker().make(new class_2591<>(kind.block()), pos, kind.block().method_9564());
            world.method_8438(be);
            drain();
            assertDiscarded(be, kind.block() + " block gone");
            if (kind.block() != COPYCAT && kind.block() != HENRY) {
                world.method_8652(pos, kind.block().method_9564(), 3);
                // A second entity of the same type is given the world but never added, so the
                // world's entity at that position is still the first one.
                class_2586 notInItsChunk = kind.maker().make(be.method_11017(), pos, kind.block().method_9564());
                notInItsChunk.method_31662(world);
                drain();
                assertDiscarded(notInItsChunk, kind.block() + " not the one at its position");
            }
        }
    }

    @Test
    void blockChangeToCreateStateQueuesFlywheelAddThenUpdate() {
        class_2338 pos = new class_2338(3, 60, 3);
        // The entity is added before its block is set, so the state change is what queues
        // Flywheel's add and update.
        class_2586 be = new class_2586(new class_2591<>(SHAFT), pos, SHAFT.method_9564());
        world.method_8438(be);
        world.method_8652(pos, SHAFT.method_9564(), 3);
        assertEquals(List.of(new Queued<>("add", be), new Queued<>("update", be)), visuals.queued());
        visuals.beginFrame();
        world.method_8652(pos, SHAFT.method_9564(), 3);
        world.method_8652(pos.method_10069(1, 0, 0), new class_2248().method_9564(), 3);
        assertEquals(List.of(), visuals.queued(), "same state, or no Create or block-entity state");
    }

    @Test
    void beltTurnedIntoAnotherBlockDropsTheVisualsOfItsWholeBelt() {
        BeltBlockEntity controller = place(world, BELT_SEGMENT, new class_2338(0, 70, 0));
        BeltBlockEntity segment = place(world, BELT_SEGMENT, new class_2338(1, 70, 0));
        BeltBlockEntity otherBelt = place(world, BELT_SEGMENT, new class_2338(2, 70, 0));
        // otherBelt gets no controller link, so it stands for a separate belt.
        segment.setController(controller.method_11016());
        List.of(controller, segment, otherBelt).forEach(this::withVisual);
        // Turning one segment into air has to drop the visuals of the whole belt, including the
        // untouched controller.
        world.method_8652(segment.method_11016(), AIR, 3);
        visuals.beginFrame();
        assertFalse(visuals.getStorage().has(controller));
        assertFalse(visuals.getStorage().has(segment));
        assertTrue(visuals.getStorage().has(otherBelt));
    }

    @Test
    void copycatPlacedRerendersWhileCopycatSwapsAndUnrelatedChangesDoNothing() {
        class_2338 pos = new class_2338(40, 100, 40);
        world.method_8652(pos, COPYCAT.method_9564(), 3);
        // Placing the copycat records the game's own update with flags 3, then one with flags 11,
        // and VulkanMod marks the position's section dirty.
        assertEquals(List.of(3, 11), renderer.blockUpdates().stream().map(class_761.BlockUpdate::flags).toList());
        assertEquals(List.of(section(pos)), vulkan.dirtySections());
        drain();
        // Swapping to another copycat and placing stone above add only the game's own two updates
        // and no dirty sections.
        world.method_8652(pos, COPYCAT_STEP.method_9564(), 3);
        world.method_8652(pos.method_10069(0, 1, 0), STONE.method_9564(), 3);
        renderer.method_22710();
        assertEquals(2, renderer.blockUpdates().size(), "only the game's own updates");
        assertEquals(List.of(), renderer.dirtySections());
        assertEquals(List.of(), vulkan.dirtySections());
    }

    @Test
    void removingAChainConveyorRerendersItsSpanThenPrunesAndRefreshesTheConnectedOnes() {
        // a at (200, 64, 200), b at (240, 64, 200), c at (200, 70, 164); the connections below are
        // offsets from each conveyor to its other end.
        class_2338 a = new class_2338(200, 64, 200), b = a.method_10069(40, 0, 0), c = a.method_10069(0, 6, -36);
        ChainConveyorBlockEntity ab = place(world, CHAIN_CONVEYOR, a), bb = place(world, CHAIN_CONVEYOR, b), cb = place(world, CHAIN_CONVEYOR, c);
        ab.connections.addAll(List.of(new class_2338(40, 0, 0), new class_2338(0, 6, -36)));
        bb.connections.add(new class_2338(-40, 0, 0));
        // c links to a and to b, so once a is removed c keeps only (40, -6, 36), its link to b.
        cb.connections.addAll(List.of(new class_2338(0, -6, 36), new class_2338(40, -6, 36)));
        drain();
        // Removing a on the client rerenders the other ends, prunes their links to a, and queues
        // add then update for both; a's own queue entries are filtered out below.
        world.method_8544(a);
        assertTrue(renderer.blockUpdates().stream().map(class_761.BlockUpdate::pos).toList().containsAll(List.of(b, c)));
        assertEquals(Set.of(), bb.connections);
        assertEquals(Set.of(new class_2338(40, -6, 36)), cb.connections);
        assertEquals(Set.of(new Queued<>("add", bb), new Queued<>("update", bb), new Queued<>("add", cb), new Queued<>("update", cb)),
            Set.copyOf(visuals.queued().stream().filter(q -> q.obj() != ab).toList()));
        renderer.method_22710();
        Set<class_2338> span = new HashSet<>();
        // The box spans the three ends padded by two blocks: x 198..242, y 62..72, z 162..202,
        // which is sections x 12..15, y 3..4, z 10..12, 24 sections in all.
        for (int x = 198 >> 4; x <= 242 >> 4; x++) {
            for (int y = 62 >> 4; y <= 72 >> 4; y++) {
                for (int z = 162 >> 4; z <= 202 >> 4; z++) {
                    span.add(new class_2338(x, y, z));
                }
            }
        }
        assertTrue(renderer.dirtySections().containsAll(span), "the box spanning all three ends");

        class_3218 server = new class_3218();
        ChainConveyorBlockEntity sa = place(server, CHAIN_CONVEYOR, a), sb = place(server, CHAIN_CONVEYOR, b);
        sa.connections.add(new class_2338(40, 0, 0));
        sb.connections.add(new class_2338(-40, 0, 0));
        renderer.clearRecords();
        // On a server level the removal records no block update and leaves b's link to a.
        server.method_8544(a);
        assertEquals(List.of(), renderer.blockUpdates());
        assertEquals(Set.of(new class_2338(-40, 0, 0)), sb.connections);
    }

    @Test
    void otherCreateBlockEntitiesLeavingAClientChunkLoseTheirVisualsAndRerender() {
        // Index 0, the chain conveyor, is left out because its removal is tested above.
        for (Kind kind : KINDS.subList(1, KINDS.size())) {
            class_2338 pos = new class_2338(-60, 30, 7 * KINDS.indexOf(kind));
            class_2586 be = place(world, kind, pos);
            drain();
            withVisual(be);
            // The expected rerender is a block update with flags 8 whose old and new states are
            // both the kind's block.
            world.method_8544(pos);
            visuals.beginFrame();
            assertFalse(visuals.getStorage().has(be), kind.block() + " visual");
            class_2680 state = kind.block().method_9564();
            assertTrue(renderer.blockUpdates().contains(new class_761.BlockUpdate(pos, state, state, 8)), kind.block() + " rerender");
        }
    }

    @Test
    void scheduledBoxesAreMarkedDirtyOnTheirNumberOfFramesThenStop() {
        class_2338 pos = new class_2338(8, 72, 8);
        // The first six kinds with the rope pulley skipped: chain conveyor, belt, press, copycat
        // and golden mixer.
        for (Kind kind : KINDS.subList(0, 6)) {
            if (kind.block() == ROPE) {
                continue;
            }
            // Expected dirty frames: 6 for the belt, 20 for the chain conveyor, 3 for the press,
            // copycat and golden mixer, all inside the 30 frames counted.
            int expected = kind.block() == BELT ? 6 : kind.block() == CHAIN ? 20 : 3;
            world.method_8652(pos, AIR, 3);
            drain();
            world.method_8652(pos, kind.block().method_9564(), 3);
            int marked = 0;
            for (int frame = 0; frame < 30; frame++) {
                renderer.clearRecords();
                renderer.method_22710();
                marked += renderer.dirtySections().contains(section(pos)) ? 1 : 0;
            }
            assertEquals(expected, marked, kind.block().toString());
        }
    }

    @Test
    void clearPulsesDrawTransparentQuadsFarBelowTheWorldForTheirNumberOfFrames() {
        // Within 30 frames the chain conveyor gives 24 draws of 8192 vertices and the rope pulley
        // 10 draws of 4096 vertices.
        assertEquals(12 * 2, pulseDraws(CHAIN, 8192));
        assertEquals(10, pulseDraws(ROPE, 4096));
    }

    int pulseDraws(class_2248 block, int vertices) {
        class_2338 pos = new class_2338(100, 30, -100);
        world.method_8652(pos, AIR, 3);
        drain();
        // Flushes the buffer source so geometry left from the drain is not counted as a pulse.
        immediate.method_22993();
        world.method_8652(pos, block.method_9564(), 3);
        int before = immediate.draws().size();
        for (int frame = 0; frame < 30; frame++) {
            renderer.method_22710();
        }
        List<class_4597.class_4598.Draw> draws = immediate.draws().subList(before, immediate.draws().size());
        for (class_4597.class_4598.Draw draw : draws) {
            assertEquals(vertices, draw.vertices().size(), draw.layer().toString());
            // Every vertex sits at y -4096, far below the world, with alpha 0, so the pulse shows
            // nothing.
            assertTrue(draw.vertices().stream().allMatch(v -> v.y() == -4096 && v.color() >>> 24 == 0));
        }
        return draws.size();
    }

    @Test
    void clientReadOfAChainConveyorRefreshesItsVisualOncePerWindow() {
        class_2338 pos = new class_2338(-300, 64, 40);
        ChainConveyorBlockEntity be = place(world, CHAIN_CONVEYOR, pos);
        drain();
        class_2487 tag = new class_2487();
        class_2499 connections = new class_2499();
        connections.add(new class_2514(new class_2338(3, 0, 0).method_10063()));
        tag.method_10566("Connections", connections);
        // true marks a client read; the one connection is the packed offset (3, 0, 0).
        be.read(tag, true);
        assertEquals(List.of(new Queued<>("add", be), new Queued<>("update", be)), visuals.queued());
        assertEquals(List.of(new class_761.BlockUpdate(pos, CHAIN.method_9564(), CHAIN.method_9564(), 8)), renderer.blockUpdates());
        visuals.beginFrame();
        // After 119 more frames the conveyor is still inside its window, so the next client read,
        // and a server read, change nothing.
        for (int frame = 0; frame < 119; frame++) {
            renderer.method_22710();
        }
        renderer.clearRecords();
        be.read(tag, true);
        ChainConveyorBlockEntity onServer = place(new class_3218(), CHAIN_CONVEYOR, pos.method_10069(1, 0, 0));
        onServer.read(tag, false);
        int draws = immediate.draws().size();
        // This is the 120th frame since the first read, and no queue entry, block update or clear
        // pulse appears.
        renderer.method_22710();
        assertEquals(List.of(), visuals.queued());
        assertEquals(List.of(), renderer.blockUpdates());
        assertEquals(draws, immediate.draws().size(), "no clear pulse");
        // By 130 frames after the first read the window is over, so the next client read refreshes
        // again.
        for (int frame = 0; frame < 10; frame++) {
            renderer.method_22710();
        }
        renderer.clearRecords();
        be.read(tag, true);
        assertEquals(1, renderer.blockUpdates().size(), "refreshed again once its window is over");
    }

    @Test
    void createBlockEntitiesRenderOutToTheViewDistancePlusOneChunk() {
        class_2591<?> create = class_2378.method_10230(class_7923.field_41181, class_2960.method_60654("create:gearbox"), new class_2591<>(SHAFT));
        class_2591<?> other = new class_2591<>(SHAFT);
        // With view distance 12 a Create type renders up to 12 * 16 + 16 = 208 blocks, exclusive,
        // so x 207 draws and x 208 does not.
        TestClient.client().field_1690.setViewDistance(12);
        assertTrue(render(at(create, 207)), "12 chunks + 16 = 208 blocks");
        assertFalse(render(at(create, 208)));
        // A type not registered as a Create type is not extended and fails at the same 207 blocks.
        assertFalse(render(at(other, 207)), "others keep their own range");
        TestClient.client().field_1690.setViewDistance(4);
        // At distance 4 the limit is 4 * 16 + 16 = 80 blocks, so 79 draws and 100 does not;
        // finally restores 12 for later tests.
        try {
            assertFalse(render(at(create, 100)));
            assertTrue(render(at(create, 79)));
        } finally {
            TestClient.client().field_1690.setViewDistance(12);
        }
    }

    class_2586 at(class_2591<?> type, int x) {
        class_2586 be = new class_2586(type, new class_2338(x, 0, 0), SHAFT.method_9564());
        world.method_8438(be);
        return be;
    }

    @Test
    void wrapperModelAskedForPartsDuringABlockRenderGetsThatRendersContext() {
        class_1087 wrapped = (state, face, random) -> List.of();
        WrapperBlockStateModel model = new WrapperBlockStateModel(wrapped);
        class_776 blocks = new class_776();
        // The wrapper's part collector serves as the shaft's model, so the block render below asks
        // the wrapper for its parts.
        blocks.setModel(SHAFT, model::method_68513);
        class_2338 pos = new class_2338(1, 2, 3);
        List<Object> parts = new ArrayList<>();
        blocks.method_3355(SHAFT.method_9564(), pos, world, new class_4587(), new class_287(64), true, parts);
        // Inside a block render each part carries that render's world, position and state.
        assertEquals(List.of(new WrapperBlockStateModel.PartWithInfo(wrapped, world, pos, SHAFT.method_9564())), parts);
        List<Object> outside = new ArrayList<>();
        model.method_68513(class_5819.create(), outside);
        assertEquals(List.of(wrapped), outside);
    }
}
