// Stand-in for Minecraft's BlockRenderView (class_1920): a block view that renderers read, with its light.
package net.minecraft;

public interface class_1920 extends class_1922 {
    /** The packed block and sky light at a position, as the world renderer reads it. */
    int getPackedLight(class_2338 pos);
}
