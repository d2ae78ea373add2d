// Stand-in for Catnip's TextStencilElement: text as the stencil, a filled box as the masked element.
package net.createmod.catnip.gui.element;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public class TextStencilElement extends RenderElement implements StencilElement {
    protected class_327 font;
    protected class_5250 component;
    protected boolean centerVertically, centerHorizontally;
    protected int elementColor;

    public TextStencilElement(class_327 font, class_5250 component, int elementColor) {
        this.font = font;
        this.component = component;
        this.elementColor = elementColor;
    }

    public TextStencilElement centered(boolean vertically, boolean horizontally) {
        centerVertically = vertically;
        centerHorizontally = horizontally;
        return this;
    }

    @Override
    public void transform(class_332 context) {
        context.method_51448().method_22904(x, y, 0);
        context.record("translate " + x + " " + y);
    }

    @Override
    public void renderStencil(class_332 context) {
        int textX = centerHorizontally ? (width - font.method_27525(component)) / 2 : 0;
        int textY = centerVertically ? (height - font.field_2000 + 1) / 2 : 0;
        context.method_51439(font, component, textX, textY, 0xFFFFFFFF, false);
    }

    @Override
    public void renderElement(class_332 context) {
        context.method_25294(0, 0, width, height, elementColor);
    }

    @Override
    public void cleanUp(class_332 context) {
        context.record("stencil cleared");
    }
}
