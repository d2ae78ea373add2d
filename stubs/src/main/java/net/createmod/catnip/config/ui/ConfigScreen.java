// Stand-in for Catnip's ConfigScreen: a screen drawing its window background, then its window into a frame it prepares
// and blits.
package net.createmod.catnip.config.ui;

import net.minecraft.class_332;
import net.minecraft.class_437;

public class ConfigScreen extends class_437 {
    /** Frames prepared and blitted by this screen. */
    public int preparedFrames, blittedFrames;

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderWindowBackground(context, mouseX, mouseY, delta);
        prepareFrame();
        context.record("window");
        endFrame();
    }

    protected void renderWindowBackground(class_332 context, int mouseX, int mouseY, float delta) {
        context.record("shadowed window background");
    }

    protected void renderMenuBackground(class_332 context, float delta) {
        context.record("menu background");
    }

    protected void prepareFrame() {
        preparedFrames++;
    }

    protected void endFrame() {
        blittedFrames++;
    }
}
