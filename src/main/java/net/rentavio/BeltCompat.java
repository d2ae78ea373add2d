/*
 * Recognises Create belt block entities and belt block states through reflection and, only when
 * VulkanMod is loaded, clears their Flywheel visuals and forces nearby sections to rebuild after a
 * belt is discarded, removed or changes state. The public hooks resolve the belt's controller
 * position, remove matching visuals, then call forceLocalRerender, which asks the vanilla renderer
 * for an update, marks the VulkanMod section dirty and queues a box of sections. The queue lives
 * in SCHEDULED_SECTION_RERENDERS and is only drained by endFrame, so endFrame must be called once
 * per frame for queued boxes to be rebuilt and expire. Reflective handles are looked up once and
 * cached in static fields, including failed lookups.
 */
package net.rentavio;

import java.lang.reflect.Field;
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

public final class BeltCompat {
	/**
	 * Number of endFrame calls a queued section box keeps being re-dirtied before it is dropped.
	 */
	private static final int RERENDER_FRAMES = 6;
	private static final String CREATE_NAMESPACE = "create";
	private static final String BELT_PATH = "belt";

	/**
	 * Stays null when Create is absent or its belt class has an unexpected shape; accessResolved
	 * stops the lookup from being retried.
	 */
	private static Access access;
	private static boolean accessResolved;
	private static boolean loggedResolveFailure;
	private static boolean loggedCleanup;
	private static boolean loggedVulkanChunkRerender;
	private static boolean loggedVulkanResolveFailure;
	private static boolean loggedInvokeFailure;
	private static final List<ScheduledSectionRerender> SCHEDULED_SECTION_RERENDERS = new ArrayList<>();
	private static VulkanAccess vulkanAccess;
	private static boolean vulkanAccessResolved;

	private BeltCompat() {
	}

	/**
	 * Uses exact class equality, so a subclass of the belt block entity class is not treated as a
	 * belt.
	 */
	public static boolean isBeltBlockEntity(class_2586 blockEntity) {
		Access resolvedAccess = getAccess();
		return blockEntity != null && resolvedAccess != null && blockEntity.getClass() == resolvedAccess.beltBlockEntityClass;
	}

	/**
	 * Compares the block's registry id with create:belt, so it works even when the belt class
	 * could not be resolved reflectively.
	 */
	public static boolean isBeltState(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
		return CREATE_NAMESPACE.equals(id.method_12836()) && BELT_PATH.equals(id.method_12832());
	}

	/**
	 * A belt counts as live only if the level still returns this exact instance at its position
	 * and the block state there is still a belt, so a replaced or detached instance is rejected.
	 */
	public static boolean isLiveBeltBlockEntity(class_2586 blockEntity) {
		if (!isBeltBlockEntity(blockEntity) || blockEntity.method_11015() || !blockEntity.method_11002()) {
			return false;
		}

		class_1937 level = blockEntity.method_10997();
		return level != null && level.method_8321(blockEntity.method_11016()) == blockEntity && isBeltState(level.method_8320(blockEntity.method_11016()));
	}

	public static void discardStaleVisual(class_2586 blockEntity) {
		if (!RentaVio.isVulkanModLoaded() || !isBeltBlockEntity(blockEntity)) {
			return;
		}

		class_1937 level = blockEntity.method_10997();
		class_2338 controller = getControllerPos(blockEntity);
		// Without a level only Flywheel removal and section scheduling can run.
		if (level != null) {
			removeBeltVisuals(level, controller, blockEntity.method_11016());
		}

		FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
		// On a client level the entity's cached state is passed as the old state and the level's
		// current state as the new one.
		if (level instanceof class_638 clientLevel) {
			forceLocalRerender(clientLevel, blockEntity.method_11016(), blockEntity.method_11010(), clientLevel.method_8320(blockEntity.method_11016()),
				8);
		} else {
			scheduleSectionRerender(blockEntity.method_11016());
		}
	}

	public static void onBlockEntityRemoved(class_2586 blockEntity, class_638 level) {
		if (!RentaVio.isVulkanModLoaded() || !isBeltBlockEntity(blockEntity)) {
			return;
		}

		class_2338 pos = blockEntity.method_11016();
		class_2338 controller = getControllerPos(blockEntity);
		boolean removed = removeBeltVisuals(level, controller, pos);
		FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
		forceLocalRerender(level, pos, blockEntity.method_11010(), level.method_8320(pos), 8);

		// Logged only when at least one visual was actually removed, and only once per run.
		if (removed && !loggedCleanup) {
			loggedCleanup = true;
			RentaVio.LOGGER.info("[RentaVio] Directly removing stale Flywheel visuals for Create belts.");
		}
	}

	public static void removeVisualIfNeeded(class_638 level, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
		if (!RentaVio.isVulkanModLoaded()) {
			return;
		}

		boolean wasBelt = isBeltState(oldState);
		boolean isBelt = isBeltState(newState);
		// Changes that involve no belt on either side are ignored, so ordinary block updates pay
		// only two registry lookups.
		if (!wasBelt && !isBelt) {
			return;
		}

		class_2586 blockEntity = level.method_8321(pos);
		// When the block entity is no longer a belt, the position itself stands in as the
		// controller.
		class_2338 controller = isBeltBlockEntity(blockEntity) ? getControllerPos(blockEntity) : pos;
		// A belt turning into something else purges its visuals; a belt that stays a belt only
		// gets a queued Flywheel update.
		if (wasBelt && !isBelt) {
			removeBeltVisuals(level, controller, pos);
		} else if (isBeltBlockEntity(blockEntity)) {
			FlywheelVisualCompat.queueUpdateIfNeeded(blockEntity);
		}

		forceLocalRerender(level, pos, oldState, newState, flags);
	}

	public static void endFrame() {
		runScheduledSectionRerenders();
	}

	/**
	 * The predicate accepts every belt block entity sharing the given controller, plus the one at
	 * fallbackPos, which still matches when the controller lookup failed.
	 */
	private static boolean removeBeltVisuals(class_1937 level, class_2338 controller, class_2338 fallbackPos) {
		return FlywheelVisualCompat.removeVisualsMatching(level,
			blockEntity -> isBeltBlockEntity(blockEntity) && (sameController(blockEntity, controller) || blockEntity.method_11016().equals(fallbackPos)));
	}

	private static boolean sameController(class_2586 blockEntity, class_2338 controller) {
		// A null controller never matches, leaving only the fallback position to select visuals.
		if (controller == null) {
			return false;
		}

		class_2338 blockEntityController = getControllerPos(blockEntity);
		return controller.equals(blockEntityController);
	}

	private static class_2338 getControllerPos(class_2586 blockEntity) {
		// Non-belts fall back to their own position, or null when there is no block entity.
		if (!isBeltBlockEntity(blockEntity)) {
			return blockEntity == null ? null : blockEntity.method_11016();
		}

		Access resolvedAccess = getAccess();
		if (resolvedAccess == null) {
			return blockEntity.method_11016();
		}

		try {
			Object controller = resolvedAccess.getControllerMethod.invoke(blockEntity);
			// Any result that is not a position, including null, falls back to the entity's own
			// position.
			return controller instanceof class_2338 blockPos ? blockPos : blockEntity.method_11016();
		} catch (ReflectiveOperationException | LinkageError e) {
			logInvokeFailure(e);
			return blockEntity.method_11016();
		}
	}

	/**
	 * Three refresh paths run together: an immediate renderer call with bit 8 forced into flags, a
	 * queued box repeated for RERENDER_FRAMES frames, and a direct VulkanMod dirty mark for the
	 * block's own section.
	 */
	private static void forceLocalRerender(class_638 level, class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
		class_310 client = class_310.method_1551();
		if (client != null && client.field_1769 != null) {
			client.field_1769.method_8570(level, pos, oldState, newState, flags | 8);
		}
		scheduleSectionRerender(pos);
		markVulkanSectionDirtyAroundBlock(pos, true);
	}

	/**
	 * The box covers the sections that class_4076.method_18675 maps the block coordinates minus 2
	 * and plus 2 to on each axis, so a block near a section edge also pulls in the neighbouring
	 * section.
	 */
	private static void scheduleSectionRerender(class_2338 pos) {
		int minSectionX = class_4076.method_18675(pos.method_10263() - 2);
		int minSectionY = class_4076.method_18675(pos.method_10264() - 2);
		int minSectionZ = class_4076.method_18675(pos.method_10260() - 2);
		int maxSectionX = class_4076.method_18675(pos.method_10263() + 2);
		int maxSectionY = class_4076.method_18675(pos.method_10264() + 2);
		int maxSectionZ = class_4076.method_18675(pos.method_10260() + 2);

		// An identical box already queued is refreshed instead of added twice, so repeated updates
		// at one spot keep the list from growing.
		for (ScheduledSectionRerender rerender : SCHEDULED_SECTION_RERENDERS) {
			if (rerender.matches(minSectionX, minSectionY, minSectionZ, maxSectionX, maxSectionY, maxSectionZ)) {
				rerender.refresh(RERENDER_FRAMES);
				return;
			}
		}

		SCHEDULED_SECTION_RERENDERS.add(new ScheduledSectionRerender(minSectionX, minSectionY, minSectionZ, maxSectionX, maxSectionY, maxSectionZ, RERENDER_FRAMES));
	}

	private static void runScheduledSectionRerenders() {
		if (SCHEDULED_SECTION_RERENDERS.isEmpty()) {
			return;
		}

		class_310 client = class_310.method_1551();
		// With no client or renderer the pending boxes are dropped rather than kept for a later
		// frame.
		if (client == null || client.field_1769 == null) {
			SCHEDULED_SECTION_RERENDERS.clear();
			return;
		}

		Iterator<ScheduledSectionRerender> iterator = SCHEDULED_SECTION_RERENDERS.iterator();
		while (iterator.hasNext()) {
			ScheduledSectionRerender rerender = iterator.next();
			// Every section in the inclusive box is dirtied each frame; for example x 1..2, y
			// 3..3, z 0..1 dirties four sections per call.
			for (int sectionX = rerender.minSectionX; sectionX <= rerender.maxSectionX; sectionX++) {
				for (int sectionZ = rerender.minSectionZ; sectionZ <= rerender.maxSectionZ; sectionZ++) {
					for (int sectionY = rerender.minSectionY; sectionY <= rerender.maxSectionY; sectionY++) {
						client.field_1769.method_8571(sectionX, sectionY, sectionZ);
						markVulkanSectionDirty(sectionX, sectionY, sectionZ, true);
					}
				}
			}

			// A box added with 6 frames is dirtied on six consecutive calls and removed after the
			// sixth, when tick brings it to 0.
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
			// getInstance is static, hence the null receiver; a missing renderer instance is
			// skipped without logging.
			Object worldRenderer = resolvedAccess.getInstanceMethod.invoke(null);
			if (worldRenderer == null) {
				return;
			}
			resolvedAccess.setSectionDirtyMethod.invoke(worldRenderer, sectionX, sectionY, sectionZ, important);
			// The info line is written once, on the first successful dirty mark.
			if (!loggedVulkanChunkRerender) {
				loggedVulkanChunkRerender = true;
				RentaVio.LOGGER.info("[RentaVio] Marking VulkanMod sections dirty for Create belt cleanup.");
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			logInvokeFailure(e);
		}
	}

	private static Access getAccess() {
		if (accessResolved) {
			return access;
		}

		// Set before the lookup so a failure is cached as null and never retried.
		accessResolved = true;
		try {
			Class<?> beltBlockEntityClass = Class.forName("com.simibubi.create.content.kinetics.belt.BeltBlockEntity");
			Method getControllerMethod = beltBlockEntityClass.getMethod("getController");
			// The whole lookup fails unless both getController and the declared controller field
			// exist.
			Field controllerField = beltBlockEntityClass.getDeclaredField("controller");
			controllerField.setAccessible(true);
			access = new Access(beltBlockEntityClass, getControllerMethod, controllerField);
			return access;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException | LinkageError e) {
			if (!loggedResolveFailure) {
				loggedResolveFailure = true;
				RentaVio.LOGGER.warn("[RentaVio] Create belt visual hooks are present but incompatible with this runtime.", e);
			}
			return null;
		}
	}

	private static VulkanAccess getVulkanAccess() {
		if (vulkanAccessResolved) {
			return vulkanAccess;
		}

		// Cached like getAccess; a missing VulkanMod class yields null silently, other failures
		// are logged once.
		vulkanAccessResolved = true;
		try {
			Class<?> vulkanWorldRendererClass = Class.forName("net.vulkanmod.render.chunk.WorldRenderer");
			vulkanAccess = new VulkanAccess(
				vulkanWorldRendererClass.getMethod("getInstance"),
				vulkanWorldRendererClass.getMethod("setSectionDirty", int.class, int.class, int.class, boolean.class)
			);
			return vulkanAccess;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException | LinkageError e) {
			if (!loggedVulkanResolveFailure) {
				loggedVulkanResolveFailure = true;
				RentaVio.LOGGER.warn("[RentaVio] VulkanMod section refresh hooks for belts are incompatible with this runtime.", e);
			}
			return null;
		}
	}

	/**
	 * One flag is shared by every reflective call site, so only the first invocation failure of
	 * any kind is logged.
	 */
	private static void logInvokeFailure(Throwable throwable) {
		if (!loggedInvokeFailure) {
			loggedInvokeFailure = true;
			RentaVio.LOGGER.warn("[RentaVio] Failed to refresh Create belt visuals after a client update.", throwable);
		}
	}

	/**
	 * Holds the reflective handles resolved for the belt block entity class.
	 */
	private static final class Access {
		private final Class<?> beltBlockEntityClass;
		private final Method getControllerMethod;
		private final Field controllerField;

		private Access(Class<?> beltBlockEntityClass, Method getControllerMethod, Field controllerField) {
			this.beltBlockEntityClass = beltBlockEntityClass;
			this.getControllerMethod = getControllerMethod;
			this.controllerField = controllerField;
		}
	}

	/**
	 * Holds the VulkanMod renderer's static instance accessor and its section-dirty method.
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
	 * An inclusive box of section coordinates plus a countdown of the frames it still needs.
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
		 * Returns true once the countdown reaches zero or below, telling the caller to remove the
		 * box.
		 */
		private boolean tick() {
			this.framesRemaining--;
			return this.framesRemaining <= 0;
		}

		/**
		 * Only exact box equality counts; overlapping boxes are still stored separately.
		 */
		private boolean matches(int minSectionX, int minSectionY, int minSectionZ, int maxSectionX, int maxSectionY, int maxSectionZ) {
			return this.minSectionX == minSectionX
				&& this.minSectionY == minSectionY
				&& this.minSectionZ == minSectionZ
				&& this.maxSectionX == maxSectionX
				&& this.maxSectionY == maxSectionY
				&& this.maxSectionZ == maxSectionZ;
		}

		/**
		 * Taking the maximum never shortens a countdown: a box with 2 frames left refreshed with 6
		 * goes back to 6.
		 */
		private void refresh(int framesRemaining) {
			this.framesRemaining = Math.max(this.framesRemaining, framesRemaining);
		}
	}
}
