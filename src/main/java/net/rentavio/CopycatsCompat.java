/*
 * Decides whether a block entity or block state belongs to the copycat blocks, using the runtime
 * class name or the registry identifier. When RentaVio.isVulkanModLoaded() is true, it clears
 * Flywheel visuals at the affected position and forces the surrounding sections to rebuild. The
 * entry points are discardStaleVisual, onBlockEntityRemoved and forceRerenderIfNeeded. They drop
 * visuals through FlywheelVisualCompat, then notify client.field_1769, queue a box of sections in
 * SCHEDULED_SECTION_RERENDERS and mark VulkanMod's section dirty through reflection. endFrame must
 * be called once per frame to replay the queued boxes. All state is static with no locking, so
 * callers must stay on one thread.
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

public final class CopycatsCompat {
    /**
     * Number of endFrame calls each scheduled box is replayed for. With 3, a box is dirtied on
     * three consecutive frames and then dropped.
     */
    private static final int RERENDER_FRAMES = 3;
    private static final String COPYCATS_NAMESPACE = "copycats";
    private static final String COPYCAT_NAMESPACE = "copycat";

    /**
     * One-shot log flags: each is set to true after its first message, so every message appears at
     * most once per run.
     */
    private static boolean loggedVisualCleanup = false;
    private static boolean loggedVulkanChunkRerender = false;
    private static boolean loggedVulkanResolveFailure = false;
    private static boolean loggedInvokeFailure = false;

    /**
     * Pending section boxes. scheduleSectionRerender adds to it or refreshes an entry with
     * identical bounds, and runScheduledSectionRerenders drains it.
     */
    private static final List<ScheduledSectionRerender> SCHEDULED_SECTION_RERENDERS = new ArrayList<>();
    private static VulkanAccess vulkanAccess;
    /**
     * Set to true before the lookup is tried, so a failed lookup is never retried and vulkanAccess
     * stays null for the run.
     */
    private static boolean vulkanAccessResolved = false;

    private CopycatsCompat() {
    }

    /**
     * Matches on the runtime class: any fully qualified name containing "CopycatBlockEntity", or
     * any name starting with "com.copycatsplus.copycats". A null argument gives false.
     */
    public static boolean isCopycatBlockEntity(class_2586 blockEntity) {
        if (blockEntity == null) {
            return false;
        }

        String className = blockEntity.getClass().getName();
        return className.contains("CopycatBlockEntity") || className.startsWith("com.copycatsplus.copycats");
    }

    /**
     * States for which method_26215() is true are rejected before the registry lookup. A namespace
     * of "copycats" or "copycat" matches outright. Otherwise the path is checked, so an identifier
     * such as "othermod:copycat_panel" also matches.
     */
    public static boolean isCopycatState(class_2680 state) {
        if (state == null || state.method_26215()) {
            return false;
        }

        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String namespace = id.method_12836();
        if (COPYCATS_NAMESPACE.equals(namespace) || COPYCAT_NAMESPACE.equals(namespace)) {
            return true;
        }

        String path = id.method_12832();
        return path.contains("copycat");
    }

    /**
     * Requires four things: the class must match, method_11015() must be false, and method_11002()
     * must be true. The state now stored at the block entity's own position must also pass
     * isCopycatState. A block entity whose position now holds a different block is therefore
     * reported as not live.
     */
    public static boolean isLiveCopycatBlockEntity(class_2586 blockEntity) {
        if (!isCopycatBlockEntity(blockEntity) || blockEntity.method_11015() || !blockEntity.method_11002()) {
            return false;
        }

        class_1937 world = blockEntity.method_10997();
        if (world == null) {
            return false;
        }

        class_2338 pos = blockEntity.method_11016();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            return false;
        }

        return isCopycatState(state);
    }

    /**
     * Removes visuals two ways: by scanning storage and by queueing a Flywheel removal. For a
     * class_638 world it rerenders with the block entity's own state as old and the world's
     * current state as new. Any other world, including null, only queues a section box, which is
     * processed on the next endFrame.
     */
    public static void discardStaleVisual(class_2586 blockEntity) {
        if (!RentaVio.isVulkanModLoaded() || !isCopycatBlockEntity(blockEntity)) {
            return;
        }

        class_1937 world = blockEntity.method_10997();
        class_2338 pos = blockEntity.method_11016();
        // With a null world the storage scan is skipped. queueRemoveIfNeeded still runs but finds
        // no manager for a null world and does nothing.
        if (world != null) {
            FlywheelVisualCompat.removeVisualsAtPos(world, pos);
        }
        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
        if (world instanceof class_638 clientWorld) {
            forceLocalRerender(clientWorld, pos, blockEntity.method_11010(), clientWorld.method_8320(pos), 8);
        } else {
            scheduleSectionRerender(pos);
        }
    }

    /**
     * Same cleanup as discardStaleVisual, but the caller supplies the client world.
     */
    public static void onBlockEntityRemoved(class_2586 blockEntity, class_638 world) {
        if (!RentaVio.isVulkanModLoaded() || !isCopycatBlockEntity(blockEntity)) {
            return;
        }

        class_2338 pos = blockEntity.method_11016();
        boolean removed = FlywheelVisualCompat.removeVisualsAtPos(world, pos);
        FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
        // 8 is passed here and forceLocalRerender ORs 8 in again, so the flags value does not
        // change.
        forceLocalRerender(world, pos, blockEntity.method_11010(), world.method_8320(pos), 8);

        // removed is true only when the storage scan actually found a matching visual, so the info
        // line marks the first real cleanup.
        if (removed && !loggedVisualCleanup) {
            loggedVisualCleanup = true;
            RentaVio.LOGGER.info("[RentaVio] Directly removing stale Flywheel visuals for Create: Copycats+ blocks.");
        }
    }

    /**
     * Acts only when the old or new state is a copycat state. Copycat to non-copycat removes
     * visuals and then rerenders. Non-copycat to copycat only rerenders. Copycat to copycat does
     * nothing.
     */
    public static void forceRerenderIfNeeded(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if (!RentaVio.isVulkanModLoaded()) {
            return;
        }

        boolean wasTarget = isCopycatState(oldState);
        boolean isTarget = isCopycatState(newState);
        if (!wasTarget && !isTarget) {
            return;
        }

        if (wasTarget && !isTarget) {
            FlywheelVisualCompat.removeVisualsAtPos(world, pos);
            forceLocalRerender(world, pos, oldState, newState, flags);
            return;
        }

        // Reached only when isTarget is true, so this branch is the case where a copycat state has
        // just been placed.
        if (!wasTarget) {
            forceLocalRerender(world, pos, oldState, newState, flags);
        }
    }

    /**
     * Each call replays every pending box once and counts one frame off each.
     */
    public static void endFrame() {
        runScheduledSectionRerenders();
    }

    /**
     * Sends the change to client.field_1769.method_8570 only when both the client and that field
     * exist, always with 8 set in flags. The section box is queued and the single VulkanMod
     * section is marked dirty even when the client is missing.
     */
    private static void forceLocalRerender(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1769 != null) {
            client.field_1769.method_8570(world, pos, oldState, newState, flags | 8);
        }
        scheduleSectionRerender(pos);
        markVulkanSectionDirtyAroundBlock(pos, true);
    }

    /**
     * The bounds come from converting pos-2 and pos+2 separately on each axis with
     * class_4076.method_18675, so the box can span one or more sections per axis.
     */
    private static void scheduleSectionRerender(class_2338 pos) {
        int minSectionX = class_4076.method_18675(pos.method_10263() - 2);
        int minSectionY = class_4076.method_18675(pos.method_10264() - 2);
        int minSectionZ = class_4076.method_18675(pos.method_10260() - 2);
        int maxSectionX = class_4076.method_18675(pos.method_10263() + 2);
        int maxSectionY = class_4076.method_18675(pos.method_10264() + 2);
        int maxSectionZ = class_4076.method_18675(pos.method_10260() + 2);

        // Linear scan for an entry with exactly the same bounds. A match gets its count raised
        // back to RERENDER_FRAMES instead of adding a duplicate, and refresh uses max, so a count
        // is never lowered.
        for (ScheduledSectionRerender rerender : SCHEDULED_SECTION_RERENDERS) {
            if (rerender.matches(minSectionX, minSectionY, minSectionZ, maxSectionX, maxSectionY, maxSectionZ)) {
                rerender.refresh(RERENDER_FRAMES);
                return;
            }
        }

        SCHEDULED_SECTION_RERENDERS.add(new ScheduledSectionRerender(
                minSectionX,
                minSectionY,
                minSectionZ,
                maxSectionX,
                maxSectionY,
                maxSectionZ,
                RERENDER_FRAMES
        ));
    }

    private static void runScheduledSectionRerenders() {
        // Returns early so method_1551 is not called on frames with nothing queued.
        if (SCHEDULED_SECTION_RERENDERS.isEmpty()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Without a client or field_1769, pending boxes are discarded rather than kept for a later
        // frame.
        if (client == null || client.field_1769 == null) {
            SCHEDULED_SECTION_RERENDERS.clear();
            return;
        }

        // An explicit Iterator lets finished entries be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<ScheduledSectionRerender> iterator = SCHEDULED_SECTION_RERENDERS.iterator();
        while (iterator.hasNext()) {
            ScheduledSectionRerender rerender = iterator.next();
            // Each section in the inclusive box gets both a method_8571 call and a VulkanMod dirty
            // mark. A 2x2x2 box therefore costs 8 pairs of calls per frame.
            for (int sectionX = rerender.minSectionX; sectionX <= rerender.maxSectionX; ++sectionX) {
                for (int sectionZ = rerender.minSectionZ; sectionZ <= rerender.maxSectionZ; ++sectionZ) {
                    for (int sectionY = rerender.minSectionY; sectionY <= rerender.maxSectionY; ++sectionY) {
                        client.field_1769.method_8571(sectionX, sectionY, sectionZ);
                        markVulkanSectionDirty(sectionX, sectionY, sectionZ, true);
                    }
                }
            }

            // tick decrements before testing. Starting at 3, the count goes 2, 1, 0, and the entry
            // is removed after the third frame's pass.
            if (rerender.tick()) {
                iterator.remove();
            }
        }
    }

    /**
     * Marks only the one section converted from pos itself, not the wider box.
     */
    private static void markVulkanSectionDirtyAroundBlock(class_2338 pos, boolean important) {
        int sectionX = class_4076.method_18675(pos.method_10263());
        int sectionY = class_4076.method_18675(pos.method_10264());
        int sectionZ = class_4076.method_18675(pos.method_10260());
        markVulkanSectionDirty(sectionX, sectionY, sectionZ, important);
    }

    /**
     * Does nothing when VulkanMod's class could not be resolved. getInstance is invoked statically
     * on every call, and a null instance returns quietly. Reflection failures are logged once and
     * otherwise swallowed.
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
                RentaVio.LOGGER.info("[RentaVio] Marking VulkanMod sections dirty for Create: Copycats+ cleanup.");
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            logInvokeFailure(e);
        }
    }

    /**
     * Resolves at most once. A missing class is treated as normal and not logged. A class without
     * the expected getInstance or setSectionDirty(int, int, int, boolean) signatures logs one
     * warning, and null is returned from then on.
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
                RentaVio.LOGGER.warn("[RentaVio] VulkanMod section refresh hooks for Copycats are incompatible with this runtime.", e);
            }
            return null;
        }
    }

    /**
     * Only the first failure is logged, with its stack trace; later ones are silently dropped.
     */
    private static void logInvokeFailure(Throwable throwable) {
        if (!loggedInvokeFailure) {
            loggedInvokeFailure = true;
            RentaVio.LOGGER.warn("[RentaVio] Failed to refresh Create: Copycats+ visuals after a client update.", throwable);
        }
    }

    /**
     * An inclusive box of section coordinates plus the frames left to replay it. The bounds are
     * final, so matches compares fixed boxes, and only the frame count changes.
     */
    private static final class ScheduledSectionRerender {
        private final int minSectionX;
        private final int minSectionY;
        private final int minSectionZ;
        private final int maxSectionX;
        private final int maxSectionY;
        private final int maxSectionZ;
        private int framesRemaining;

        private ScheduledSectionRerender(int minSectionX, int minSectionY, int minSectionZ, int maxSectionX, int maxSectionY, int maxSectionZ, int framesRemaining) {
            this.minSectionX = minSectionX;
            this.minSectionY = minSectionY;
            this.minSectionZ = minSectionZ;
            this.maxSectionX = maxSectionX;
            this.maxSectionY = maxSectionY;
            this.maxSectionZ = maxSectionZ;
            this.framesRemaining = framesRemaining;
        }

        /**
         * Returns true once the count reaches zero or below, which tells the caller to remove the
         * entry.
         */
        private boolean tick() {
            --this.framesRemaining;
            return this.framesRemaining <= 0;
        }

        private boolean matches(int minSectionX, int minSectionY, int minSectionZ, int maxSectionX, int maxSectionY, int maxSectionZ) {
            return this.minSectionX == minSectionX
                    && this.minSectionY == minSectionY
                    && this.minSectionZ == minSectionZ
                    && this.maxSectionX == maxSectionX
                    && this.maxSectionY == maxSectionY
                    && this.maxSectionZ == maxSectionZ;
        }

        /**
         * Keeps the larger of the current and requested counts, so a refresh can only extend an
         * entry.
         */
        private void refresh(int framesRemaining) {
            this.framesRemaining = Math.max(this.framesRemaining, framesRemaining);
        }
    }

    /**
     * getInstanceMethod is invoked with a null receiver, so it has to be a static method.
     */
    private static final class VulkanAccess {
        private final Method getInstanceMethod;
        private final Method setSectionDirtyMethod;

        private VulkanAccess(Method getInstanceMethod, Method setSectionDirtyMethod) {
            this.getInstanceMethod = getInstanceMethod;
            this.setSectionDirtyMethod = setSectionDirtyMethod;
        }
    }
}
