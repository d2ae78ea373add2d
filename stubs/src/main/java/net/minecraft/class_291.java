// Stand-in for Minecraft's VertexBuffer (class_291): keeps what was uploaded, counts its draws and keeps the last
// model-view matrix it was drawn with.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_291 implements AutoCloseable {
    private static class_291 bound;
    private static final List<class_291> DRAWN = new ArrayList<>();

    private final class_8555 usage;
    private List<class_287.Vertex> uploaded = List.of();
    private int uploads;
    private int draws;
    private Matrix4f lastModelView;
    private boolean closed;

    public class_291(class_8555 usage) {
        this.usage = usage;
    }

    public void method_1353() {
        bound = this;
    }

    public static void method_1354() {
        bound = null;
    }

    /** upload: the built vertices become this buffer's; the built buffer is released. */
    public void method_1352(class_287.class_7433 built) {
        if (bound != this) {
            throw new IllegalStateException("VertexBuffer is not bound");
        }
        uploaded = built.vertices();
        uploads++;
        built.method_43585();
    }

    /** draw with a model-view matrix, a projection matrix and a shader. */
    public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 shader) {
        if (bound != this || closed) {
            throw new IllegalStateException("VertexBuffer is not bound");
        }
        // Nothing is drawn here; the call is only counted and its matrix kept.
        draws++;
        lastModelView = new Matrix4f(modelView);
        DRAWN.add(this);
    }

    public boolean method_43444() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public class_8555 usage() {
        return usage;
    }

    public List<class_287.Vertex> uploaded() {
        return uploaded;
    }

    public int uploads() {
        return uploads;
    }

    public int draws() {
        return draws;
    }

    public Matrix4f lastModelView() {
        return lastModelView;
    }

    /** The buffers drawn since the last take, one entry per draw, oldest first; taking them empties the record. */
    public static List<class_291> takeDrawn() {
        List<class_291> drawn = List.copyOf(DRAWN);
        DRAWN.clear();
        return drawn;
    }

    public enum class_8555 {
        field_44793, field_44794
    }
}
