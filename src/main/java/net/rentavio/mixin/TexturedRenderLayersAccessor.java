/*
 * Exposes the static fields field_21700 and field_64452 of class_4722 through generated accessors.
 */
package net.rentavio.mixin;

import net.minecraft.class_1921;
import net.minecraft.class_4722;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4722.class)
public interface TexturedRenderLayersAccessor {

    @Accessor("field_21700")
    static class_1921 getEntitySolidField() {
        // Mixin replaces this body when it generates the accessor; the throw only gives the static
        // interface method a body.
        throw new UnsupportedOperationException();
    }

    @Accessor("field_64452")
    static class_1921 getItemTranslucentCullField() {
        throw new UnsupportedOperationException();
    }
}
