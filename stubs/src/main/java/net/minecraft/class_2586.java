// Stand-in for Minecraft's BlockEntity (class_2586): a type, a position, a cached state, its world and a removed flag.
package net.minecraft;

/**
 * A fixed type, position and state, with a world attached later and a removal flag.
 */
public class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    private final class_2680 cachedState;
    private class_1937 world;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return pos;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public class_1937 method_10997() {
        return world;
    }

    public void method_31662(class_1937 world) {
        this.world = world;
    }

    public boolean method_11002() {
        return world != null;
    }

    public boolean method_11015() {
        return removed;
    }

    public void method_11012() {
        removed = true;
    }
}
