/*
 * Stops the targeted notInFrustum check from culling any section that reports containing block
 * entities, by returning false before the original test runs. Both the block-entity query and the
 * reset of directionChanges use reflection on the section's runtime class. Any failure leaves the
 * original check in charge.
 */
package net.rentavio.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net/vulkanmod/render/chunk/graph/SectionGraph", remap = false)
public abstract class SectionGraphMixin {

    @Inject(method = "notInFrustum", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$skipCullIfHasBlockEntities(@Coerce Object section, CallbackInfoReturnable<Boolean> cir) {
        if (section == null) return;

        try {
            // getMethod finds only public methods, including inherited ones. If the method is
            // missing, the outer catch lets the original check run.
            Method containsBlockEntitiesMethod = section.getClass().getMethod("containsBlockEntities");
            boolean hasBlockEntities = (boolean) containsBlockEntitiesMethod.invoke(section);

            if (hasBlockEntities) {
                try {
                    // The reset has its own catch, so a missing public field still lets the method
                    // return false.
                    Field dirField = section.getClass().getField("directionChanges");
                    dirField.setByte(section, (byte) 0);
                } catch (Throwable ignored) {}

                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {}
    }
}
