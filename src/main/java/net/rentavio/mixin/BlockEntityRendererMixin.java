package net.rentavio.mixin;

import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_827;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends the render distance of Create block entities to the client's view
 * distance plus one chunk.
 */
@Mixin(class_827.class)
public interface BlockEntityRendererMixin<T extends class_2586> {

    /**
     * Runs before the renderer's own range check and sets the answer itself for Create block
     * entities, so their visibility no longer depends on the renderer's default range; all other
     * block entities return early and keep the original result.
     */
    @Inject(method = "method_33892", at = @At("HEAD"), cancellable = true)
    default void rentavio$increaseCreateBlockEntityRenderDistance(T blockEntity, class_243 pos,
            CallbackInfoReturnable<Boolean> cir) {
        if (blockEntity == null)
            return;

        class_2960 blockId = class_7923.field_41181.method_10221(blockEntity.method_11017());
        if (blockId == null || !("create".equals(blockId.method_12836())))
            return;

        // Get block entity position and distance from camera
        class_243 bePos = class_243.method_24953(blockEntity.method_11016());
        double distSq = pos.method_1025(bePos);

        // Max distance for Create block entities: view distance in blocks + 16 blocks
        class_310 client = class_310.method_1551();
        // Example: a view distance of 12 chunks gives 12 * 16 + 16 = 208 blocks, squared to 43264
        // for comparison with distSq.
        double viewDistanceBlocks = client.field_1690.method_38521() * 16.0 + 16.0;
        double maxDistanceSq = viewDistanceBlocks * viewDistanceBlocks;

        // Strict less-than, so an entity exactly at the limit is not rendered.
        cir.setReturnValue(distSq < maxDistanceSq);
    }
}
