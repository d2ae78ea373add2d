// Stand-in for Minecraft's Screen (class_437): a screen with its size, rendered each frame.
package net.minecraft;

public class class_437 {
    public int field_22789;
    public int field_22790;

    /** render: a plain screen draws nothing of its own. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }
}
