/*
 * Keeps Create's chain conveyor visuals consistent with vanilla and VulkanMod chunk rendering by
 * detecting chain conveyor block entities and states, forcing rerenders of the sections around
 * them, and emitting short "clear pulses" of invisible geometry into the chain render layers.
 * Create and VulkanMod members are looked up lazily through reflection, once each, into the cached
 * Access and VulkanAccess holders; when a mod is absent the lookups yield null and every hook
 * quietly does nothing. Work is spread over frames through shared static state: a pulse frame
 * counter, a list of scheduled section boxes, and two per-position throttle maps. Callers queue
 * work through the public hooks, check shouldRunRenderCleanupHooks, and call endFrame once per
 * frame to run the rerenders, spend one pulse frame and age the throttles.
 */
package net.rentavio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * Soft-dependency glue that keeps Create's chain conveyor visuals in sync with VulkanMod's chunk
 * meshes and render batches. Create is accessed only through reflection.
 */
public final class ChainConveyorCompat {
  /**
   * Frame counts consumed by endFrame; CLEAR_PULSE_QUADS is 2048, a 32 by 64 grid of quads written
   * per cleared layer.
   */
  private static final int CLEAR_PULSE_FRAMES = 12;
  private static final int SHORT_CLEAR_PULSE_FRAMES = 2;
  private static final int CLEAR_PULSE_QUADS = 32 * 64;
  private static final int CHUNK_RERENDER_FRAMES = 20;
  /**
   * How long, in endFrame calls, a position stays in RECENT_REFRESHES or RECENT_STALE_DISCARDS
   * before the same position is handled in full again.
   */
  private static final int REFRESH_THROTTLE_FRAMES = 120;
  private static final int STALE_DISCARD_THROTTLE_FRAMES = 40;

  private static final String CREATE_NAMESPACE = "create";
  private static final String CHAIN_CONVEYOR_PATH = "chain_conveyor";

  /**
   * Set once by getAccess; stays null if Create is absent or incompatible, and accessResolved
   * keeps the lookup from being retried.
   */
  private static Access access;
  private static boolean accessResolved = false;
  /**
   * One-shot flags so each info or warning message is logged at most once per session.
   */
  private static boolean loggedResolveFailure = false;
  private static boolean loggedInvokeFailure = false;
  private static boolean loggedFlush = false;
  private static boolean loggedClearPulse = false;
  private static boolean loggedChunkRerender = false;
  private static boolean loggedVulkanChunkRerender = false;
  private static boolean loggedVulkanResolveFailure = false;
  /**
   * Remaining pulse frames; raised by the schedule methods and lowered by one in each
   * clearStaleChainLayer call that finds it positive.
   */
  private static int pendingClearPulseFrames = 0;
  /**
   * Pending section boxes, each rerendered every frame until its own countdown ends.
   */
  private static final List<ScheduledSectionRerender> SCHEDULED_SECTION_RERENDERS =
      new ArrayList<>();
  /**
   * Position to frames left; presence of a key means that position was handled recently.
   */
  private static final Map<class_2338, Integer> RECENT_REFRESHES = new HashMap<>();
  private static final Map<class_2338, Integer> RECENT_STALE_DISCARDS = new HashMap<>();
  private static VulkanAccess vulkanAccess;
  private static boolean vulkanAccessResolved = false;

  private ChainConveyorCompat() {}

  /**
   * Uses exact class equality, so subclasses of Create's block entity do not match; always false
   * when Create could not be resolved.
   */
  public static boolean isChainConveyorBlockEntity(class_2586 blockEntity) {
    Access resolvedAccess = getAccess();
    return blockEntity != null
        && resolvedAccess != null
        && blockEntity.getClass() == resolvedAccess.chainConveyorBlockEntityClass;
  }

  /**
   * Null states and states for which method_26215 is true are rejected before the registry lookup;
   * otherwise the block's registry id must be exactly create:chain_conveyor.
   */
  public static boolean isChainConveyorState(class_2680 state) {
    if (state == null || state.method_26215()) {
      return false;
    }
    class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
    return CREATE_NAMESPACE.equals(id.method_12836())
        && CHAIN_CONVEYOR_PATH.equals(id.method_12832());
  }

  /**
   * Live means a chain conveyor entity for which method_11015 is false and method_11002 is true,
   * whose world still holds this same instance at its position, and whose block there is still a
   * chain conveyor; the identity check rejects an entity already replaced at that position.
   */
  public static boolean isLiveChainConveyorBlockEntity(class_2586 blockEntity) {
    if (!isChainConveyorBlockEntity(blockEntity) || blockEntity.method_11015()
        || !blockEntity.method_11002()) {
      return false;
    }

    class_1937 world = blockEntity.method_10997();
    return world != null
        && world.method_8321(blockEntity.method_11016()) == blockEntity
        && isChainConveyorState(world.method_8320(blockEntity.method_11016()));
  }

  /**
   * Only the first call for a position within 40 frames does the full work; repeats inside that
   * window only ensure a 2-frame pulse.
   */
  public static void discardStaleVisual(class_2586 blockEntity) {
    if (!isChainConveyorBlockEntity(blockEntity)) {
      return;
    }
    if (!rememberRecentlySeen(
        RECENT_STALE_DISCARDS,
        blockEntity.method_11016(),
        STALE_DISCARD_THROTTLE_FRAMES)) {
      scheduleShortChainLayerClear();
      return;
    }

    FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
    // With a client world, the entity's cached state is passed as the old state and the world's
    // current state as the new one; otherwise only an area rerender and a full pulse are queued.
    if (blockEntity.method_11002()
        && blockEntity.method_10997() instanceof class_638 clientWorld) {
      class_2680 liveState = clientWorld.method_8320(blockEntity.method_11016());
      forceChunkRerender(
          clientWorld,
          blockEntity.method_11016(),
          blockEntity.method_11010(),
          liveState,
          8);
    } else {
      scheduleSectionRerender(blockEntity.method_11016());
      scheduleChainLayerClear();
    }
  }

  /**
   * Create's connections set holds offsets; each is added to the entity's position, e.g. origin
   * (10,64,10) with offset (3,0,-2) gives (13,64,8). Non-position elements are skipped, and any
   * failure or empty set yields an empty list.
   */
  public static List<class_2338> getConnectedPositions(class_2586 blockEntity) {
    if (!isChainConveyorBlockEntity(blockEntity)) {
      return Collections.emptyList();
    }

    Access resolvedAccess = getAccess();
    if (resolvedAccess == null) {
      return Collections.emptyList();
    }

    try {
      Object value = resolvedAccess.connectionsField.get(blockEntity);
      if (!(value instanceof Set<?> connections) || connections.isEmpty()) {
        return Collections.emptyList();
      }

      class_2338 origin = blockEntity.method_11016();
      List<class_2338> connectedPositions = new ArrayList<>(connections.size());
      for (Object connection : connections) {
        if (connection instanceof class_2338 offset) {
          connectedPositions.add(origin.method_10069(
              offset.method_10263(), offset.method_10264(), offset.method_10260()));
        }
      }
      return connectedPositions;
    } catch (ReflectiveOperationException | LinkageError e) {
      logInvokeFailure(e);
      return Collections.emptyList();
    }
  }

  /**
   * If Create's removeInvalidConnections call throws, the refresh and the pulse are both skipped
   * and the failure is logged once.
   */
  public static void removeInvalidConnectionsAndRefresh(class_2586 blockEntity) {
    if (!isChainConveyorBlockEntity(blockEntity)) {
      return;
    }

    Access resolvedAccess = getAccess();
    if (resolvedAccess == null) {
      return;
    }

    try {
      resolvedAccess.removeInvalidConnectionsMethod.invoke(blockEntity);
      // May be throttled; the pulse below is scheduled either way.
      refreshVisual(blockEntity);
      scheduleChainLayerClear();
    } catch (ReflectiveOperationException | LinkageError e) {
      logInvokeFailure(e);
    }
  }

  /**
   * Throttled per position for 120 frames, so repeated calls for one conveyor inside that window
   * do nothing.
   */
  public static void refreshVisual(class_2586 blockEntity) {
    if (!isChainConveyorBlockEntity(blockEntity)
        || blockEntity.method_11015()
        || !blockEntity.method_11002()) {
      return;
    }
    if (!rememberRecentlySeen(
        RECENT_REFRESHES,
        blockEntity.method_11016(),
        REFRESH_THROTTLE_FRAMES)) {
      return;
    }

    FlywheelVisualCompat.queueUpdateIfNeeded(blockEntity);
    if (blockEntity.method_10997() instanceof class_638 clientWorld) {
      // The block itself is unchanged, so its cached state is passed as both old and new state.
      forceChunkRerender(
          clientWorld,
          blockEntity.method_11016(),
          blockEntity.method_11010(),
          blockEntity.method_11010(),
          8);
    }
    scheduleChainLayerClear();
  }

  /**
   * Skips positions where neither state is a chain conveyor.
   */
  public static void forceChunkRerenderIfNeeded(
      class_638 world,
      class_2338 pos,
      class_2680 oldState,
      class_2680 newState,
      int flags) {
    if (!isChainConveyorState(oldState) && !isChainConveyorState(newState)) {
      return;
    }
    forceChunkRerender(world, pos, oldState, newState, flags);
  }

  /**
   * Does nothing at all when there is no client or field_1769 is null, including no scheduling.
   */
  public static void forceChunkRerender(
      class_638 world,
      class_2338 pos,
      class_2680 oldState,
      class_2680 newState,
      int flags) {
    class_310 client = class_310.method_1551();
    if (client == null || client.field_1769 == null) {
      return;
    }

    // Bit 8 is ORed into the caller's flags, so it is set even when a caller passes 0.
    client.field_1769.method_8570(world, pos, oldState, newState, flags | 8);
    scheduleSectionRerender(pos);
    // Marks the 3 by 3 by 3 block of VulkanMod sections around the position, besides the delayed
    // area rerender.
    markVulkanSectionDirtyAroundBlock(pos, true);
    scheduleChainLayerClear();
    if (!loggedChunkRerender) {
      loggedChunkRerender = true;
      RentaVio.LOGGER.info(
          "[RentaVio] Forcing Create chain conveyor chunk rerenders to clear stale Vulkan chunk meshes.");
    }
  }

  /**
   * Each connected position gets its own forced rerender, then one box covering origin and all
   * connections with a 2-block margin is scheduled. Example: origin (0,64,0) and one connection
   * (20,64,5) give block bounds x -2..22, y 62..66, z -2..7. The origin is covered only by that
   * box, not by a forced rerender.
   */
  public static void forceConnectedChunkRerender(
      class_638 world,
      class_2338 origin,
      List<class_2338> connectedPositions) {
    // With no connections only the origin's area and a pulse are queued.
    if (connectedPositions.isEmpty()) {
      scheduleSectionRerender(origin);
      scheduleChainLayerClear();
      return;
    }

    int minX = origin.method_10263();
    int minY = origin.method_10264();
    int minZ = origin.method_10260();
    int maxX = origin.method_10263();
    int maxY = origin.method_10264();
    int maxZ = origin.method_10260();

    for (class_2338 connectedPos : connectedPositions) {
      minX = Math.min(minX, connectedPos.method_10263());
      minY = Math.min(minY, connectedPos.method_10264());
      minZ = Math.min(minZ, connectedPos.method_10260());
      maxX = Math.max(maxX, connectedPos.method_10263());
      maxY = Math.max(maxY, connectedPos.method_10264());
      maxZ = Math.max(maxZ, connectedPos.method_10260());
      class_2680 state = world.method_8320(connectedPos);
      forceChunkRerender(world, connectedPos, state, state, 8);
    }
    scheduleSectionRerender(
        minX - 2,
        minY - 2,
        minZ - 2,
        maxX + 2,
        maxY + 2,
        maxZ + 2);
    scheduleChainLayerClear();
  }

  /**
   * Acts only when the consumer provider is an immediate class_4598; other providers are left
   * untouched.
   */
  public static void flushChainConveyorLayers(
      class_2586 blockEntity,
      class_4597 vertexConsumers) {
    if (!(vertexConsumers instanceof class_4597.class_4598 immediate)) {
      return;
    }

    // The chain layer is skipped when Create's layer cannot be resolved; the method_23577 layer is
    // flushed regardless.
    class_1921 chainLayer = getChainRenderLayer();
    if (chainLayer != null) {
      immediate.method_22994(chainLayer);
    }
    immediate.method_22994(class_1921.method_23577());

    // The block's own layer, chosen from its state by class_4696.method_23679, is flushed only
    // when the entity has a world and its state is not rejected by method_26215.
    if (blockEntity != null && blockEntity.method_11002()
        && !blockEntity.method_11010().method_26215()) {
      immediate.method_22994(class_4696.method_23679(
          blockEntity.method_11010()));
    }
    if (!loggedFlush) {
      loggedFlush = true;
      RentaVio.LOGGER.info(
          "[RentaVio] Flushing Create chain conveyor render layers to prevent stale Vulkan batches.");
    }
  }

  /**
   * Uses max so scheduling never shortens a pulse already pending, e.g. 5 pending becomes 12.
   */
  public static void scheduleChainLayerClear() {
    pendingClearPulseFrames = Math.max(pendingClearPulseFrames, CLEAR_PULSE_FRAMES);
  }

  /**
   * Extends only a shorter pending pulse: with 5 pending it stays 5, with 0 it becomes 2.
   */
  private static void scheduleShortChainLayerClear() {
    pendingClearPulseFrames = Math.max(
        pendingClearPulseFrames,
        SHORT_CLEAR_PULSE_FRAMES);
  }

  /**
   * Stale-discard and refresh entries keep cleanup hooks running until they expire, even with no
   * pulse or rerender pending.
   */
  public static boolean shouldRunRenderCleanupHooks() {
    return pendingClearPulseFrames > 0
        || !SCHEDULED_SECTION_RERENDERS.isEmpty()
        || !RECENT_STALE_DISCARDS.isEmpty()
        || !RECENT_REFRESHES.isEmpty();
  }

  /**
   * Unlike the cleanup check above, the throttle maps are ignored here.
   */
  public static boolean shouldFlushChainConveyorLayers() {
    return pendingClearPulseFrames > 0 || !SCHEDULED_SECTION_RERENDERS.isEmpty();
  }

  /**
   * Order matters: sections are rerendered first, then one pulse frame is spent, then throttles
   * age, so an entry added with 120 frames reads 119 after its first endFrame.
   */
  public static void endFrame(class_4597.class_4598 immediate) {
    runScheduledChunkRerenders();
    clearStaleChainLayer(immediate);
    tickRecentPositions(RECENT_REFRESHES);
    tickRecentPositions(RECENT_STALE_DISCARDS);
  }

  /**
   * Each call with a pulse pending consumes one frame and draws the invisible mesh into both the
   * chain layer and the method_23577 layer.
   */
  public static void clearStaleChainLayer(class_4597.class_4598 immediate) {
    if (pendingClearPulseFrames <= 0) {
      return;
    }

    pendingClearPulseFrames--;
    clearStaleRenderLayer(immediate, getChainRenderLayer());
    clearStaleRenderLayer(immediate, class_1921.method_23577());
    if (!loggedClearPulse) {
      loggedClearPulse = true;
      RentaVio.LOGGER.info(
          "[RentaVio] Emitting temporary offscreen Create chain conveyor draws to clear stale Vulkan batches.");
    }
  }

  private static void clearStaleRenderLayer(
      class_4597.class_4598 immediate,
      class_1921 renderLayer) {
    if (renderLayer == null) {
      return;
    }

    // The mesh is written and flushed at once so it is drawn this frame rather than batched with
    // later geometry.
    class_4588 vertexConsumer = immediate.getBuffer(renderLayer);
    writeOffscreenChainClearMesh(vertexConsumer);
    immediate.method_22994(renderLayer);
  }

  /**
   * If the client or field_1769 is unavailable, every scheduled box is dropped rather than kept
   * for later.
   */
  public static void runScheduledChunkRerenders() {
    if (SCHEDULED_SECTION_RERENDERS.isEmpty()) {
      return;
    }

    class_310 client = class_310.method_1551();
    if (client == null || client.field_1769 == null) {
      SCHEDULED_SECTION_RERENDERS.clear();
      return;
    }

    Iterator<ScheduledSectionRerender> iterator = SCHEDULED_SECTION_RERENDERS.iterator();
    while (iterator.hasNext()) {
      ScheduledSectionRerender rerender = iterator.next();
      for (int sectionX = rerender.minSectionX; sectionX <= rerender.maxSectionX; sectionX++) {
        for (int sectionZ = rerender.minSectionZ; sectionZ <= rerender.maxSectionZ; sectionZ++) {
          for (int sectionY = rerender.minSectionY;
              sectionY <= rerender.maxSectionY;
              sectionY++) {
            // Every section in the inclusive box is marked for both vanilla and VulkanMod each
            // frame, so one schedule repeats for 20 frames.
            client.field_1769.method_8571(sectionX, sectionY, sectionZ);
            markVulkanSectionDirty(sectionX, sectionY, sectionZ, true);
          }
        }
      }

      // The entry is removed on the frame its countdown reaches zero, after that frame's rerender
      // has been issued.
      if (rerender.tick()) {
        iterator.remove();
      }
    }
  }

  /**
   * Covers 27 sections: the block's section and each neighbour on every axis.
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
   * VulkanAccess is resolved once; its getInstance is static, so it is invoked with a null
   * receiver, and a null instance skips the call.
   */
  private static void markVulkanSectionDirty(
      int sectionX,
      int sectionY,
      int sectionZ,
      boolean important) {
    VulkanAccess resolvedAccess = getVulkanAccess();
    if (resolvedAccess == null) {
      return;
    }

    try {
      Object worldRenderer = resolvedAccess.getInstanceMethod.invoke(null);
      if (worldRenderer == null) {
        return;
      }

      resolvedAccess.setSectionDirtyMethod.invoke(
          worldRenderer,
          sectionX,
          sectionY,
          sectionZ,
          important);
      if (!loggedVulkanChunkRerender) {
        loggedVulkanChunkRerender = true;
        RentaVio.LOGGER.info(
            "[RentaVio] Marking VulkanMod chain conveyor sections dirty directly.");
      }
    } catch (ReflectiveOperationException | LinkageError e) {
      // Shares the single invoke-failure flag, so only the first reflective failure of any kind is
      // logged.
      logInvokeFailure(e);
    }
  }

  private static void writeOffscreenChainClearMesh(class_4588 vertexConsumer) {
    // Fully transparent quads far below the world, so the layer is drawn without visible output.
    for (int i = 0; i < CLEAR_PULSE_QUADS; i++) {
      // x walks 32 columns and z 64 rows in steps of 0.03125; e.g. i = 33 gives x = 0.03125, z =
      // 0.03125. Each quad is 0.015625 wide, so the grid spans about x 0..1 and z 0..1.97.
      float x = (i & 31) * 0.03125F;
      float z = ((i >> 5) & 63) * 0.03125F;
      writeChainVertex(vertexConsumer, x, z);
      writeChainVertex(vertexConsumer, x + 0.015625F, z);
      writeChainVertex(vertexConsumer, x + 0.015625F, z + 0.015625F);
      writeChainVertex(vertexConsumer, x, z + 0.015625F);
    }
  }

  private static void writeChainVertex(class_4588 vertexConsumer, float x, float z) {
    // Every vertex sits at y -4096 with zero-valued arguments for the following attribute calls,
    // and method_1344 completes each vertex.
    vertexConsumer.method_22912(x, -4096.0, z)
        .method_1336(0, 0, 0, 0)
        .method_22913(0.0F, 0.0F)
        .method_22916(0)
        .method_22914(0.0F, 1.0F, 0.0F)
        .method_1344();
  }

  /**
   * Pads the block by 2 on every axis, e.g. (15,70,0) becomes (13,68,-2) to (17,72,2).
   */
  private static void scheduleSectionRerender(class_2338 pos) {
    scheduleSectionRerender(
        pos.method_10263() - 2,
        pos.method_10264() - 2,
        pos.method_10260() - 2,
        pos.method_10263() + 2,
        pos.method_10264() + 2,
        pos.method_10260() + 2);
  }

  private static void scheduleSectionRerender(
      int minX,
      int minY,
      int minZ,
      int maxX,
      int maxY,
      int maxZ) {
    // Block bounds are turned into section bounds with class_4076.method_18675 before comparing or
    // storing.
    int minSectionX = class_4076.method_18675(minX);
    int minSectionY = class_4076.method_18675(minY);
    int minSectionZ = class_4076.method_18675(minZ);
    int maxSectionX = class_4076.method_18675(maxX);
    int maxSectionY = class_4076.method_18675(maxY);
    int maxSectionZ = class_4076.method_18675(maxZ);

    // An identical box only has its countdown raised back to 20; overlapping but unequal boxes are
    // stored as separate entries.
    for (ScheduledSectionRerender rerender : SCHEDULED_SECTION_RERENDERS) {
      if (rerender.matches(
          minSectionX,
          minSectionY,
          minSectionZ,
          maxSectionX,
          maxSectionY,
          maxSectionZ)) {
        rerender.refresh(CHUNK_RERENDER_FRAMES);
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
        CHUNK_RERENDER_FRAMES));
  }

  /**
   * Returns true only on the first sighting and records the frames; an existing entry is not
   * refreshed, so the window counts from the first sighting.
   */
  private static boolean rememberRecentlySeen(
      Map<class_2338, Integer> recentPositions,
      class_2338 pos,
      int frames) {
    // The method_10062 result is used both for lookup and as the stored key.
    class_2338 immutablePos = pos.method_10062();
    if (recentPositions.containsKey(immutablePos)) {
      return false;
    }
    recentPositions.put(immutablePos, frames);
    return true;
  }

  /**
   * Decrements every entry and removes those reaching zero, so an entry holding 1 is removed on
   * the next tick.
   */
  private static void tickRecentPositions(Map<class_2338, Integer> recentPositions) {
    if (recentPositions.isEmpty()) {
      return;
    }

    Iterator<Map.Entry<class_2338, Integer>> iterator = recentPositions.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<class_2338, Integer> entry = iterator.next();
      int framesRemaining = entry.getValue() - 1;
      if (framesRemaining <= 0) {
        iterator.remove();
      } else {
        entry.setValue(framesRemaining);
      }
    }
  }

  /**
   * The layer is cached on Access after its first successful creation; a failed attempt caches
   * nothing and is tried again on the next call.
   */
  private static class_1921 getChainRenderLayer() {
    Access resolvedAccess = getAccess();
    if (resolvedAccess == null) {
      return null;
    }

    class_1921 cached = resolvedAccess.chainRenderLayer;
    if (cached != null) {
      return cached;
    }

    try {
      class_2960 chainLocation =
          (class_2960) resolvedAccess.chainLocationField.get(null);
      class_1921 chainRenderLayer =
          (class_1921) resolvedAccess.chainRenderLayerMethod.invoke(null, chainLocation);
      resolvedAccess.chainRenderLayer = chainRenderLayer;
      return chainRenderLayer;
    } catch (ReflectiveOperationException | LinkageError e) {
      logInvokeFailure(e);
      return null;
    }
  }

  /**
   * accessResolved is set before the attempt, so a failure is permanent for the session. A missing
   * class means Create is absent and stays silent; other failures warn once. getField and
   * getMethod find public members only.
   */
  private static Access getAccess() {
    if (accessResolved) {
      return access;
    }

    accessResolved = true;
    try {
      Class<?> chainConveyorBlockEntityClass =
          Class.forName("com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity");
      Class<?> chainConveyorRendererClass =
          Class.forName("com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorRenderer");
      Class<?> renderTypesClass =
          Class.forName("com.simibubi.create.foundation.render.RenderTypes");

      Field connectionsField = chainConveyorBlockEntityClass.getField("connections");
      Method removeInvalidConnectionsMethod =
          chainConveyorBlockEntityClass.getMethod("removeInvalidConnections");
      Field chainLocationField = chainConveyorRendererClass.getField("CHAIN_LOCATION");
      Method chainRenderLayerMethod = renderTypesClass.getMethod("chain", class_2960.class);

      access = new Access(
          chainConveyorBlockEntityClass,
          connectionsField,
          removeInvalidConnectionsMethod,
          chainLocationField,
          chainRenderLayerMethod);
      return access;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (ReflectiveOperationException | LinkageError e) {
      if (!loggedResolveFailure) {
        loggedResolveFailure = true;
        RentaVio.LOGGER.warn(
            "[RentaVio] Chain conveyor visual refresh hooks are present but incompatible with this runtime.",
            e);
      }
      return null;
    }
  }

  /**
   * Same once-only resolution as getAccess, for VulkanMod's static getInstance and
   * setSectionDirty(int, int, int, boolean).
   */
  private static VulkanAccess getVulkanAccess() {
    if (vulkanAccessResolved) {
      return vulkanAccess;
    }

    vulkanAccessResolved = true;
    try {
      Class<?> vulkanWorldRendererClass =
          Class.forName("net.vulkanmod.render.chunk.WorldRenderer");
      vulkanAccess = new VulkanAccess(
          vulkanWorldRendererClass.getMethod("getInstance"),
          vulkanWorldRendererClass.getMethod(
              "setSectionDirty",
              int.class,
              int.class,
              int.class,
              boolean.class));
      return vulkanAccess;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (ReflectiveOperationException | LinkageError e) {
      if (!loggedVulkanResolveFailure) {
        loggedVulkanResolveFailure = true;
        RentaVio.LOGGER.warn(
            "[RentaVio] VulkanMod section refresh hooks are present but incompatible with this runtime.",
            e);
      }
      return null;
    }
  }

  /**
   * One flag for all reflective call sites, so later failures of other calls are not logged.
   */
  private static void logInvokeFailure(Throwable throwable) {
    if (!loggedInvokeFailure) {
      loggedInvokeFailure = true;
      RentaVio.LOGGER.warn(
          "[RentaVio] Failed to refresh Create chain conveyor visuals after a client update.",
          throwable);
    }
  }

  /**
   * Reflective handles for Create; chainRenderLayer is the only mutable field, filled lazily by
   * getChainRenderLayer.
   */
  private static final class Access {
    private final Class<?> chainConveyorBlockEntityClass;
    private final Field connectionsField;
    private final Method removeInvalidConnectionsMethod;
    private final Field chainLocationField;
    private final Method chainRenderLayerMethod;
    private class_1921 chainRenderLayer;

    private Access(
        Class<?> chainConveyorBlockEntityClass,
        Field connectionsField,
        Method removeInvalidConnectionsMethod,
        Field chainLocationField,
        Method chainRenderLayerMethod) {
      this.chainConveyorBlockEntityClass = chainConveyorBlockEntityClass;
      this.connectionsField = connectionsField;
      this.removeInvalidConnectionsMethod = removeInvalidConnectionsMethod;
      this.chainLocationField = chainLocationField;
      this.chainRenderLayerMethod = chainRenderLayerMethod;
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
   * An inclusive box in section coordinates plus the number of frames it is still rerendered.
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
        int framesRemaining) {
      this.minSectionX = minSectionX;
      this.minSectionY = minSectionY;
      this.minSectionZ = minSectionZ;
      this.maxSectionX = maxSectionX;
      this.maxSectionY = maxSectionY;
      this.maxSectionZ = maxSectionZ;
      this.framesRemaining = framesRemaining;
    }

    /**
     * Decrements first, so a countdown of 20 reports done on the 20th call.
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
        int maxSectionZ) {
      return this.minSectionX == minSectionX
          && this.minSectionY == minSectionY
          && this.minSectionZ == minSectionZ
          && this.maxSectionX == maxSectionX
          && this.maxSectionY == maxSectionY
          && this.maxSectionZ == maxSectionZ;
    }

    /**
     * Never shortens a countdown already longer than the requested one.
     */
    private void refresh(int framesRemaining) {
      this.framesRemaining = Math.max(this.framesRemaining, framesRemaining);
    }
  }
}
