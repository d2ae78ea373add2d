/*
 * When VulkanMod is loaded, detects Create add-on machine blocks and block entities and clears
 * their stale Flywheel visuals. It also forces the chunk sections around them to rebuild. The
 * removal and state-change hooks go through forceLocalRerender, which sends a block update to the
 * client's renderer, marks the block's VulkanMod section dirty, and queues a box of nearby
 * sections in SCHEDULED_SECTION_RERENDERS. endFrame drains that queue, re-marking each box for
 * several frames. VulkanMod's renderer is reached by reflection that is resolved once and cached,
 * and each kind of message is logged at most once.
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

public final class HenryCompat {
	/**
	 * Number of endFrame calls for which a queued box keeps being re-marked; a repeat request for
	 * the same box tops its count back up instead of adding a second entry.
	 */
	private static final int RERENDER_FRAMES = 3;
	/**
	 * One-shot flags, so each message below is logged at most once per run.
	 */
	private static boolean loggedVisualCleanup;
	private static boolean loggedVulkanChunkRerender;
	private static boolean loggedVulkanResolveFailure;
	private static boolean loggedInvokeFailure;
	/**
	 * Pending section boxes, kept unique by their bounds because scheduleSectionRerender merges
	 * matching requests.
	 */
	private static final List<ScheduledSectionRerender> SCHEDULED_SECTION_RERENDERS = new ArrayList<>();
	private static VulkanAccess vulkanAccess;
	/**
	 * Set on the first lookup even when it fails, so a missing or incompatible VulkanMod is probed
	 * only once and vulkanAccess then stays null.
	 */
	private static boolean vulkanAccessResolved;

	private HenryCompat() {
	}

	/**
	 * Matches on the runtime class name, either by package prefix or by a type name appearing
	 * anywhere in it, so any class whose name merely contains, say, BoreBlockEntity also matches.
	 */
	public static boolean isHenryBlockEntity(class_2586 blockEntity) {
		if (blockEntity == null) {
			return false;
		}

		String className = blockEntity.getClass().getName();
		return className.startsWith("uwu.lopyluna.create_dd")
			|| className.startsWith("com.chocoboy.create_henry")
			|| className.startsWith("com.chocoboy.henry")
			|| className.contains("create_henry")
			|| className.contains("GoldenMixerBlockEntity")
			|| className.contains("BronzeMixerBlockEntity")
			|| className.contains("HydraulicPressBlockEntity")
			|| className.contains("IndustrialFanBlockEntity")
			|| className.contains("FurnaceEngineBlockEntity")
			|| className.contains("PoweredFlywheelBlockEntity")
			|| className.contains("KineticMotorBlockEntity")
			|| className.contains("IndustrialBrakeBlockEntity")
			|| className.contains("BoreBlockEntity")
			|| className.contains("RollTableBlockEntity");
	}

	public static boolean isHenryState(class_2680 state) {
		// Null states and states passing the method_26215 check are never targets.
		if (state == null || state.method_26215()) {
			return false;
		}

		class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
		String namespace = id.method_12836();
		// Any namespace containing create passes this gate, so plain create blocks still need a
		// path match below.
		if (!namespace.contains("henry") && !namespace.contains("create_dd") && !namespace.contains("create")) {
			return false;
		}

		String path = id.method_12832();
		// Namespaces containing henry or create_dd match on any path, so the path list only
		// filters the remaining create namespaces: create:cogwheel fails every test and returns
		// false.
		return path.contains("golden_mixer")
			|| path.contains("bronze_mixer")
			|| path.contains("hydraulic_press")
			|| path.contains("industrial_fan")
			|| path.contains("furnace_engine")
			|| path.contains("powered_flywheel")
			|| path.contains("kinetic_motor")
			|| path.contains("industrial_brake")
			|| path.contains("bore_block")
			|| path.contains("roll_table")
			|| namespace.contains("henry")
			|| namespace.contains("create_dd");
	}

	/**
	 * Judges the block currently at the entity's position rather than the entity's class, so an
	 * entity whose block has already been replaced returns false.
	 */
	public static boolean isLiveHenryBlockEntity(class_2586 blockEntity) {
		if (blockEntity == null || blockEntity.method_11015() || !blockEntity.method_11002()) {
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

		return isHenryState(state);
	}

	/**
	 * Without a client world there is no renderer to update directly, so only the queued box is
	 * used.
	 */
	public static void discardStaleVisual(class_2586 blockEntity) {
		if (!RentaVio.isVulkanModLoaded() || !isHenryBlockEntity(blockEntity)) {
			return;
		}

		class_1937 world = blockEntity.method_10997();
		class_2338 pos = blockEntity.method_11016();
		if (world != null) {
			FlywheelVisualCompat.removeVisualsAtPos(world, pos);
		}
		FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
		if (world instanceof class_638 clientWorld) {
			// Uses the entity's stored state as the old state and the world's current state as the
			// new one, with flag 8.
			forceLocalRerender(clientWorld, pos, blockEntity.method_11010(), clientWorld.method_8320(pos), 8);
		} else {
			scheduleSectionRerender(pos);
		}
	}

	/**
	 * Same cleanup as discardStaleVisual, but the world is supplied by the caller and must be
	 * non-null; the log line is written only once an actual visual was removed.
	 */
	public static void onBlockEntityRemoved(class_2586 blockEntity, class_638 world) {
		if (!RentaVio.isVulkanModLoaded() || !isHenryBlockEntity(blockEntity)) {
			return;
		}

		class_2338 pos = blockEntity.method_11016();
		boolean removed = FlywheelVisualCompat.removeVisualsAtPos(world, pos);
		FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
		forceLocalRerender(world, pos, blockEntity.method_11010(), world.method_8320(pos), 8);

		if (removed && !loggedVisualCleanup) {
			loggedVisualCleanup = true;
			RentaVio.LOGGER.info("[RentaVio] Directly removing stale Flywheel visuals for Create: Henry machines and kinetics.");
		}
	}

	/**
	 * Henry-to-Henry updates and updates involving no Henry state return without any work.
	 */
	public static void forceRerenderIfNeeded(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
		if (!RentaVio.isVulkanModLoaded()) {
			return;
		}

		boolean wasTarget = isHenryState(oldState);
		boolean isTarget = isHenryState(newState);
		if (!wasTarget && !isTarget) {
			return;
		}

		// A Henry block was replaced: drop its visuals before rebuilding the area.
		if (wasTarget && !isTarget) {
			FlywheelVisualCompat.removeVisualsAtPos(world, pos);
			forceLocalRerender(world, pos, oldState, newState, flags);
			return;
		}

		// A Henry block was placed; updates between two Henry states are left alone.
		if (!wasTarget) {
			forceLocalRerender(world, pos, oldState, newState, flags);
		}
	}

	/**
	 * Must run once per rendered frame, because this is what advances and expires the queued
	 * boxes.
	 */
	public static void endFrame() {
		runScheduledSectionRerenders();
	}

	/**
	 * Refreshes in three ways: a block update on the client renderer with bit 8 added to the
	 * caller's flags, a box queued for the next frames, and an immediate VulkanMod mark for the
	 * block's own section only.
	 */
	private static void forceLocalRerender(class_638 world, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
		class_310 client = class_310.method_1551();
		if (client != null && client.field_1769 != null) {
			client.field_1769.method_8570(world, pos, oldState, newState, flags | 8);
		}
		scheduleSectionRerender(pos);
		markVulkanSectionDirtyAroundBlock(pos, true);
	}

	private static void scheduleSectionRerender(class_2338 pos) {
		// Widens the block by 2 on each axis before converting to sections, so a block near a
		// border also covers the neighbour: x=15 gives 13..17, which spans sections 0 and 1.
		int minSectionX = class_4076.method_18675(pos.method_10263() - 2);
		int minSectionY = class_4076.method_18675(pos.method_10264() - 2);
		int minSectionZ = class_4076.method_18675(pos.method_10260() - 2);
		int maxSectionX = class_4076.method_18675(pos.method_10263() + 2);
		int maxSectionY = class_4076.method_18675(pos.method_10264() + 2);
		int maxSectionZ = class_4076.method_18675(pos.method_10260() + 2);

		// Linear search; an identical box only gets its frame count refreshed.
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
		if (SCHEDULED_SECTION_RERENDERS.isEmpty()) {
			return;
		}

		class_310 client = class_310.method_1551();
		if (client == null || client.field_1769 == null) {
			// Without a renderer the queue is dropped rather than kept until one appears.
			SCHEDULED_SECTION_RERENDERS.clear();
			return;
		}

		Iterator<ScheduledSectionRerender> iterator = SCHEDULED_SECTION_RERENDERS.iterator();
		while (iterator.hasNext()) {
			ScheduledSectionRerender rerender = iterator.next();
			for (int sectionX = rerender.minSectionX; sectionX <= rerender.maxSectionX; sectionX++) {
				for (int sectionZ = rerender.minSectionZ; sectionZ <= rerender.maxSectionZ; sectionZ++) {
					for (int sectionY = rerender.minSectionY; sectionY <= rerender.maxSectionY; sectionY++) {
						// Each section in the box is marked through both the client renderer and
						// VulkanMod, so a 2x2x2 box costs 8 pairs of calls per frame.
						client.field_1769.method_8571(sectionX, sectionY, sectionZ);
						markVulkanSectionDirty(sectionX, sectionY, sectionZ, true);
					}
				}
			}

			// tick decrements before testing, so an entry created with 3 is processed on three
			// calls: 3→2, 2→1, then 1→0 removes it.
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

	private static void markVulkanSectionDirty(int sectionX, int sectionY, int sectionZ, boolean important) {
		VulkanAccess resolvedAccess = getVulkanAccess();
		if (resolvedAccess == null) {
			return;
		}

		try {
			// getInstance is static, hence the null receiver; if it returns no renderer, the mark
			// is skipped.
			Object worldRenderer = resolvedAccess.getInstanceMethod.invoke(null);
			if (worldRenderer == null) {
				return;
			}

			resolvedAccess.setSectionDirtyMethod.invoke(worldRenderer, sectionX, sectionY, sectionZ, important);
			if (!loggedVulkanChunkRerender) {
				loggedVulkanChunkRerender = true;
				RentaVio.LOGGER.info("[RentaVio] Marking VulkanMod sections dirty for Create: Henry cleanup.");
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// Invocation failures are swallowed after a single warning, so a broken hook never
			// interrupts the caller's update.
			logInvokeFailure(e);
		}
	}

	// Resolves VulkanMod's renderer hooks once via reflection; null when VulkanMod is absent or incompatible.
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
				RentaVio.LOGGER.warn("[RentaVio] VulkanMod section refresh hooks for Henry are incompatible with this runtime.", e);
			}
			return null;
		}
	}

	private static void logInvokeFailure(Throwable throwable) {
		if (!loggedInvokeFailure) {
			loggedInvokeFailure = true;
			RentaVio.LOGGER.warn("[RentaVio] Failed to refresh Create: Henry visuals after a client update.", throwable);
		}
	}

	private static final class VulkanAccess {
		private final Method getInstanceMethod;
		private final Method setSectionDirtyMethod;

		private VulkanAccess(Method getInstanceMethod, Method setSectionDirtyMethod) {
			this.getInstanceMethod = getInstanceMethod;
			this.setSectionDirtyMethod = setSectionDirtyMethod;
		}
	}

	/**
	 * Inclusive box of section coordinates, with the number of frames it still needs.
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

		private boolean tick() {
			this.framesRemaining--;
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

		private void refresh(int framesRemaining) {
			// Taking the larger value means a refresh never shortens an entry's remaining frames.
			this.framesRemaining = Math.max(this.framesRemaining, framesRemaining);
		}
	}
}
