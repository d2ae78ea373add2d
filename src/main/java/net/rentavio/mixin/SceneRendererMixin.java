/*
 * Swaps two float arguments of one constructor call inside the prepare method of many GUI and
 * scene renderer classes, each listed under both package roots. The swap happens whenever
 * RentaVio.isVulkanModLoaded() returns true. The mixin is Pseudo and the injector uses require =
 * 0, so a listed class that is absent or lacks a matching call is skipped without failing the
 * load. The handler runs for every matching call and leaves all other arguments as they are.
 */
package net.rentavio.mixin;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Each target appears once per package root, so whichever variant is present receives the
 * injection.
 */
@Pseudo
@Mixin(targets = {
        // 1. Ponder
        "com/simibubi/create/foundation/ponder/render/SceneRenderer",
        "com/zurrtum/create/client/ponder/foundation/render/SceneRenderer",

        // 2. Catnip gui/render
        "com/simibubi/create/foundation/gui/render/BlockTransformElementRenderer",
        "com/zurrtum/create/client/catnip/gui/render/BlockTransformElementRenderer",
        "com/simibubi/create/foundation/gui/render/ItemTransformElementRenderer",
        "com/zurrtum/create/client/catnip/gui/render/ItemTransformElementRenderer",
        "com/simibubi/create/foundation/gui/render/EntityBlockRenderer",
        "com/zurrtum/create/client/catnip/gui/render/EntityBlockRenderer",
        "com/simibubi/create/foundation/gui/render/PartialElementRenderer",
        "com/zurrtum/create/client/catnip/gui/render/PartialElementRenderer",

        // 3. Create UI element renderers
        "com/simibubi/create/foundation/gui/render/BasinBlazeBurnerRenderer",
        "com/zurrtum/create/client/foundation/gui/render/BasinBlazeBurnerRenderer",
        "com/simibubi/create/foundation/gui/render/BlazeBurnerElementRenderer",
        "com/zurrtum/create/client/foundation/gui/render/BlazeBurnerElementRenderer",
        "com/simibubi/create/foundation/gui/render/CrafterRenderer",
        "com/zurrtum/create/client/foundation/gui/render/CrafterRenderer",
        "com/simibubi/create/foundation/gui/render/CrushWheelRenderer",
        "com/zurrtum/create/client/foundation/gui/render/CrushWheelRenderer",
        "com/simibubi/create/foundation/gui/render/DeployerRenderer",
        "com/zurrtum/create/client/foundation/gui/render/DeployerRenderer",
        "com/simibubi/create/foundation/gui/render/DrainRenderer",
        "com/zurrtum/create/client/foundation/gui/render/DrainRenderer",
        "com/simibubi/create/foundation/gui/render/FanRenderer",
        "com/zurrtum/create/client/foundation/gui/render/FanRenderer",
        "com/simibubi/create/foundation/gui/render/ManualBlockRenderer",
        "com/zurrtum/create/client/foundation/gui/render/ManualBlockRenderer",
        "com/simibubi/create/foundation/gui/render/MillstoneRenderer",
        "com/zurrtum/create/client/foundation/gui/render/MillstoneRenderer",
        "com/simibubi/create/foundation/gui/render/MixingBasinRenderer",
        "com/zurrtum/create/client/foundation/gui/render/MixingBasinRenderer",
        "com/simibubi/create/foundation/gui/render/PressBasinRenderer",
        "com/zurrtum/create/client/foundation/gui/render/PressBasinRenderer",
        "com/simibubi/create/foundation/gui/render/PressRenderer",
        "com/zurrtum/create/client/foundation/gui/render/PressRenderer",
        "com/simibubi/create/foundation/gui/render/SandPaperRenderer",
        "com/zurrtum/create/client/foundation/gui/render/SandPaperRenderer",
        "com/simibubi/create/foundation/gui/render/SawRenderer",
        "com/zurrtum/create/client/foundation/gui/render/SawRenderer",
        "com/simibubi/create/foundation/gui/render/SpoutRenderer",
        "com/zurrtum/create/client/foundation/gui/render/SpoutRenderer"
})
public abstract class SceneRendererMixin {

    // Intercept construction of the textured GUI quad render state
    @ModifyArgs(
            method = "prepare",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11241;<init>(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_11231;Lorg/joml/Matrix3x2f;IIIIFFFFILnet/minecraft/class_8030;Lnet/minecraft/class_8030;)V"
            ),
            remap = false,
            require = 0 
    )
    private void rentavio$flipPonderTextureCoordinates(Args args) {
        // Swaps the V coordinates (v1 and v2) when VulkanMod is loaded
        if (RentaVio.isVulkanModLoaded()) {
            // Indices 9 and 10 are the third and fourth of the four float parameters in the
            // descriptor, which comes after RenderPipeline, class_11231, Matrix3x2f and four ints.
            // For example, incoming values 0.0 and 1.0 are passed on as 1.0 and 0.0.
            float v1 = args.get(9);
            float v2 = args.get(10);

            // Both values are read before either is set, so neither write clobbers the other.
            args.set(9, v2);
            args.set(10, v1);
        }
    }
}
