/*
 * When vulkanmod is loaded, this mixin takes over VulkanMod's SpriteUpdateUtil.transitionLayouts.
 * It reads the static doUpload flag and the transitionedLayouts set by reflection, then records
 * each image's readOnlyLayout on command buffers from ImageUploadHelper.INSTANCE, submitting every
 * SAFE_TRANSITION_BATCH_SIZE images. The reflective handles are resolved by
 * rentavio$resolveReflection on first use and kept in static fields. On success the set is cleared
 * and the original method is cancelled. If doUpload is false, the set is empty, or any reflective
 * or runtime error occurs, the original method runs instead.
 */
package net.rentavio.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.rentavio.RentaVio;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces VulkanMod's sprite image layout transitions with a version that records and
 * submits them in fixed-size batches. Falls back to the original path if anything fails.
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.render.texture.SpriteUpdateUtil")
public abstract class SpriteUpdateUtilMixin {
    @Unique
    private static final boolean VULKANMOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");

    /**
     * Upper bound on the transitions recorded into one command buffer before it is submitted.
     */
    @Unique
    private static final int SAFE_TRANSITION_BATCH_SIZE = 16;

    @Unique
    private static boolean rentavio$loggedSafeSpriteTransitions = false;

    @Unique
    private static boolean rentavio$loggedSafeSpriteTransitionFailure = false;

    /**
     * Becomes non-null once resolution has run, and rentavio$resolveReflection uses it as the
     * marker to skip repeat lookups.
     */
    @Unique
    private static Field rentavio$doUploadField;

    @Unique
    private static Field rentavio$transitionedLayoutsField;

    @Unique
    private static Field rentavio$imageUploadHelperInstanceField;

    @Unique
    private static Method rentavio$getOrStartCommandBufferMethod;

    @Unique
    private static Method rentavio$submitCommandsMethod;

    @Unique
    private static Method rentavio$getHandleMethod;

    @Unique
    private static Method rentavio$readOnlyLayoutMethod;

    @Inject(
            method = "transitionLayouts",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void rentavio$transitionSpriteLayoutsSafely(CallbackInfo ci) {
        if (!VULKANMOD_LOADED) {
            return;
        }

        try {
            rentavio$resolveReflection();

            // Returns without cancelling, so the original method handles the non-upload case and
            // the empty case itself.
            if (!rentavio$doUploadField.getBoolean(null)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Set<Object> transitionedLayouts = (Set<Object>) rentavio$transitionedLayoutsField.get(null);
            if (transitionedLayouts.isEmpty()) {
                return;
            }

            Object imageUploadHelper = rentavio$imageUploadHelperInstanceField.get(null);
            // Iterates over a snapshot of the set, so the loop does not depend on the live set and
            // the set can be cleared afterwards.
            List<Object> images = new ArrayList<>(transitionedLayouts);

            // Submits any commands already pending on the helper, so earlier work goes out before
            // the transitions are recorded.
            rentavio$submitCommandsMethod.invoke(imageUploadHelper);

            Object commandBuffer = null;
            VkCommandBuffer handle = null;
            int batchCount = 0;

            for (Object image : images) {
                // A command buffer is fetched lazily at the start of each batch; its handle is the
                // VkCommandBuffer that readOnlyLayout records into.
                if (commandBuffer == null) {
                    commandBuffer = rentavio$getOrStartCommandBufferMethod.invoke(imageUploadHelper);
                    handle = (VkCommandBuffer) rentavio$getHandleMethod.invoke(commandBuffer);
                }

                // Each image gets its own stack frame, popped by try-with-resources, so stack
                // allocations do not accumulate across the loop.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    rentavio$readOnlyLayoutMethod.invoke(image, stack, handle);
                }

                batchCount++;
                // Example with 40 images: a submit follows the 16th and the 32nd image, and the
                // remaining 8 go out in the submit after the loop.
                if (batchCount >= SAFE_TRANSITION_BATCH_SIZE) {
                    rentavio$submitCommandsMethod.invoke(imageUploadHelper);
                    commandBuffer = null;
                    handle = null;
                    batchCount = 0;
                }
            }

            rentavio$submitCommandsMethod.invoke(imageUploadHelper);
            // The set is cleared only after every submit has returned; on an exception it keeps
            // its entries and the original method sees all of them.
            transitionedLayouts.clear();

            if (!rentavio$loggedSafeSpriteTransitions) {
                rentavio$loggedSafeSpriteTransitions = true;
                RentaVio.LOGGER.info(
                        "[RentaVio] Using safer batched sprite layout transitions for VulkanMod texture uploads."
                );
            }

            // Cancelling only at this point means the original transitions run whenever this path
            // returns early or throws.
            ci.cancel();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // This also catches exceptions thrown inside invoked VulkanMod methods, which arrive
            // wrapped as InvocationTargetException; after the one-time warning the handler returns
            // without cancelling.
            if (!rentavio$loggedSafeSpriteTransitionFailure) {
                rentavio$loggedSafeSpriteTransitionFailure = true;
                RentaVio.LOGGER.warn(
                        "[RentaVio] Failed to apply safer VulkanMod sprite layout batching; falling back to the original path.",
                        e
                );
            }
        }
    }

    @Unique
    private static void rentavio$resolveReflection() throws ReflectiveOperationException {
        // Returns at once on every call after the first completed resolution.
        if (rentavio$doUploadField != null) {
            return;
        }

        // Private fields are found with getDeclaredField and made accessible, while methods are
        // found with getMethod, so those methods must be public.
        Class<?> spriteUpdateUtilClass = Class.forName("net.vulkanmod.render.texture.SpriteUpdateUtil");
        rentavio$doUploadField = spriteUpdateUtilClass.getDeclaredField("doUpload");
        rentavio$doUploadField.setAccessible(true);

        rentavio$transitionedLayoutsField = spriteUpdateUtilClass.getDeclaredField("transitionedLayouts");
        rentavio$transitionedLayoutsField.setAccessible(true);

        Class<?> imageUploadHelperClass = Class.forName("net.vulkanmod.render.texture.ImageUploadHelper");
        rentavio$imageUploadHelperInstanceField = imageUploadHelperClass.getDeclaredField("INSTANCE");
        rentavio$imageUploadHelperInstanceField.setAccessible(true);

        rentavio$getOrStartCommandBufferMethod = imageUploadHelperClass.getMethod("getOrStartCommandBuffer");
        rentavio$submitCommandsMethod = imageUploadHelperClass.getMethod("submitCommands");

        Class<?> commandBufferClass = Class.forName("net.vulkanmod.vulkan.queue.CommandPool$CommandBuffer");
        rentavio$getHandleMethod = commandBufferClass.getMethod("getHandle");

        Class<?> vulkanImageClass = Class.forName("net.vulkanmod.vulkan.texture.VulkanImage");
        // readOnlyLayout is matched by its exact (MemoryStack, VkCommandBuffer) parameter list,
        // which matches the arguments the loop passes.
        rentavio$readOnlyLayoutMethod = vulkanImageClass.getMethod(
                "readOnlyLayout",
                MemoryStack.class,
                VkCommandBuffer.class
        );
    }
}
