/*
 * Keeps the client view of Create's mechanical arm, mixer and press consistent when VulkanMod is
 * loaded, by removing their Flywheel visuals and forcing nearby render sections to redraw. Two
 * tests decide what counts as a target: block entity classes resolved once by name, and block
 * states matched by registry namespace and path. The removal and state-change hooks call
 * forceLocalRerender, which notifies field_1769 of the client instance, marks the block's
 * VulkanMod section dirty and queues a box of sections in a shared list. endFrame drains that
 * list, redrawing each box for RERENDER_FRAMES calls. VulkanMod methods are reached by reflection
 * and resolved once.
 */
package net.rentavio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_7923;

public final class MechanicalVisualCompat {
    /**
     * Number of endFrame calls a queued box stays queued, so a box added now is redrawn on three
     * frames and then dropped.
     */
    private static final int RERENDER_FRAMES = 3;

    private static final String CREATE_NAMESPACE = "create";
    private static final String MECHANICAL_ARM_PATH = "mechanical_arm";
    private static final String MECHANICAL_MIXER_PATH = "mechanical_mixer";
    private static final String MECHANICAL_PRESS_PATH = "mechanical_press";

    /**
     * access and vulkanAccess are resolved once. The matching resolved flag is set even when
     * lookup fails, so a missing mod costs one class lookup and not one per call.
     */
    private static Access access;
    private static boolean accessResolved = false;
    /**
     * Each logged flag limits its message to the first occurrence, so per-frame paths do not
     * flood the log.
     */
    private static boolean loggedResolveFailure = false;
    private static boolean loggedVisualCleanup = false;
    private static boolean loggedVulkanChunkRerender = false;
    private static boolean loggedVulkanResolveFailure = false;
    private static boolean loggedInvokeFailure = false;
    /**
     * Holds at most one entry per distinct box, because scheduling a matching box refreshes it
     * instead of adding a duplicate. Entries leave only when their frames run out or when the
     * renderer is missing.
     */
    private static final List<ScheduledSectionRerender> SCHEDULED_SECTION_RERENDERS = new ArrayList<>();
    private static VulkanAccess vulkanAccess;
    private static boolean vulkanAccessResolved = false;

    private MechanicalVisualCompat() {
    }

    /**
     * Compares exact runtime classes, so a subclass of one of the three Create classes does not
     * count. Returns false for null input and whenever the classes could not be resolved.
     */
    public static boolean isTargetBlockEntity(class_2586 blockEntity) {
        Access resolvedAccess = getAccess();
        return blockEntity != null
                && resolvedAccess != null
                && (blockEntity.getClass() == resolvedAccess.armBlockEntityClass
                || blockEntity.getClass() == resolvedAccess.mixerBlockEntityClass
                || blockEntity.getClass() == resolvedAccess.pressBlockEntityClass);
    }

    /**
     * Adds liveness on top of the class test: the entity must still be what its level reports at
     * its position, and the state there must still be one of the three blocks. A stale entity that
     * has been replaced at the same position fails the identity check.
     */
    public static boolean isLiveTargetBlockEntity(class_2586 blockEntity) {
        if (!isTargetBlockEntity(blockEntity) || blockEntity.method_11015() || !blockEntity.method_11002()) {
            return false;
        }

        class_1937 level = blockEntity.method_10997();
        return level != null
                && level.method_8321(blockEntity.method_11016()) == blockEntity
                && isTargetState(level.method_8320(blockEntity.method_11016()));
    }

    /**
     * Removes visuals at the position at once and also queues a removal for the entity. A client
     * level gets an immediate rerender with flag 8 from the entity's state to the current state.
     * Any other level, or a null one, only queues the section box, because forceLocalRerender
     * needs a client level.
     */
    public static void discardStaleVisual(class_2586 blockEntity) {
        if (!RentaVio.isVulkanModLoaded() || !isTargetBlockEntity(blockEntity)) {
            return;
        }

        class_1937 level = blockEntity.method_10997();
        class_2338 pos = blockEntity.method_11016();

        if (level != null) {
            FlywheelVisualCompat.removeVisualsAtPos(level, pos);
        }

        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);

        if (level instanceof class_638 clientLevel) {
            forceLocalRerender(clientLevel, pos, blockEntity.method_11010(), clientLevel.method_8320(pos), 8);
        } else {
            scheduleSectionRerender(pos);
        }
    }

    /**
     * Performs the same cleanup as discardStaleVisual for a known client level. The info message
     * is written once, and only after removeVisualsAtPos reports that it removed something.
     */
    public static void onBlockEntityRemoved(class_2586 blockEntity, class_638 level) {
        if (!RentaVio.isVulkanModLoaded() || !isTargetBlockEntity(blockEntity)) {
            return;
        }

        class_2338 pos = blockEntity.method_11016();
        boolean removed = FlywheelVisualCompat.removeVisualsAtPos(level, pos);
        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
        forceLocalRerender(level, pos, blockEntity.method_11010(), level.method_8320(pos), 8);

        if (removed && !loggedVisualCleanup) {
            loggedVisualCleanup = true;
            RentaVio.LOGGER.info(
                "[RentaVio] Directly removing stale Flywheel visuals for Create mechanical arm, mixer, and press."
            );
        }
    }

    /**
     * There are four cases. If neither state is a target, nothing happens. A target that became a
     * non-target has its visuals removed and is rerendered. A non-target that became a target is
     * only rerendered. A target that stays a target is left alone, so its existing visuals stay.
     */
    public static void forceRerenderIfNeeded(class_638 level, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }

        boolean wasTarget = isTargetState(oldState);
        boolean isTarget = isTargetState(newState);

        if (!wasTarget && !isTarget) {
            return;
        }

        if (wasTarget && !isTarget) {
            FlywheelVisualCompat.removeVisualsAtPos(level, pos);
            forceLocalRerender(level, pos, oldState, newState, flags);
            return;
        }

        if (!wasTarget) {
            forceLocalRerender(level, pos, oldState, newState, flags);
        }
    }

    /**
     * Each call counts one frame off every queued box, so the three-frame window is measured in
     * calls to this method.
     */
    public static void endFrame() {
        runScheduledSectionRerenders();
    }

    private static boolean isTargetState(class_2680 state) {
        // Null states and states for which method_26215 is true are rejected before the registry
        // lookup.
        if (state == null || state.method_26215()) {
            return false;
        }

        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        if (!CREATE_NAMESPACE.equals(id.method_12836())) {
            return false;
        }

        String path = id.method_12832();
        return MECHANICAL_ARM_PATH.equals(path)
                || MECHANICAL_MIXER_PATH.equals(path)
                || MECHANICAL_PRESS_PATH.equals(path);
    }

    /**
     * flags | 8 forces that bit on, so flags 3 becomes 11 and 8 stays 8. Only the section holding
     * the block is marked dirty at once; the surrounding sections wait for the queued box to be
     * drawn in endFrame.
     */
    private static void forceLocalRerender(class_638 level, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft != null && minecraft.field_1769 != null) {
            minecraft.field_1769.method_8570(level, pos, oldState, newState, flags | 8);
        }

        scheduleSectionRerender(pos);
        markVulkanSectionDirtyAroundBlock(pos, true);
    }

    // Queues the sections within two blocks of the position to be redrawn over the next few frames.
    private static void scheduleSectionRerender(class_2338 pos) {
        int minSectionX = class_4076.method_18675(pos.method_10263() - 2);
        int minSectionY = class_4076.method_18675(pos.method_10264() - 2);
        int minSectionZ = class_4076.method_18675(pos.method_10260() - 2);
        int maxSectionX = class_4076.method_18675(pos.method_10263() + 2);
        int maxSectionY = class_4076.method_18675(pos.method_10264() + 2);
        int maxSectionZ = class_4076.method_18675(pos.method_10260() + 2);

        // All six bounds must be equal to match, so two nearby positions that produce the same box
        // share one entry.
        for (ScheduledSectionRerender rerender : SCHEDULED_SECTION_RERENDERS) {
            if (rerender.matches(minSectionX, minSectionY, minSectionZ, maxSectionX, maxSectionY, maxSectionZ)) {
                rerender.refresh(RERENDER_FRAMES);
                return;
            }
        }

        SCHEDULED_SECTION_RERENDERS.add(
            new ScheduledSectionRerender(
                minSectionX,
                minSectionY,
                minSectionZ,
                maxSectionX,
                maxSectionY,
                maxSectionZ,
                RERENDER_FRAMES
            )
        );
    }

    private static void runScheduledSectionRerenders() {
        if (SCHEDULED_SECTION_RERENDERS.isEmpty()) {
            return;
        }

        // If the client or its field_1769 is missing, every pending box is dropped rather than
        // kept, since nothing could be redrawn.
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1769 == null) {
            SCHEDULED_SECTION_RERENDERS.clear();
            return;
        }

        Iterator<ScheduledSectionRerender> iterator = SCHEDULED_SECTION_RERENDERS.iterator();
        while (iterator.hasNext()) {
            ScheduledSectionRerender rerender = iterator.next();
            // Every section in the inclusive box is redrawn on each frame while the box is queued,
            // through field_1769 and through VulkanMod's dirty flag marked important.
            for (int sectionX = rerender.minSectionX; sectionX <= rerender.maxSectionX; sectionX++) {
                for (int sectionZ = rerender.minSectionZ; sectionZ <= rerender.maxSectionZ; sectionZ++) {
                    for (int sectionY = rerender.minSectionY; sectionY <= rerender.maxSectionY; sectionY++) {
                        minecraft.field_1769.method_8571(sectionX, sectionY, sectionZ);
                        markVulkanSectionDirty(sectionX, sectionY, sectionZ, true);
                    }
                }
            }

            // tick runs after the redraw, so a new entry with 3 frames is drawn on three calls
            // (3→2, 2→1, 1→0 and then removed). Removal goes through the iterator so the list can
            // shrink during the loop.
            if (rerender.tick()) {
                iterator.remove();
            }
        }
    }

    private static void markVulkanSectionDirtyAroundBlock(class_2338 pos, boolean important) {
        int sectionX = class_4076.method_18675(pos.method_10263());
        int sectionY = class_4076.method_18675(pos.method_10264());
        int sectionZ = class_4076.method_18675(pos.method_10260());
        markVulkanSectionDirty(sectionX, sectionY, sectionZ, important);
    }

    /**
     * getInstance is static and is invoked with a null receiver, so the current instance is
     * fetched on every call. A null instance means there is nothing to mark. Exceptions thrown
     * inside either method arrive wrapped as ReflectiveOperationException and are logged once.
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
                RentaVio.LOGGER.info(
                    "[RentaVio] Marking VulkanMod sections dirty for Create mechanical arm, mixer, and press cleanup."
                );
            }
        } catch (ReflectiveOperationException | LinkageError error) {
            logInvokeFailure(error);
        }
    }

    /**
     * A missing Create class means Create is absent and is silent. A LinkageError means the
     * classes exist but cannot load here, and is warned once. Both leave access null for good.
     */
    private static Access getAccess() {
        // The flag is set before the lookup, so a failed lookup is never retried.
        if (accessResolved) {
            return access;
        }

        accessResolved = true;
        try {
            access = new Access(
                Class.forName("com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity"),
                Class.forName("com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity"),
                Class.forName("com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity")
            );
            return access;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (LinkageError error) {
            if (!loggedResolveFailure) {
                loggedResolveFailure = true;
                RentaVio.LOGGER.warn(
                    "[RentaVio] Create mechanical visual hooks are present but incompatible with this runtime.",
                    error
                );
            }
            return null;
        }
    }

    private static VulkanAccess getVulkanAccess() {
        if (vulkanAccessResolved) {
            return vulkanAccess;
        }

        vulkanAccessResolved = true;

        // ClassNotFoundException is caught first because it is a subclass of
        // ReflectiveOperationException. An absent class is silent. A present class that lacks
        // getInstance or setSectionDirty(int, int, int, boolean) is warned about once.
        try {
            Class<?> vulkanWorldRendererClass = Class.forName("net.vulkanmod.render.chunk.WorldRenderer");
            vulkanAccess = new VulkanAccess(
                vulkanWorldRendererClass.getMethod("getInstance"),
                vulkanWorldRendererClass.getMethod("setSectionDirty", int.class, int.class, int.class, boolean.class)
            );
            return vulkanAccess;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError error) {
            if (!loggedVulkanResolveFailure) {
                loggedVulkanResolveFailure = true;
                RentaVio.LOGGER.warn(
                    "[RentaVio] VulkanMod section refresh hooks for mechanical visuals are incompatible with this runtime.",
                    error
                );
            }
            return null;
        }
    }

    /**
     * One flag covers every invocation failure, so after the first warning later failures are
     * dropped silently.
     */
    private static void logInvokeFailure(Throwable throwable) {
        if (!loggedInvokeFailure) {
            loggedInvokeFailure = true;
            RentaVio.LOGGER.warn(
                "[RentaVio] Failed to refresh Create mechanical arm, mixer, or press visuals after a client update.",
                throwable
            );
        }
    }

    /**
     * Holds the three classes that isTargetBlockEntity compares by identity. It is built only when
     * all three load, so a Create install missing any of them leaves access null.
     */
    private static final class Access {
        private final Class<?> armBlockEntityClass;
        private final Class<?> mixerBlockEntityClass;
        private final Class<?> pressBlockEntityClass;

        private Access(Class<?> armBlockEntityClass, Class<?> mixerBlockEntityClass, Class<?> pressBlockEntityClass) {
            this.armBlockEntityClass = armBlockEntityClass;
            this.mixerBlockEntityClass = mixerBlockEntityClass;
            this.pressBlockEntityClass = pressBlockEntityClass;
        }
    }

    /**
     * Pairs the two public methods found with getMethod. Both are found or nothing is stored.
     */
    private static final class VulkanAccess {
        private final Method getInstanceMethod;
        private final Method setSectionDirtyMethod;

        private VulkanAccess(Method getInstanceMethod, Method setSectionDirtyMethod) {
            this.getInstanceMethod = getInstanceMethod;
            this.setSectionDirtyMethod = setSectionDirtyMethod;
        }
    }

    /**
     * An inclusive box of section coordinates with a countdown of frames. The bounds are fixed and
     * only the countdown changes.
     */
    private static final class ScheduledSectionRerender {
        private final int minSectionX;
        private final int minSectionY;
        private final int minSectionZ;
        private final int maxSectionX;
        private final int maxSectionY;
        private final int maxSectionZ;
        private int framesRemaining;

        private ScheduledSectionRerender(
                int minSectionX,
                int minSectionY,
                int minSectionZ,
                int maxSectionX,
                int maxSectionY,
                int maxSectionZ,
                int framesRemaining
        ) {
            this.minSectionX = minSectionX;
            this.minSectionY = minSectionY;
            this.minSectionZ = minSectionZ;
            this.maxSectionX = maxSectionX;
            this.maxSectionY = maxSectionY;
            this.maxSectionZ = maxSectionZ;
            this.framesRemaining = framesRemaining;
        }

        /**
         * Returns true once the count reaches zero or below. An entry created with zero or fewer
         * frames is still redrawn once before removal.
         */
        private boolean tick() {
            framesRemaining--;
            return framesRemaining <= 0;
        }

        private boolean matches(
                int minSectionX,
                int minSectionY,
                int minSectionZ,
                int maxSectionX,
                int maxSectionY,
                int maxSectionZ
        ) {
            return this.minSectionX == minSectionX
                    && this.minSectionY == minSectionY
                    && this.minSectionZ == minSectionZ
                    && this.maxSectionX == maxSectionX
                    && this.maxSectionY == maxSectionY
                    && this.maxSectionZ == maxSectionZ;
        }

        /**
         * Never shortens the countdown: 2 remaining with refresh(3) becomes 3, while 5 remaining
         * with refresh(3) stays 5.
         */
        private void refresh(int framesRemaining) {
            this.framesRemaining = Math.max(this.framesRemaining, framesRemaining);
        }
    }
}
