// Stand-in for Minecraft's BufferBuilder (class_287): collects the vertices written to it between begin and end.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each finished vertex as a record: begin clears the list and rejects a second begin, and
 * end copies it into a built buffer that may be released once. Capacity, draw mode and format are
 * ignored, though the game's builder sizes and lays out its bytes by them.
 */
public class class_287 implements class_4588 {
    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private double x, y, z;
    private int color = -1, overlay, light;
    private float u, v, normalX, normalY, normalZ;

    public class_287(int capacity) {
    }

    public void method_1328(class_293.class_5596 drawMode, class_293 format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        vertices.clear();
    }

    public boolean method_22893() {
        return building;
    }

    /** end: the built buffer, empty when nothing was written. */
    public class_7433 method_1326() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new class_7433(List.copyOf(vertices));
    }

    /** endNullable: null when nothing was written. */
    public class_7433 method_43575() {
        class_7433 built = method_1326();
        return built.method_43584() ? null : built;
    }

    /** The vertices written since begin. */
    public List<Vertex> vertices() {
        return List.copyOf(vertices);
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public class_4588 method_22922(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public class_4588 method_22916(int light) {
        this.light = light;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        normalX = x;
        normalY = y;
        normalZ = z;
        return this;
    }

    @Override
    public void method_1344() {
        vertices.add(new Vertex((float) x, (float) y, (float) z, color, u, v, overlay, light, normalX, normalY, normalZ));
        color = -1;
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** BuiltBuffer: the vertices of one build, released once. */
    public static final class class_7433 {
        private final List<Vertex> vertices;
        private boolean released;

        class_7433(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        public boolean method_43584() {
            return vertices.isEmpty();
        }

        public void method_43585() {
            if (released) {
                throw new IllegalStateException("Buffer has already been released!");
            }
            released = true;
        }

        public List<Vertex> vertices() {
            return vertices;
        }
    }
}
