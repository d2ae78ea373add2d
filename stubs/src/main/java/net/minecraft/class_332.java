// Stand-in for Minecraft's DrawContext (class_332): records the fills and texts it is asked to draw, and its flushes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<String> calls = new ArrayList<>();

    public class_4587 method_51448() {
        return matrices;
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Corners are recorded as given; Minecraft's fill swaps each pair into one order first.
        calls.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
    }

    /** drawText: the colour is ARGB, and a text whose alpha is 0 is not drawn. */
    public int method_51439(class_327 font, class_5250 text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) {
            return x;
        }
        calls.add("text " + text.getString() + " " + x + " " + y + " " + Integer.toHexString(color) + " " + shadow);
        return x + font.method_27525(text);
    }

    /** draw: flushes what was drawn. */
    public void method_51452() {
        calls.add("draw");
    }

    /** Records a call that a screen or element makes. */
    public void record(String call) {
        calls.add(call);
    }

    public List<String> calls() {
        return List.copyOf(calls);
    }
}
