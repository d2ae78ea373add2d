// Stand-in for Minecraft's RenderLayer (class_1921): a named layer with its buffer size, draw mode and format; counts how
// often it was set up for drawing.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final String name;
    private int drawingStarted;
    private int drawingEnded;

    protected class_1921(String name) {
        this.name = name;
    }

    /** The layer of that name, one instance per name. */
    public static class_1921 of(String name) {
        return LAYERS.computeIfAbsent(name, class_1921::new);
    }

    /** getSolid. */
    public static class_1921 method_23577() {
        return of("solid");
    }

    /** getEntityCutout(texture). */
    public static class_1921 method_23576(class_2960 texture) {
        return of("entity_cutout:" + texture);
    }

    public int method_22722() {
        return 1536;
    }

    public class_293.class_5596 method_23033() {
        return class_293.class_5596.field_27382;
    }

    public class_293 method_23031() {
        // Every layer gives BLOCK here; Minecraft's entity layers use the entity format.
        return class_293.BLOCK;
    }

    public void method_23516() {
        drawingStarted++;
    }

    public void method_23518() {
        drawingEnded++;
    }

    public int drawingStarted() {
        return drawingStarted;
    }

    public int drawingEnded() {
        return drawingEnded;
    }

    @Override
    public String toString() {
        return "RenderLayer{" + name + "}";
    }
}
