/*
 * Under vulkanmod, with a Catnip stencil UI screen open, this mixin replaces
 * TextStencilElement.renderStencil with a direct draw of component, using the element's font and
 * centering flags. Width and height come from int fields on the element or a superclass, read by
 * reflection through rentavio$getInheritedIntField. In every other case the original renderStencil
 * runs.
 */
package net.rentavio.mixin;

import java.lang.reflect.Field;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.createmod.catnip.gui.element.TextStencilElement")
public abstract class TextStencilElementMixin {
    @Shadow(remap = false)
    protected class_327 font;

    @Shadow(remap = false)
    protected class_5250 component;

    @Shadow(remap = false)
    protected boolean centerVertically;

    @Shadow(remap = false)
    protected boolean centerHorizontally;

    /**
     * While a Catnip stencil UI screen is open under VulkanMod, draws the stencil text as plain
     * text so it stays readable.
     */
    @Inject(method = "renderStencil", at = @At("HEAD"), cancellable = true, remap = false)
    private void rentavio$renderReadableStencilText(class_332 context, CallbackInfo ci) {
        if (!RentaVio.isVulkanModLoaded() || !RentaVio.isCatnipStencilUiScreenOpen()) {
            return;
        }

        // With no text to draw, the method is still cancelled, so nothing is rendered for this
        // element.
        if (component == null) {
            ci.cancel();
            return;
        }

        int width = rentavio$getInheritedIntField("width");
        int height = rentavio$getInheritedIntField("height");
        float x = 0.0F;
        float y = 0.0F;

        if (centerHorizontally) {
            // Example: width 100 and a value of 40 from font.method_27525(component) give x = 50 -
            // 20 = 30; both coordinates are rounded to whole numbers when drawn.
            x = width / 2.0F - font.method_27525(component) / 2.0F;
        }
        if (centerVertically) {
            // Uses the font's line height minus 1, e.g. height 20 and line height 9 give
            // y = 10 - 4 = 6.
            y = height / 2.0F - (font.field_2000 - 1) / 2.0F;
        }

        context.method_51439(font, component, Math.round(x), Math.round(y), 0xFFEAEAEA, false);
        context.method_51452();
        RentaVio.logConfigTextFallbackOnce();
        ci.cancel();
    }

    @Unique
    private int rentavio$getInheritedIntField(String fieldName) {
        // Walks from the runtime class up through its superclasses until one declares a field with
        // this name. The lookup is repeated on every call, since nothing is cached.
        Class<?> type = getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(this);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                return 0;
            }
        }

        // Returns 0 when no class in the chain declares the field or access is refused, so
        // centering then works from a zero width or height.
        return 0;
    }

}
