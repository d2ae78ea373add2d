/*
 * When the mod with id vulkanmod is loaded, this replaces the targeted class's reload; otherwise
 * the original reload runs unchanged. The replacement closes and clears the shadowed BLUE_NOISE
 * texture, then reads the image at NOISE_TEXTURE from the resource manager. It wraps that image in
 * a new texture and registers it under the same NOISE_TEXTURE identifier.
 */
package net.rentavio.mixin;

import java.io.InputStream;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo lets the config load even when neither target class exists.
 */
@Pseudo
@Mixin(targets = {
        "com/zurrtum/create/client/flywheel/backend/NoiseTextures",
        "com/simibubi/create/client/flywheel/backend/NoiseTextures"
})
public class NoiseTexturesMixin {

    @Shadow(remap = false)
    public static class_2960 NOISE_TEXTURE;

    @Shadow(remap = false)
    public static class_1043 BLUE_NOISE;

    @Inject(method = "reload", at = @At("HEAD"), cancellable = true, remap = false)
    private static void rentavio$reload(class_3300 resourceManager, CallbackInfo ci) {
        if (FabricLoader.getInstance().isModLoaded("vulkanmod")) {
            // The old texture is closed before reassignment and the field is nulled, so a failed
            // read below leaves no closed texture in the field.
            if (BLUE_NOISE != null) {
                BLUE_NOISE.close();
                BLUE_NOISE = null;
            }

            // A missing resource leaves BLUE_NOISE null, and the original reload is still
            // cancelled.
            Optional<class_3298> resource = resourceManager.method_14486(NOISE_TEXTURE);
            if (resource.isPresent()) {
                try (InputStream stream = resource.get().method_14482()) {
                    class_1011 image = class_1011.method_4310(class_1011.class_1012.field_4997, stream);
                    BLUE_NOISE = new class_1043(() -> "Flywheel Blue Noise", image);
                    class_310.method_1551().method_1531().method_4616(NOISE_TEXTURE, BLUE_NOISE);
                } catch (Throwable t) {
                }
            }
            // Cancelling in every vulkanmod case, including read failures, means the original
            // reload body never runs there.
            ci.cancel();
        }
    }
}
