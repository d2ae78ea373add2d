/*
 * Recognizes Create pulley block entities by exact runtime class and pulley block states by
 * registry id, then forces extra render refreshes when such a block appears, changes or goes away
 * on the client. The refresh entry points are discardStaleVisual, onBlockEntityRemoved and
 * forceChunkRerenderIfNeeded, and each one leads to forceChunkRerender. That method asks the
 * game's world renderer to update the block and the 3x3x3 sections around it, marks the same
 * sections dirty in VulkanMod through reflected methods, and arms a pulse counter. Each endFrame
 * call then uses up one pulse frame by drawing an offscreen mesh into the solid batch and flushing
 * it. Class and method lookups are resolved once and cached in plain static fields with no
 * locking.
 */
package net.rentavio;

import java.lang.reflect.Method;

import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_638;
import net.minecraft.class_7923;

public final class PulleyCompat {
    /**
     * Number of endFrame calls that draw the clear mesh after the most recent scheduling.
     */
    private static final int CLEAR_PULSE_FRAMES = 10;
    /**
     * 32 * 32 = 1024 quads, which matches the two 5-bit indices that writeOffscreenClearMesh takes
     * from each quad number.
     */
    private static final int CLEAR_PULSE_QUADS = 32 * 32;
    private static final String CREATE_NAMESPACE = "create";
    private static final String ROPE_PULLEY_PATH = "rope_pulley";
    private static final String ELEVATOR_PULLEY_PATH = "elevator_pulley";
    private static final String HOSE_PULLEY_PATH = "hose_pulley";

    /**
     * Hold null when the Create class is absent or fails to link, and are read only after the
     * matching resolved flag below is set.
     */
    private static Class<?> ropePulleyBlockEntityClass;
    private static Class<?> elevatorPulleyBlockEntityClass;
    private static Class<?> hosePulleyBlockEntityClass;

    /**
     * Each flag is set before its lookup runs, so a lookup that fails is never retried.
     */
    private static boolean ropeResolved = false;
    private static boolean elevatorResolved = false;
    private static boolean hoseResolved = false;
    private static boolean loggedFlush = false;
    private static boolean loggedClearPulse = false;
    private static boolean loggedChunkRerender = false;
    private static boolean loggedVulkanChunkRerender = false;
    private static boolean loggedResolveFailure = false;
    private static boolean loggedVulkanResolveFailure = false;
    private static boolean loggedInvokeFailure = false;
    /**
     * Frames of clear pulse still to draw; shouldFlushLayers reports whether it is above zero.
     */
    private static int pendingClearPulseFrames = 0;

    private static VulkanAccess vulkanAccess;
    private static boolean vulkanAccessResolved = false;

    private PulleyCompat() {
    }

    /**
     * Uses == on the class, so a subclass of the Create type does not match; returns false for
     * null or when Create is not loaded.
     */
    public static boolean isRopePulleyBlockEntity(class_2586 blockEntity) {
        Class<?> resolvedClass = getRopePulleyBlockEntityClass();
        return blockEntity != null && resolvedClass != null && blockEntity.getClass() == resolvedClass;
    }

    public static boolean isElevatorPulleyBlockEntity(class_2586 blockEntity) {
        Class<?> resolvedClass = getElevatorPulleyBlockEntityClass();
        return blockEntity != null && resolvedClass != null && blockEntity.getClass() == resolvedClass;
    }

    public static boolean isHosePulleyBlockEntity(class_2586 blockEntity) {
        Class<?> resolvedClass = getHosePulleyBlockEntityClass();
        return blockEntity != null && resolvedClass != null && blockEntity.getClass() == resolvedClass;
    }

    public static boolean isPulleyBlockEntity(class_2586 blockEntity) {
        return isRopePulleyBlockEntity(blockEntity)
            || isElevatorPulleyBlockEntity(blockEntity)
            || isHosePulleyBlockEntity(blockEntity);
    }

    /**
     * Does nothing unless the consumers are the class_4597.class_4598 type. It draws the solid
     * layer first, then the layer class_4696 assigns to the entity's block state, skipping that
     * second draw when it is the same solid layer; if the state passes the method_26215 check,
     * only solid is drawn.
     */
    public static void flushPulleyLayers(class_2586 blockEntity, class_4597 vertexConsumers) {
        if (!(vertexConsumers instanceof class_4597.class_4598 immediate)) {
            return;
        }

        class_1921 solid = class_1921.method_23577();
        immediate.method_22994(solid);

        if (blockEntity != null && !blockEntity.method_11010().method_26215()) {
            class_2680 state = blockEntity.method_11010();
            class_1921 blockLayer = class_4696.method_23679(state);
            if (blockLayer != solid) {
                immediate.method_22994(blockLayer);
            }
        }

        if (!loggedFlush) {
            loggedFlush = true;
            RentaVio.LOGGER.info("[RentaVio] Flushing Create rope pulley render layers to avoid stale Vulkan batches.");
        }
    }

    public static boolean isRopePulleyState(class_2680 state) {
        return isCreateBlockState(state, ROPE_PULLEY_PATH);
    }

    public static boolean isElevatorPulleyState(class_2680 state) {
        return isCreateBlockState(state, ELEVATOR_PULLEY_PATH);
    }

    public static boolean isHosePulleyState(class_2680 state) {
        return isCreateBlockState(state, HOSE_PULLEY_PATH);
    }

    public static boolean isPulleyState(class_2680 state) {
        return isRopePulleyState(state) || isElevatorPulleyState(state) || isHosePulleyState(state);
    }

    /**
     * Looks up the block's id in the class_7923.field_41175 registry and requires the namespace
     * "create" and an exact path match. For example, create:rope_pulley matches ROPE_PULLEY_PATH
     * but not HOSE_PULLEY_PATH.
     */
    private static boolean isCreateBlockState(class_2680 state, String path) {
        if (state == null || state.method_26215()) {
            return false;
        }

        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return CREATE_NAMESPACE.equals(id.method_12836()) && path.equals(id.method_12832());
    }

    /**
     * Live means a pulley entity for which method_11015 is false and method_11002 is true, that
     * has a world, that is the very same instance the world holds at its position, and whose
     * position still holds a pulley state. An old entity that a new one has replaced at the same
     * position fails the identity check.
     */
    public static boolean isLivePulleyBlockEntity(class_2586 blockEntity) {
        if (!isPulleyBlockEntity(blockEntity) || blockEntity.method_11015() || !blockEntity.method_11002()) {
            return false;
        }

        class_1937 world = blockEntity.method_10997();
        return world != null
            && world.method_8321(blockEntity.method_11016()) == blockEntity
            && isPulleyState(world.method_8320(blockEntity.method_11016()));
    }

    /**
     * Flywheel removal is always queued for a pulley. A full rerender, using the entity's stored
     * state as the old state and the world's current state as the new one, happens only when
     * method_11002 is true and the world is a class_638. Otherwise only the clear pulse is armed.
     */
    public static void discardStaleVisual(class_2586 blockEntity) {
        if (!isPulleyBlockEntity(blockEntity)) {
            return;
        }

        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
        if (blockEntity.method_11002() && blockEntity.method_10997() instanceof class_638 clientWorld) {
            class_2680 liveState = clientWorld.method_8320(blockEntity.method_11016());
            forceChunkRerender(clientWorld, blockEntity.method_11016(), blockEntity.method_11010(), liveState, 8);
        } else {
            scheduleLayerClear();
        }
    }

    /**
     * Same effects as discardStaleVisual's client path, but the rerender runs before the Flywheel
     * removal is queued and there is no fallback branch.
     */
    public static void onBlockEntityRemoved(class_2586 blockEntity, class_638 world) {
        if (!isPulleyBlockEntity(blockEntity)) {
            return;
        }

        forceChunkRerender(world, blockEntity.method_11016(), blockEntity.method_11010(), world.method_8320(blockEntity.method_11016()), 8);
        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
    }

    /**
     * Goes ahead when either side is a pulley, so a pulley that is replaced by a non-pulley block
     * still triggers a rerender.
     */
    public static void forceChunkRerenderIfNeeded(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if (!isPulleyState(oldState) && !isPulleyState(newState)) {
            return;
        }

        forceChunkRerender(world, pos, oldState, newState, flags);
    }

    public static boolean shouldFlushLayers() {
        return pendingClearPulseFrames > 0;
    }

    /**
     * Each call uses up at most one pulse frame, so this is meant to be called once per frame.
     */
    public static void endFrame(class_4597.class_4598 immediate) {
        clearStaleSolidLayer(immediate);
    }

    /**
     * OR-ing in 8 keeps that flag set whatever the caller passed. When the client or field_1769 is
     * null, the vanilla refresh is skipped, but VulkanMod marking and the clear pulse still run.
     */
    private static void forceChunkRerender(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1769 != null) {
            client.field_1769.method_8570(world, pos, oldState, newState, flags | 8);
            scheduleSectionRerender(pos);
        }
        markVulkanSectionDirtyAroundBlock(pos, true);
        scheduleLayerClear();

        if (!loggedChunkRerender) {
            loggedChunkRerender = true;
            RentaVio.LOGGER.info("[RentaVio] Forcing Create rope pulley chunk rerenders to clear stale Vulkan chunk meshes.");
        }
    }

    /**
     * Math.max restarts the count without stacking or shortening it: with 3 frames left it becomes
     * 10, and with 10 left it stays 10.
     */
    private static void scheduleLayerClear() {
        pendingClearPulseFrames = Math.max(pendingClearPulseFrames, CLEAR_PULSE_FRAMES);
    }

    /**
     * The counter is lowered before drawing, so arming it once gives exactly CLEAR_PULSE_FRAMES
     * draws.
     */
    private static void clearStaleSolidLayer(class_4597.class_4598 immediate) {
        if (pendingClearPulseFrames <= 0) {
            return;
        }
        pendingClearPulseFrames--;

        class_4588 vertexConsumer = immediate.getBuffer(class_1921.method_23577());
        writeOffscreenClearMesh(vertexConsumer);
        immediate.method_22994(class_1921.method_23577());

        if (!loggedClearPulse) {
            loggedClearPulse = true;
            RentaVio.LOGGER.info("[RentaVio] Emitting temporary offscreen Create rope pulley draws to clear stale Vulkan batches.");
        }
    }

    // A 32x32 grid of tiny transparent quads placed far below the world, so the solid batch is drawn without visible output.
    private static void writeOffscreenClearMesh(class_4588 vertexConsumer) {
        // Bits 0–4 of i choose the x column and bits 5–9 choose the z row, on a 1/32 grid with a
        // 1/64 quad side. For example, i = 33 gives x = 0.03125 and z = 0.03125, with corners up
        // to 0.046875.
        for (int i = 0; i < CLEAR_PULSE_QUADS; i++) {
            float x = (i & 31) * 0.03125F;
            float z = ((i >> 5) & 31) * 0.03125F;
            writeClearVertex(vertexConsumer, x, z);
            writeClearVertex(vertexConsumer, x + 0.015625F, z);
            writeClearVertex(vertexConsumer, x + 0.015625F, z + 0.015625F);
            writeClearVertex(vertexConsumer, x, z + 0.015625F);
        }
    }

    /**
     * Every vertex sits at y = -4096 with all four color components, including alpha, set to zero,
     * texture coordinates (0, 0) and a normal of (0, 1, 0).
     */
    private static void writeClearVertex(class_4588 vertexConsumer, float x, float z) {
        vertexConsumer.method_22912(x, -4096.0, z)
            .method_1336(0, 0, 0, 0)
            .method_22913(0.0F, 0.0F)
            .method_22916(0)
            .method_22914(0.0F, 1.0F, 0.0F)
            .method_1344();
    }

    /**
     * Converts each block coordinate with class_4076.method_18675, then calls method_8571 on the
     * 27 sections that lie within one step of that section on every axis.
     */
    private static void scheduleSectionRerender(class_2338 pos) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1769 == null) {
            return;
        }

        int sectionX = class_4076.method_18675(pos.method_10263());
        int sectionY = class_4076.method_18675(pos.method_10264());
        int sectionZ = class_4076.method_18675(pos.method_10260());

        for (int x = sectionX - 1; x <= sectionX + 1; x++) {
            for (int z = sectionZ - 1; z <= sectionZ + 1; z++) {
                for (int y = sectionY - 1; y <= sectionY + 1; y++) {
                    client.field_1769.method_8571(x, y, z);
                }
            }
        }
    }

    /**
     * Covers the same 27-section cube as scheduleSectionRerender, but goes through VulkanMod for
     * each cell.
     */
    private static void markVulkanSectionDirtyAroundBlock(class_2338 pos, boolean important) {
        int sectionX = class_4076.method_18675(pos.method_10263());
        int sectionY = class_4076.method_18675(pos.method_10264());
        int sectionZ = class_4076.method_18675(pos.method_10260());

        for (int x = sectionX - 1; x <= sectionX + 1; x++) {
            for (int z = sectionZ - 1; z <= sectionZ + 1; z++) {
                for (int y = sectionY - 1; y <= sectionY + 1; y++) {
                    markVulkanSectionDirty(x, y, z, important);
                }
            }
        }
    }

    /**
     * getInstance is static and so is invoked with a null receiver. Any reflection or linkage
     * failure is logged once and swallowed, so it never reaches the render caller.
     */
    private static void markVulkanSectionDirty(int sectionX, int sectionY, int sectionZ, boolean important) {
        VulkanAccess resolvedAccess = getVulkanAccess();
        if (resolvedAccess == null) {
            return;
        }

        try {
            Object worldRenderer = resolvedAccess.getInstanceMethod.invoke(null);
            if (worldRenderer == null) {
                return;
            }

            resolvedAccess.setSectionDirtyMethod.invoke(worldRenderer, sectionX, sectionY, sectionZ, important);
            if (!loggedVulkanChunkRerender) {
                loggedVulkanChunkRerender = true;
                RentaVio.LOGGER.info("[RentaVio] Marking VulkanMod rope pulley sections dirty directly.");
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            logInvokeFailure(e);
        }
    }

    /**
     * After the first call this returns the cached result, even when that result is null. A
     * missing class stays silent, while a LinkageError warns. The three resolvers share
     * loggedResolveFailure, so only the first of their warnings is ever logged.
     */
    private static Class<?> getRopePulleyBlockEntityClass() {
        if (ropeResolved) {
            return ropePulleyBlockEntityClass;
        }
        ropeResolved = true;

        try {
            ropePulleyBlockEntityClass = Class.forName("com.simibubi.create.content.contraptions.pulley.PulleyBlockEntity");
            return ropePulleyBlockEntityClass;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (LinkageError e) {
            if (!loggedResolveFailure) {
                loggedResolveFailure = true;
                RentaVio.LOGGER.warn("[RentaVio] Create rope pulley render hooks are present but incompatible with this runtime.", e);
            }
            return null;
        }
    }

    private static Class<?> getElevatorPulleyBlockEntityClass() {
        if (elevatorResolved) {
            return elevatorPulleyBlockEntityClass;
        }
        elevatorResolved = true;

        try {
            elevatorPulleyBlockEntityClass = Class.forName("com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity");
            return elevatorPulleyBlockEntityClass;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (LinkageError e) {
            if (!loggedResolveFailure) {
                loggedResolveFailure = true;
                RentaVio.LOGGER.warn("[RentaVio] Create pulley render hooks are present but incompatible with this runtime.", e);
            }
            return null;
        }
    }

    private static Class<?> getHosePulleyBlockEntityClass() {
        if (hoseResolved) {
            return hosePulleyBlockEntityClass;
        }
        hoseResolved = true;

        try {
            hosePulleyBlockEntityClass = Class.forName("com.simibubi.create.content.fluids.hosePulley.HosePulleyBlockEntity");
            return hosePulleyBlockEntityClass;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (LinkageError e) {
            if (!loggedResolveFailure) {
                loggedResolveFailure = true;
                RentaVio.LOGGER.warn("[RentaVio] Create hose pulley render hooks are present but incompatible with this runtime.", e);
            }
            return null;
        }
    }

    /**
     * Both methods have to resolve. If the class exists but either method is missing, the
     * NoSuchMethodException is logged once and VulkanAccess stays null for the rest of the run.
     */
    private static VulkanAccess getVulkanAccess() {
        if (vulkanAccessResolved) {
            return vulkanAccess;
        }
        vulkanAccessResolved = true;

        try {
            Class<?> vulkanWorldRendererClass = Class.forName("net.vulkanmod.render.chunk.WorldRenderer");
            vulkanAccess = new VulkanAccess(
                vulkanWorldRendererClass.getMethod("getInstance"),
                vulkanWorldRendererClass.getMethod("setSectionDirty", int.class, int.class, int.class, boolean.class)
            );
            return vulkanAccess;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            if (!loggedVulkanResolveFailure) {
                loggedVulkanResolveFailure = true;
                RentaVio.LOGGER.warn("[RentaVio] VulkanMod rope pulley section refresh hooks are present but incompatible with this runtime.", e);
            }
            return null;
        }
    }

    private static void logInvokeFailure(Throwable throwable) {
        if (!loggedInvokeFailure) {
            loggedInvokeFailure = true;
            RentaVio.LOGGER.warn("[RentaVio] Failed to refresh Create rope pulley visuals after a client update.", throwable);
        }
    }

    /**
     * Pairs VulkanMod's reflected getInstance and setSectionDirty methods so one resolved-or-null
     * value guards both.
     */
    private record VulkanAccess(Method getInstanceMethod, Method setSectionDirtyMethod) {
    }
}
