/*
 * Publishes the arguments of class_776.method_3355 in ContextTracker's thread-locals while that
 * call runs. The HEAD hook stores the world, position and state, and the TAIL hook removes them.
 * Code called from inside the render on the same thread can read the current block from
 * ContextTracker.
 */
package net.rentavio.mixin;

import java.util.List;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_776;
import net.rentavio.ContextTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the world, position and state of the block being rendered in
 * thread-locals for the duration of the block render call.
 */
@Mixin(class_776.class)
public abstract class BlockRenderManagerMixin {

    @Inject(method = "method_3355", at = @At("HEAD"))
    private void rentavio$captureRenderContext(class_2680 state, class_2338 pos, class_1920 world, class_4587 matrices, class_4588 vertexConsumer, boolean cull, List<?> parts, CallbackInfo ci) {

        // These are set before the original body runs, so anything it calls sees this block.
        // Because they are thread-locals, render threads running at the same time do not see each
        // other's values.
        ContextTracker.CURRENT_VIEW.set(world);
        ContextTracker.CURRENT_POS.set(pos);
        ContextTracker.CURRENT_STATE.set(state);
    }

    @Inject(method = "method_3355", at = @At("TAIL"))
    private void rentavio$clearRenderContext(class_2680 state, class_2338 pos, class_1920 world, class_4587 matrices, class_4588 vertexConsumer, boolean cull, List<?> parts, CallbackInfo ci) {
        // remove() leaves no value behind on the thread. A TAIL injection runs only on a normal
        // return, so an exception thrown inside the render leaves these values set.
        ContextTracker.CURRENT_VIEW.remove();
        ContextTracker.CURRENT_POS.remove();
        ContextTracker.CURRENT_STATE.remove();
    }
}
