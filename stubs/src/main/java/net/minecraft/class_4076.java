// Stand-in for Minecraft's ChunkSectionPos (class_4076): block to section coordinates.
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    public static int method_18675(int coord) {
        return coord >> 4;
    }
}
