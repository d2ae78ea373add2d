/*
 * Forwards every update reaching the tail of class_638.updateListeners, with position, old and new
 * state and flags, to HenryCompat.forceRerenderIfNeeded, which decides whether a rerender is
 * needed. It is a separate injection on the same method as the other world hooks.
 */
package net.rentavio.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.rentavio.HenryCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public abstract class HenryClientWorldMixin {

    @Inject(
            method = "updateListeners",
            at = @At("TAIL")
    )
    private void rentavio$refreshHenryVisuals(
            class_2338 pos,
            class_2680 oldState,
            class_2680 newState,
            int flags,
            CallbackInfo ci
    ) {
        class_638 world = (class_638) (Object) this;
        HenryCompat.forceRerenderIfNeeded(world, pos, oldState, newState, flags);
    }
}
