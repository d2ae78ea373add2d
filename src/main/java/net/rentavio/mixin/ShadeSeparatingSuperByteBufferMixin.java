/*
 * After each renderInto call on Catnip's ShadeSeparatingSuperByteBuffer, this mixin calls the
 * buffer's public no-argument reset method by reflection, but only when the vulkanmod mod is
 * loaded. The Method is looked up once and then cached in a static field shared by all instances.
 * A successful reset logs one info message for the run. A reflective failure is logged once as a
 * warning and otherwise swallowed, so rendering continues.
 */
package net.rentavio.mixin;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resets Catnip's shade-separating buffer after each {@code renderInto(...)} call when
 * VulkanMod is present.
 */
@Pseudo
@Mixin(targets = "net.createmod.catnip.render.ShadeSeparatingSuperByteBuffer")
public abstract class ShadeSeparatingSuperByteBufferMixin {
    /**
     * Computed once at class initialisation and reused for every call.
     */
    @Unique
    private static final boolean VULKANMOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");

    @Unique
    private static boolean rentavio$loggedResetPatch = false;

    @Unique
    private static boolean rentavio$loggedResetFailure = false;

    @Unique
    private static Method rentavio$resetMethod;

    @Inject(
            method = "renderInto",
            at = @At("TAIL"),
            remap = false
    )
    private void rentavio$resetAfterRender(class_4587 matrices, class_4588 vertexConsumer, CallbackInfo ci) {
        if (!VULKANMOD_LOADED) {
            return;
        }

        try {
            // getMethod searches the public methods of the runtime class and its supertypes; if it
            // throws, the field stays null and the lookup is retried on the next call.
            if (rentavio$resetMethod == null) {
                rentavio$resetMethod = this.getClass().getMethod("reset");
            }
            // Because the injection is at TAIL, the reset runs only when renderInto returns
            // normally; if renderInto throws, no reset happens.
            rentavio$resetMethod.invoke(this);

            if (!rentavio$loggedResetPatch) {
                rentavio$loggedResetPatch = true;
                RentaVio.LOGGER.info(
                        "[RentaVio] Resetting Catnip shade-separating buffers after render to avoid VulkanMod state corruption."
                );
            }
        } catch (ReflectiveOperationException e) {
            if (!rentavio$loggedResetFailure) {
                rentavio$loggedResetFailure = true;
                RentaVio.LOGGER.warn(
                        "[RentaVio] Failed to reset Catnip shade-separating buffer state after render.",
                        e
                );
            }
        }
    }
}
