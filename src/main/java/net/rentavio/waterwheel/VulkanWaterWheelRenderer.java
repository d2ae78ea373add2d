/*
 * Draws water wheel block entities with prebuilt vertex data instead of the caller's vertex
 * consumers, and returns false whenever the caller should use its usual path instead. The water
 * wheel classes and helpers are found by reflection. renderInternal checks support and reads the
 * state, material and light, then takes one of two paths. When APPLE_SILICON is true, each wheel's
 * transformed vertices are appended to one shared static builder, which endFrame uploads and draws
 * once. Otherwise a CompiledMesh is fetched from MESH_CACHE or built, then drawn at once under the
 * wheel's rotation. Both paths share generated models through MODEL_CACHE, and clearCaches
 * releases every cached buffer and all batch state.
 */
package net.rentavio.waterwheel;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.class_1087;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_287;
import net.minecraft.class_291;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.rentavio.RentaVio;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class VulkanWaterWheelRenderer {
    /**
     * One-shot log guards: compareAndSet lets exactly one caller log each message per run, even if
     * several threads race.
     */
    private static final AtomicBoolean LOGGED_ACTIVATION = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_APPLE_SILICON_BATCH = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_FAILURE = new AtomicBoolean(false);
    /**
     * Compiled meshes keyed by state, material, size and light; each holds a vertex buffer that
     * clearMeshCache must close.
     */
    private static final Map<MeshCacheKey, CompiledMesh> MESH_CACHE = new ConcurrentHashMap<>();
    /**
     * Generated models keyed without light, so wheels that differ only in light share one model.
     */
    private static final Map<ModelCacheKey, class_1087> MODEL_CACHE = new ConcurrentHashMap<>();

    /**
     * Computed once at class load; on Mac hosts this may start up to two sysctl processes.
     */
    private static final boolean APPLE_SILICON = isAppleSilicon();
    private static final int APPLE_SILICON_BATCH_INITIAL_SIZE = 2097152;
    /**
     * Batch state shared between render calls and the next endFrame; these fields are not
     * synchronized.
     */
    private static class_287 appleSiliconBatch;
    private static class_1921 appleSiliconBatchLayer;
    private static boolean appleSiliconBatchHasVertices = false;
    /**
     * Reused across frames and recreated only when missing or closed.
     */
    private static class_291 appleSiliconVertexBuffer;

    private VulkanWaterWheelRenderer() {
    }

    /**
     * AVAILABLE must be tested first: if reflection failed early, the class field inside
     * Reflection is null and isWaterWheel would throw.
     */
    public static boolean isSupportedBlockEntity(class_2586 blockEntity) {
        return Reflection.AVAILABLE && Reflection.isWaterWheel(blockEntity);
    }

    /**
     * Applies exactly the same test as isSupportedBlockEntity.
     */
    public static boolean isAnyWaterWheelBlockEntity(class_2586 blockEntity) {
        return Reflection.AVAILABLE && Reflection.isWaterWheel(blockEntity);
    }

    public static boolean render(class_2586 blockEntity, class_4587 matrices, class_4597 vertexConsumers, float tickDelta) {
        return renderInternal(blockEntity, matrices, vertexConsumers, tickDelta);
    }

    /**
     * Returns true only when the wheel was drawn or queued; every false result leaves drawing to
     * the caller.
     */
    private static boolean renderInternal(class_2586 blockEntity, class_4587 matrices, class_4597 vertexConsumers, float tickDelta) {
        if (!isSupportedBlockEntity(blockEntity)) {
            return false;
        }

        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return false;
            }

            class_2680 renderedState = blockEntity.method_11010();
            // Only states whose render type equals class_2464.field_11458 are handled here.
            if (renderedState == null || renderedState.method_26217() != class_2464.field_11458) {
                return false;
            }

            class_2680 material = Reflection.getMaterial(blockEntity);
            if (material == null) {
                return false;
            }

            boolean large = Reflection.isLargeWaterWheel(blockEntity);
            // Light is baked into the vertices, so it is read before choosing a mesh and becomes
            // part of the cache key.
            int packedLight = getPackedLight(blockEntity);
            // The batched path bakes the full pose into the vertices each frame and keeps no
            // cached mesh.
            if (APPLE_SILICON) {
                return renderAppleSiliconBatched(client, blockEntity, matrices, renderedState, material, large, packedLight);
            }

            // The base orientation is already baked into the cached mesh, so only the animation
            // rotation is applied below.
            CompiledMesh mesh = getCompiledMesh(MESH_CACHE, client.method_1541(), blockEntity, renderedState, material, large, packedLight);
            if (mesh == null) {
                return false;
            }

            class_2350.class_2351 rotationAxis = getRotationAxis(renderedState);
            float angle = Reflection.getAngleForBe(blockEntity, blockEntity.method_11016(), rotationAxis);

            // Push and pop in try/finally so a failing draw cannot leave the caller's matrix stack
            // unbalanced.
            matrices.method_22903();
            try {
                // Translate, rotate, translate back: this pivots the wheel about the block centre.
                // The corner (0,0,0) becomes (-0.5,-0.5,-0.5), is rotated about the origin, then
                // shifted back.
                matrices.method_22904(0.5, 0.5, 0.5);
                matrices.method_22907(getAxisRotation(rotationAxis, angle));
                matrices.method_22904(-0.5, -0.5, -0.5);
                mesh.render(matrices);
            } finally {
                matrices.method_22909();
            }

            if (LOGGED_ACTIVATION.compareAndSet(false, true)) {
                RentaVio.LOGGER.info("[RentaVio] Rendering Create water wheels through cached VertexBuffers under VulkanMod.");
            }

            return true;
        } catch (Throwable throwable) {
            if (LOGGED_FAILURE.compareAndSet(false, true)) {
                RentaVio.LOGGER.warn("[RentaVio] Water wheel mini-Flywheel renderer failed once; falling back to Create's normal BER path.", throwable);
            }
            return false;
        }
    }

    /**
     * Uploads and draws everything the batched path queued since the last call; it does nothing
     * unless the batch is in the started state that method_22893 reports.
     */
    public static void endFrame() {
        if (!APPLE_SILICON || appleSiliconBatch == null || !appleSiliconBatch.method_22893()) {
            return;
        }

        class_287 bufferBuilder = appleSiliconBatch;
        class_1921 renderLayer = appleSiliconBatchLayer;
        // The layer and flag are copied and reset before building, so the next
        // getAppleSiliconBatch starts a fresh batch even if the draw below throws.
        boolean hasVertices = appleSiliconBatchHasVertices;
        appleSiliconBatchLayer = null;
        appleSiliconBatchHasVertices = false;

        class_287.class_7433 builtBuffer = bufferBuilder.method_43575();
        if (builtBuffer == null) {
            return;
        }
        // An unflagged or empty result is only released through method_43585, and nothing is
        // uploaded.
        if (!hasVertices || builtBuffer.method_43584()) {
            builtBuffer.method_43585();
            return;
        }

        // Recreated only when it is missing or closed; otherwise the same buffer is refilled each
        // frame.
        if (appleSiliconVertexBuffer == null || appleSiliconVertexBuffer.method_43444()) {
            appleSiliconVertexBuffer = new class_291(class_291.class_8555.field_44794);
        }

        appleSiliconVertexBuffer.method_1353();
        try {
            appleSiliconVertexBuffer.method_1352(builtBuffer);
            renderLayer.method_23516();
            try {
                RenderSystem.setShaderTexture(0, class_1723.field_21668);
                class_5944 shader = class_757.method_34503();
                if (shader == null) {
                    return;
                }
                appleSiliconVertexBuffer.method_1353();
                // Vertices already carry each wheel's full pose from render time, so an identity
                // model matrix is passed with the current projection.
                appleSiliconVertexBuffer.method_34427(new Matrix4f(), RenderSystem.getProjectionMatrix(), shader);
            } finally {
                class_291.method_1354();
                renderLayer.method_23518();
            }
        } catch (RuntimeException | Error throwable) {
            class_291.method_1354();
            throw throwable;
        }
    }

    /**
     * Clears the cached meshes, the generated models and any batch state.
     */
    public static void clearCaches() {
        clearMeshCache();
    }

    private static void clearMeshCache() {
        // Buffers are closed before the map is cleared; clearing alone would drop the only
        // references while the buffers stayed open.
        for (CompiledMesh mesh : MESH_CACHE.values()) {
            mesh.close();
        }

        MESH_CACHE.clear();
        MODEL_CACHE.clear();
        // A batch that is still started is finished and its result released, so that data is
        // dropped rather than drawn later.
        if (appleSiliconBatch != null && appleSiliconBatch.method_22893()) {
            class_287.class_7433 builtBuffer = appleSiliconBatch.method_43575();
            if (builtBuffer != null) {
                builtBuffer.method_43585();
            }
        }
        appleSiliconBatch = null;
        appleSiliconBatchLayer = null;
        appleSiliconBatchHasVertices = false;
        if (appleSiliconVertexBuffer != null && !appleSiliconVertexBuffer.method_43444()) {
            appleSiliconVertexBuffer.close();
        }
        appleSiliconVertexBuffer = null;
    }

    /**
     * Appends this wheel's vertices to the shared batch instead of drawing; the draw happens later
     * in endFrame.
     */
    private static boolean renderAppleSiliconBatched(class_310 client, class_2586 blockEntity, class_4587 matrices, class_2680 renderedState, class_2680 material, boolean large, int packedLight) throws ReflectiveOperationException {
        class_1087 generatedModel = getGeneratedModel(renderedState, material, large);
        if (generatedModel == null) {
            return false;
        }

        // The layer is derived from class_1723.field_21668, the same texture that endFrame binds
        // to slot 0.
        class_1921 renderLayer = class_1921.method_23576(class_1723.field_21668);
        class_287 bufferBuilder = getAppleSiliconBatch(renderLayer);
        // Unlike the cached path, the base orientation is not stored in a mesh; it is multiplied
        // in for every wheel.
        class_4587 baseOrientation = Reflection.createBaseOrientationStack(renderedState, large);
        class_2350.class_2351 rotationAxis = getRotationAxis(renderedState);
        float angle = Reflection.getAngleForBe(blockEntity, blockEntity.method_11016(), rotationAxis);

        matrices.method_22903();
        try {
            matrices.method_22904(0.5, 0.5, 0.5);
            matrices.method_22907(getAxisRotation(rotationAxis, angle));
            matrices.method_22904(-0.5, -0.5, -0.5);
            // Multiplied after the animation rotation, so the model is first turned to its base
            // orientation and then spun about the block centre.
            matrices.method_34425(baseOrientation.method_23760().method_23761());
            client.method_1541().method_3350().method_3367(
                    matrices.method_23760(),
                    bufferBuilder,
                    class_2246.field_10124.method_9564(),
                    generatedModel,
                    1.0F,
                    1.0F,
                    1.0F,
                    packedLight,
                    class_4608.field_21444
            );
            // Set only after the model has been emitted; if rendering throws, the flag stays
            // unchanged and the exception reaches renderInternal.
            appleSiliconBatchHasVertices = true;
        } finally {
            matrices.method_22909();
        }

        if (LOGGED_APPLE_SILICON_BATCH.compareAndSet(false, true)) {
            RentaVio.LOGGER.info("[RentaVio] Apple Silicon detected; rendering water wheels through one reusable dynamic batch to avoid MoltenVK cached VertexBuffer corruption.");
        }

        return true;
    }

    /**
     * Creates the builder lazily, sized at least APPLE_SILICON_BATCH_INITIAL_SIZE, and starts it
     * once per frame.
     */
    private static class_287 getAppleSiliconBatch(class_1921 renderLayer) {
        if (appleSiliconBatch == null) {
            appleSiliconBatch = new class_287(Math.max(renderLayer.method_22722(), APPLE_SILICON_BATCH_INITIAL_SIZE));
        }

        // Only a builder that is not yet started records the layer and resets the flag, so the
        // second and later wheels in a frame append to the same batch.
        if (!appleSiliconBatch.method_22893()) {
            appleSiliconBatchLayer = renderLayer;
            appleSiliconBatch.method_1328(renderLayer.method_23033(), renderLayer.method_23031());
            appleSiliconBatchHasVertices = false;
        }

        return appleSiliconBatch;
    }

    /**
     * Returns the cached mesh unless it is missing or its buffer is closed; a rebuilt mesh
     * replaces the stale entry.
     */
    private static CompiledMesh getCompiledMesh(Map<MeshCacheKey, CompiledMesh> meshCache, class_776 blockRenderManager, class_2586 blockEntity, class_2680 renderedState, class_2680 material, boolean large, int packedLight) throws ReflectiveOperationException {
        MeshCacheKey key = new MeshCacheKey(renderedState, material, large, packedLight);
        CompiledMesh cached = meshCache.get(key);
        // A closed buffer may be cached, for example after being closed outside clearMeshCache, so
        // it is checked before reuse.
        if (cached != null && !cached.isClosed()) {
            return cached;
        }

        CompiledMesh compiled = buildMesh(blockRenderManager, blockEntity, renderedState, material, large, packedLight);
        if (compiled == null) {
            return null;
        }

        // A failed build stores nothing, so the next frame tries again.
        meshCache.put(key, compiled);
        return compiled;
    }

    /**
     * Bakes the generated model, in its base orientation and with the given light, into a new
     * vertex buffer; returns null if there is no model or no geometry.
     */
    private static CompiledMesh buildMesh(class_776 blockRenderManager, class_2586 blockEntity, class_2680 renderedState, class_2680 material, boolean large, int packedLight) throws ReflectiveOperationException {
        class_1087 generatedModel = getGeneratedModel(renderedState, material, large);
        if (generatedModel == null) {
            return null;
        }

        class_1921 renderLayer = class_1921.method_23576(class_1723.field_21668);
        class_4587 buildMatrices = Reflection.createBaseOrientationStack(renderedState, large);

        class_287 bufferBuilder = new class_287(renderLayer.method_22722());
        bufferBuilder.method_1328(renderLayer.method_23033(), renderLayer.method_23031());
        blockRenderManager.method_3350().method_3367(
                buildMatrices.method_23760(),
                bufferBuilder,
                class_2246.field_10124.method_9564(),
                generatedModel,
                1.0F,
                1.0F,
                1.0F,
                packedLight,
                class_4608.field_21444
        );

        class_287.class_7433 builtBuffer = bufferBuilder.method_1326();
        // Empty output is released and null is returned, so no empty buffer is ever cached.
        if (builtBuffer.method_43584()) {
            builtBuffer.method_43585();
            return null;
        }

        // Created with usage class_291.class_8555.field_44793, whereas the batch buffer uses
        // field_44794.
        class_291 vertexBuffer = new class_291(class_291.class_8555.field_44793);
        boolean uploaded = false;
        vertexBuffer.method_1353();
        try {
            vertexBuffer.method_1352(builtBuffer);
            uploaded = true;
        } finally {
            class_291.method_1354();
            // If the upload threw, the data is released and the new buffer closed before the
            // exception propagates; an error from the release itself is swallowed so the original
            // exception survives.
            if (!uploaded) {
                try {
                    builtBuffer.method_43585();
                } catch (IllegalStateException ignored) {
                    // A failed release is ignored here.
                }
                vertexBuffer.close();
            }
        }

        return new CompiledMesh(vertexBuffer, renderLayer);
    }

    /**
     * Only successful models are cached, so a null from generateModel is recomputed on the next
     * call.
     */
    private static class_1087 getGeneratedModel(class_2680 renderedState, class_2680 material, boolean large) throws ReflectiveOperationException {
        ModelCacheKey key = new ModelCacheKey(renderedState, material, large);
        class_1087 cached = MODEL_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        class_1087 baseModel = Reflection.getBaseModel(renderedState, large);
        if (baseModel == null) {
            return null;
        }

        class_1087 generatedModel = Reflection.generateModel(baseModel, material);
        if (generatedModel != null) {
            MODEL_CACHE.put(key, generatedModel);
        }
        return generatedModel;
    }

    /**
     * Prefers the axis of the field_12525 direction property, then the field_12496 axis property,
     * and falls back to class_2350.class_2351.field_11052 when the state has neither.
     */
    private static class_2350.class_2351 getRotationAxis(class_2680 state) {
        if (state.method_28501().contains(class_2741.field_12525)) {
            return state.method_11654(class_2741.field_12525).method_10166();
        }
        if (state.method_28501().contains(class_2741.field_12496)) {
            return state.method_11654(class_2741.field_12496);
        }
        return class_2350.class_2351.field_11052;
    }

    /**
     * Large wheels face the positive direction of their rotation axis; small ones use the
     * field_12525 direction if present, otherwise class_2350.field_11036.
     */
    private static class_2350 getModelFace(class_2680 state, boolean large) {
        if (large) {
            return class_2350.method_10169(getRotationAxis(state), class_2350.class_2352.field_11056);
        }
        if (state.method_28501().contains(class_2741.field_12525)) {
            return state.method_11654(class_2741.field_12525);
        }
        return class_2350.field_11036;
    }

    /**
     * The switch covers all three axis constants, each mapped to the rotation quaternion of its
     * class_7833 field.
     */
    private static Quaternionf getAxisRotation(class_2350.class_2351 axis, float angle) {
        return switch (axis) {
            case field_11048 -> class_7833.field_40714.rotation(angle);
            case field_11052 -> class_7833.field_40716.rotation(angle);
            case field_11051 -> class_7833.field_40718.rotation(angle);
        };
    }

    /**
     * Returns 0 when method_11002 is false; otherwise it asks class_761 for the light at the
     * block's position.
     */
    private static int getPackedLight(class_2586 blockEntity) {
        if (!blockEntity.method_11002()) {
            return 0;
        }
        return class_761.method_23794(blockEntity.method_10997(), blockEntity.method_11016());
    }

    /**
     * Non-Mac names return false at once. On Mac, aarch64 or arm64 means true. x86_64 or amd64
     * defers to sysctl, and any other architecture is false.
     */
    private static boolean isAppleSilicon() {
        String osName = System.getProperty("os.name", "").toLowerCase();
        String osArch = System.getProperty("os.arch", "").toLowerCase();
        if (!osName.contains("mac")) {
            return false;
        }
        if ("aarch64".equals(osArch) || "arm64".equals(osArch)) {
            return true;
        }
        if (!"x86_64".equals(osArch) && !"amd64".equals(osArch)) {
            return false;
        }

        // A value of 1 for sysctl.proc_translated means the x86_64 JVM is running under
        // translation. Otherwise hw.optional.arm64 still reports whether the hardware is
        // arm64-capable.
        Boolean translated = readMacSysctlBoolean("sysctl.proc_translated");
        if (Boolean.TRUE.equals(translated)) {
            return true;
        }
        Boolean arm64Capable = readMacSysctlBoolean("hw.optional.arm64");
        return Boolean.TRUE.equals(arm64Capable);
    }

    /**
     * Returns TRUE, FALSE, or null for a timeout, a nonzero exit, no output, unrecognised text or
     * an I/O error; callers treat null as not true.
     */
    private static Boolean readMacSysctlBoolean(String key) {
        try {
            Process process = new ProcessBuilder("sysctl", "-n", key)
                    .redirectErrorStream(true)
                    .start();
            // Waits at most 300 ms so a stuck sysctl cannot stall class loading; after a timeout
            // the process is killed and null is returned.
            if (!process.waitFor(300, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            // Only the first line is read; because stderr is merged in, error text fails both
            // matches below and yields null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String value = reader.readLine();
                if (value == null) {
                    return null;
                }
                value = value.trim();
                if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
                    return Boolean.TRUE;
                }
                if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
                    return Boolean.FALSE;
                }
            }
        } catch (IOException | InterruptedException e) {
            // Restores the interrupt flag that the interrupted wait cleared.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /**
     * Record equality compares all four components, so a change in light alone, say 0 versus
     * 15728880, produces a separate mesh.
     */
    record MeshCacheKey(class_2680 renderedState, class_2680 material, boolean large, int packedLight) {
    }

    record ModelCacheKey(class_2680 renderedState, class_2680 material, boolean large) {
    }

    /**
     * Pairs an uploaded vertex buffer with the layer whose state must be set up around each draw
     * of it.
     */
    record CompiledMesh(class_291 vertexBuffer, class_1921 renderLayer) {
        private boolean isClosed() {
            return vertexBuffer.method_43444();
        }

        /**
         * Sets up the layer state, binds the texture and buffer, draws with the current pose, then
         * unbinds and clears the state in reverse order. If class_757.method_34503 returns null,
         * the draw is skipped but the cleanup still runs.
         */
        private void render(class_4587 matrices) {
            renderLayer.method_23516();
            try {
                RenderSystem.setShaderTexture(0, class_1723.field_21668);
                class_5944 shader = class_757.method_34503();
                if (shader == null) {
                    return;
                }
                vertexBuffer.method_1353();
                try {
                    vertexBuffer.method_34427(matrices.method_23760().method_23761(), RenderSystem.getProjectionMatrix(), shader);
                } finally {
                    class_291.method_1354();
                }
            } finally {
                renderLayer.method_23518();
            }
        }

        /**
         * Skips buffers that are already closed, so a second close does nothing.
         */
        private void close() {
            if (!vertexBuffer.method_43444()) {
                vertexBuffer.close();
            }
        }
    }

    /**
     * Holds reflective handles to the water wheel classes and their helpers; every other member
     * depends on AVAILABLE being true.
     */
    private static final class Reflection {
        private static final Class<?> WATER_WHEEL_BLOCK_ENTITY_CLASS;
        private static final Class<?> LARGE_WATER_WHEEL_BLOCK_ENTITY_CLASS;
        private static final Field MATERIAL_FIELD;
        private static final Method VARIANT_OF_METHOD;
        private static final Method VARIANT_MODEL_METHOD;
        private static final Method GET_ANGLE_FOR_BE_METHOD;
        private static final Method GENERATE_MODEL_METHOD;
        private static final Method ROTATE_TO_FACE_VERTICAL_METHOD;
        private static final boolean AVAILABLE;

        static {
            // Locals let each final field be assigned exactly once after the try, whether or not a
            // lookup failed.
            Class<?> waterWheelBlockEntityClass = null;
            Class<?> largeWaterWheelBlockEntityClass = null;
            Field materialField = null;
            Method variantOfMethod = null;
            Method variantModelMethod = null;
            Method getAngleForBeMethod = null;
            Method generateModelMethod = null;
            Method rotateToFaceVerticalMethod = null;
            boolean available = false;

            try {
                waterWheelBlockEntityClass = Class.forName("com.simibubi.create.content.kinetics.waterwheel.WaterWheelBlockEntity");
                try {
                    // The large wheel class is optional; without it isLargeWaterWheel always
                    // returns false and every wheel renders as small.
                    largeWaterWheelBlockEntityClass = Class.forName("com.simibubi.create.content.kinetics.waterwheel.LargeWaterWheelBlockEntity");
                } catch (ClassNotFoundException ignored) {
                    largeWaterWheelBlockEntityClass = null;
                }

                Class<?> kineticBlockEntityClass = Class.forName("com.simibubi.create.content.kinetics.base.KineticBlockEntity");
                Class<?> kineticBlockEntityRendererClass = Class.forName("com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer");
                Class<?> waterWheelRendererClass = Class.forName("com.simibubi.create.content.kinetics.waterwheel.WaterWheelRenderer");
                Class<?> variantClass = Class.forName("com.simibubi.create.content.kinetics.waterwheel.WaterWheelRenderer$Variant");
                Class<?> cachedBuffersClass = Class.forName("net.createmod.catnip.render.CachedBuffers");

                // getField and getMethod see only public members, so any non-public or renamed
                // target makes the whole renderer unavailable.
                materialField = waterWheelBlockEntityClass.getField("material");
                variantOfMethod = variantClass.getMethod("of", boolean.class, class_2680.class);
                variantModelMethod = variantClass.getMethod("model");
                getAngleForBeMethod = kineticBlockEntityRendererClass.getMethod("getAngleForBe", kineticBlockEntityClass, class_2338.class, class_2350.class_2351.class);
                generateModelMethod = waterWheelRendererClass.getMethod("generateModel", class_1087.class, class_2680.class);
                rotateToFaceVerticalMethod = cachedBuffersClass.getMethod("rotateToFaceVertical", class_2350.class);
                // Reached only if every required lookup succeeded, so AVAILABLE is all-or-nothing.
                available = true;
            } catch (ReflectiveOperationException ignored) {
                available = false;
            }

            WATER_WHEEL_BLOCK_ENTITY_CLASS = waterWheelBlockEntityClass;
            LARGE_WATER_WHEEL_BLOCK_ENTITY_CLASS = largeWaterWheelBlockEntityClass;
            MATERIAL_FIELD = materialField;
            VARIANT_OF_METHOD = variantOfMethod;
            VARIANT_MODEL_METHOD = variantModelMethod;
            GET_ANGLE_FOR_BE_METHOD = getAngleForBeMethod;
            GENERATE_MODEL_METHOD = generateModelMethod;
            ROTATE_TO_FACE_VERTICAL_METHOD = rotateToFaceVerticalMethod;
            AVAILABLE = available;
        }

        /**
         * A null blockEntity yields false, but a null WATER_WHEEL_BLOCK_ENTITY_CLASS would throw,
         * so callers check AVAILABLE first.
         */
        private static boolean isWaterWheel(class_2586 blockEntity) {
            return blockEntity != null && WATER_WHEEL_BLOCK_ENTITY_CLASS.isInstance(blockEntity);
        }

        private static boolean isLargeWaterWheel(class_2586 blockEntity) {
            return blockEntity != null && LARGE_WATER_WHEEL_BLOCK_ENTITY_CLASS != null && LARGE_WATER_WHEEL_BLOCK_ENTITY_CLASS.isInstance(blockEntity);
        }

        private static class_2680 getMaterial(class_2586 blockEntity) throws ReflectiveOperationException {
            return (class_2680) MATERIAL_FIELD.get(blockEntity);
        }

        private static class_1087 getBaseModel(class_2680 renderedState, boolean large) throws ReflectiveOperationException {
            // Both helpers are invoked as static methods; the returned variant object supplies the
            // base model.
            Object variant = VARIANT_OF_METHOD.invoke(null, large, renderedState);
            return (class_1087) VARIANT_MODEL_METHOD.invoke(variant);
        }

        private static float getAngleForBe(class_2586 blockEntity, class_2338 pos, class_2350.class_2351 axis) throws ReflectiveOperationException {
            // The boxed result is unboxed, so a null return would throw inside renderInternal's
            // catch and cause a fallback.
            return (Float) GET_ANGLE_FOR_BE_METHOD.invoke(null, blockEntity, pos, axis);
        }

        private static class_1087 generateModel(class_1087 baseModel, class_2680 material) throws ReflectiveOperationException {
            return (class_1087) GENERATE_MODEL_METHOD.invoke(null, baseModel, material);
        }

        /**
         * The reflected method returns a supplier; calling get() here produces a fresh matrix
         * stack for each call.
         */
        @SuppressWarnings("unchecked")
        private static class_4587 createBaseOrientationStack(class_2680 renderedState, boolean large) throws ReflectiveOperationException {
            Supplier<class_4587> supplier = (Supplier<class_4587>) ROTATE_TO_FACE_VERTICAL_METHOD.invoke(
                    null,
                    getModelFace(renderedState, large)
            );
            return supplier.get();
        }
    }
}
