// Stand-in for Minecraft's RenderLayers (class_4696): the chunk layer of a block state.
package net.minecraft;

public final class class_4696 {
    private class_4696() {
    }

    public static class_1921 method_23679(class_2680 state) {
        return state.method_26204().layer();
    }
}
