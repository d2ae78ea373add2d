/*
 * Redirects the targeted two-argument part-collecting method to addPartsWithInfo whenever
 * ContextTracker holds a current view, position and state. Those three are passed along with the
 * original random and list. When any of them is null, the original method runs unchanged.
 */
package net.rentavio.mixin;

import java.util.List;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.rentavio.ContextTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/zurrtum/create/client/infrastructure/model/WrapperBlockStateModel", remap = false)
public abstract class WrapperBlockStateModelMixin {

    @Shadow(remap = false)
    public abstract void addPartsWithInfo(class_1920 world, class_2338 pos, class_2680 state, class_5819 random, List<?> renderTypes);

    @Inject(method = "method_68513(Lnet/minecraft/class_5819;Ljava/util/List;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$redirectAddPartsToWithInfo(class_5819 random, List<?> renderTypes, CallbackInfo ci) {
        // All three values must be non-null for the redirect; a partial context falls back to the
        // original body.
        class_1920 view = ContextTracker.CURRENT_VIEW.get();
        class_2338 pos = ContextTracker.CURRENT_POS.get();
        class_2680 state = ContextTracker.CURRENT_STATE.get();

        if (view != null && pos != null && state != null) {
            this.addPartsWithInfo(view, pos, state, random, renderTypes);
            // Cancelling after the call stops the original body from also running for the same
            // parts.
            ci.cancel();
        }
    }
}
