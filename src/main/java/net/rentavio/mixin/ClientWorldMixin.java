/*
 * Hooks the tail of class_638.updateListeners, which receives each update's position, old and new
 * state and flags. It forwards them to five compat helpers in a fixed order: flywheel update
 * queueing, belt visual removal, chain conveyor and pulley chunk rerenders, then the mechanical
 * visual rerender. Each helper decides whether the change concerns it.
 */
package net.rentavio.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.rentavio.BeltCompat;
import net.rentavio.ChainConveyorCompat;
import net.rentavio.FlywheelVisualCompat;
import net.rentavio.MechanicalVisualCompat;
import net.rentavio.PulleyCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public abstract class ClientWorldMixin {
    @Inject(
            method = "updateListeners",
            at = @At("TAIL")
    )
    private void rentavio$refreshFlywheelVisuals(
            class_2338 pos,
            class_2680 oldState,
            class_2680 newState,
            int flags,
            CallbackInfo ci
    ) {
        class_638 world = (class_638) (Object) this;
        // FlywheelVisualCompat is the only helper that is not given the flags.
        FlywheelVisualCompat.queueUpdateIfNeeded(world, pos, oldState, newState);
        BeltCompat.removeVisualIfNeeded(world, pos, oldState, newState, flags);
        ChainConveyorCompat.forceChunkRerenderIfNeeded(world, pos, oldState, newState, flags);
        PulleyCompat.forceChunkRerenderIfNeeded(world, pos, oldState, newState, flags);
        MechanicalVisualCompat.forceRerenderIfNeeded(world, pos, oldState, newState, flags);
    }
}
