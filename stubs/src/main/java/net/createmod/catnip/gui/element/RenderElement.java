// Stand-in for the base of Catnip's GUI elements: a position and a size.
package net.createmod.catnip.gui.element;

public abstract class RenderElement {
    protected int width, height;
    protected float x, y;

    public RenderElement at(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public RenderElement withBounds(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
