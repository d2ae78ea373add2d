/*
 * Replaces parts of the render call that takes a block entity, tick delta, matrix stack and vertex
 * consumer provider, but only when the vulkanmod mod is loaded. At the head, six compat helpers
 * are checked: a block entity one of them recognises but reports as no longer live has its stale
 * visual discarded, and vanilla rendering is cancelled. Supported water wheels that pass the
 * renderer checks are then drawn by VulkanWaterWheelRenderer instead. At the tail, water wheel
 * layers are flushed from an immediate provider, and chain conveyor and pulley layers are flushed
 * when their helpers ask for it.
 */
package net.rentavio.mixin;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2586;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.rentavio.BeltCompat;
import net.rentavio.ChainConveyorCompat;
import net.rentavio.CopycatsCompat;
import net.rentavio.HenryCompat;
import net.rentavio.MechanicalVisualCompat;
import net.rentavio.PulleyCompat;
import net.rentavio.RentaVio;
import net.rentavio.waterwheel.VulkanWaterWheelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {
    /**
     * Evaluated once when the mixin class initialises, so every vulkanmod-only branch below costs
     * a field read per call.
     */
    @Unique
    private static final boolean VULKANMOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");

    /**
     * Set by the first water wheel flush so the explanatory log line is written once per session.
     */
    @Unique
    private static boolean rentavio$loggedWaterWheelFlush = false;

    @Shadow
    public class_4184 field_4344;

    /**
     * Used by the head hook to get the block entity's renderer; a null result leaves vanilla
     * rendering in place.
     */
    @Shadow
    public abstract <E extends class_2586> class_827<E> method_3550(E blockEntity);

    /**
     * Each early return leaves vanilla rendering untouched. Only a stale-visual branch or a
     * successful water wheel render cancels it. The stale checks come first, so an entity that is
     * no longer live never reaches the water wheel path.
     */
    @Inject(method = "render(Lnet/minecraft/block/entity/BlockEntity;FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;)V", at = @At("HEAD"), cancellable = true)
    private <E extends class_2586> void rentavio$renderWaterWheelReplacement(
            E blockEntity,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            CallbackInfo ci
    ) {
        // Each of the six guards pairs a type test with a liveness test. The first match discards
        // the cached visual, skips this frame's render and returns, so one entity is handled by at
        // most one helper.
        if (VULKANMOD_LOADED
                && ChainConveyorCompat.isChainConveyorBlockEntity(blockEntity)
                && !ChainConveyorCompat.isLiveChainConveyorBlockEntity(blockEntity)) {
            ChainConveyorCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        if (VULKANMOD_LOADED
                && BeltCompat.isBeltBlockEntity(blockEntity)
                && !BeltCompat.isLiveBeltBlockEntity(blockEntity)) {
            BeltCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        if (VULKANMOD_LOADED
                && PulleyCompat.isPulleyBlockEntity(blockEntity)
                && !PulleyCompat.isLivePulleyBlockEntity(blockEntity)) {
            PulleyCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        if (VULKANMOD_LOADED
                && MechanicalVisualCompat.isTargetBlockEntity(blockEntity)
                && !MechanicalVisualCompat.isLiveTargetBlockEntity(blockEntity)) {
            MechanicalVisualCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        if (VULKANMOD_LOADED
                && CopycatsCompat.isCopycatBlockEntity(blockEntity)
                && !CopycatsCompat.isLiveCopycatBlockEntity(blockEntity)) {
            CopycatsCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        if (VULKANMOD_LOADED
                && HenryCompat.isHenryBlockEntity(blockEntity)
                && !HenryCompat.isLiveHenryBlockEntity(blockEntity)) {
            HenryCompat.discardStaleVisual(blockEntity);
            ci.cancel();
            return;
        }

        // Past this point only the water wheel replacement remains, and it is vulkanmod-only.
        if (!VULKANMOD_LOADED) {
            return;
        }

        if (!VulkanWaterWheelRenderer.isSupportedBlockEntity(blockEntity)) {
            return;
        }

        class_827<E> renderer = method_3550(blockEntity);
        // Any failure here hands the call back to vanilla: a missing renderer, method_11002 false,
        // the type's method_20526 rejecting the state from method_11010, or a null field_4344.
        if (renderer == null
                || !blockEntity.method_11002()
                || !blockEntity.method_11017().method_20526(blockEntity.method_11010())
                || this.field_4344 == null) {
            return;
        }

        // When the renderer's method_33892 rejects field_4344.method_19326(), the replacement is
        // skipped and vanilla runs.
        if (!renderer.method_33892(blockEntity, this.field_4344.method_19326())) {
            return;
        }

        // The custom renderer reports whether it drew the wheel; on false the normal renderer
        // still runs.
        if (VulkanWaterWheelRenderer.render(blockEntity, matrices, vertexConsumers, tickDelta)) {
            ci.cancel();
        }
    }

    /**
     * Calls the head hook cancelled never reach this point, because cancellation returns before
     * the method's final return, where this injection sits.
     */
    @Inject(method = "render(Lnet/minecraft/block/entity/BlockEntity;FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;)V", at = @At("TAIL"))
    private <E extends class_2586> void rentavio$flushWaterWheelBuffers(
            E blockEntity,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            CallbackInfo ci
    ) {
        if (!VULKANMOD_LOADED) {
            return;
        }

        // Only an immediate provider (class_4597.class_4598) can be flushed here; with any other
        // provider the wheel's vertices stay batched. The layer comes from the block state via
        // class_4696.method_23679, so just that one layer is drawn out, not the whole batch.
        if (VulkanWaterWheelRenderer.isAnyWaterWheelBlockEntity(blockEntity) && vertexConsumers instanceof class_4597.class_4598 immediate) {
            class_1921 renderLayer = class_4696.method_23679(blockEntity.method_11010());
            immediate.method_22994(renderLayer);

            if (!rentavio$loggedWaterWheelFlush) {
                rentavio$loggedWaterWheelFlush = true;
                RentaVio.LOGGER.info(
                        "[RentaVio] Flushing only the water wheel render layer after each wheel to reduce VulkanMod batching corruption with less FPS impact."
                );
            }
        }

        // Chain conveyor and pulley flushing is opt-in through each helper's should-flush switch,
        // and the provider is passed through unchanged.
        if (ChainConveyorCompat.shouldFlushChainConveyorLayers() && ChainConveyorCompat.isChainConveyorBlockEntity(blockEntity)) {
            ChainConveyorCompat.flushChainConveyorLayers(blockEntity, vertexConsumers);
        }

        if (PulleyCompat.shouldFlushLayers() && PulleyCompat.isPulleyBlockEntity(blockEntity)) {
            PulleyCompat.flushPulleyLayers(blockEntity, vertexConsumers);
        }
    }
}
