/*
 * Runs at the end of each world render to close out the frame for the compat helpers. It fetches
 * the client's immediate buffer source once and passes it to the chain conveyor and pulley
 * helpers; the belt, mechanical visual, copycat, Henry and water wheel helpers take no arguments.
 * The chain conveyor step runs only when its cleanup hooks are enabled.
 */
package net.rentavio.mixin;

import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.rentavio.BeltCompat;
import net.rentavio.ChainConveyorCompat;
import net.rentavio.CopycatsCompat;
import net.rentavio.HenryCompat;
import net.rentavio.MechanicalVisualCompat;
import net.rentavio.PulleyCompat;
import net.rentavio.waterwheel.VulkanWaterWheelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ends each rendered frame for the compat helpers: scheduled section rerenders, clear pulses and
 * the water wheel batch.
 */
@Mixin(class_761.class)
public abstract class WorldRendererMixin {
    /**
     * TAIL puts the call after the method's body, so the helpers run once the frame has been
     * drawn.
     */
    @Inject(method = "method_22710", at = @At("TAIL"))
    private void rentavio$endFrame(CallbackInfo ci) {
        class_4597.class_4598 immediate = class_310.method_1551().method_22940().method_23000();
        if (ChainConveyorCompat.shouldRunRenderCleanupHooks()) {
            ChainConveyorCompat.endFrame(immediate);
        }
        PulleyCompat.endFrame(immediate);
        BeltCompat.endFrame();
        MechanicalVisualCompat.endFrame();
        CopycatsCompat.endFrame();
        HenryCompat.endFrame();
        VulkanWaterWheelRenderer.endFrame();
    }
}
