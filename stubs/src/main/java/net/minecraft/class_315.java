// Stand-in for Minecraft's GameOptions (class_315): the view distance in chunks.
package net.minecraft;

public class class_315 {
    private int viewDistance = 12;

    public int method_38521() {
        return viewDistance;
    }

    public void setViewDistance(int chunks) {
        this.viewDistance = chunks;
    }
}
