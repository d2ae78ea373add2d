// Stand-in for Catnip's StencilElement: an element drawn through a stencil mask.
package net.createmod.catnip.gui.element;

import net.minecraft.class_332;

public interface StencilElement {
    /** Draws the stencil, then the element masked by it. */
    default void render(class_332 context) {
        context.method_51448().method_22903();
        transform(context);
        renderStencil(context);
        renderElement(context);
        cleanUp(context);
        context.method_51448().method_22909();
    }

    void transform(class_332 context);

    void renderStencil(class_332 context);

    void renderElement(class_332 context);

    void cleanUp(class_332 context);
}
