// Stand-in for Catnip's ConfirmationScreen: a dialog drawn into a frame it prepares and blits.
package net.createmod.catnip.gui;

import net.minecraft.class_332;
import net.minecraft.class_437;

public class ConfirmationScreen extends class_437 {
    /** Frames prepared and blitted by this screen. */
    public int preparedFrames, blittedFrames;

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        prepareFrame();
        context.record("dialog");
        endFrame();
    }

    protected void prepareFrame() {
        preparedFrames++;
    }

    protected void endFrame() {
        blittedFrames++;
    }
}
