/*
 * After the targeted chain conveyor block entity finishes reading NBT, refreshes its visual
 * through ChainConveyorCompat. This happens only when method_11002 holds and its world's
 * method_8608 is true. The mixin is @Pseudo with require = 0, so nothing is applied and no error
 * is raised when that class or its read method is absent.
 */
package net.rentavio.mixin;

import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.rentavio.ChainConveyorCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity",
        remap = false
)
public abstract class ChainConveyorBlockEntityMixin {

    @Inject(method = "read", at = @At("TAIL"), remap = false, require = 0)
    private void rentavio$refreshFlywheelVisualAfterRead(
            class_2487 nbt,
            boolean clientPacket,
            CallbackInfo ci
    ) {
        class_2586 blockEntity = (class_2586) (Object) this;
        // method_10997 is checked for null before method_8608 is called, so an entity that has no
        // world yet is skipped.
        if (blockEntity.method_11002() && blockEntity.method_10997() != null && blockEntity.method_10997().method_8608()) {
            ChainConveyorCompat.refreshVisual(blockEntity);
        }
    }

}
