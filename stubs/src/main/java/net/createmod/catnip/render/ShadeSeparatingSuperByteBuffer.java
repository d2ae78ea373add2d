// Stand-in for Catnip's ShadeSeparatingSuperByteBuffer: vertex positions drawn with the transforms and colour set on it
// since its last reset (shaded and unshaded parts are not told apart here).
package net.createmod.catnip.render;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ShadeSeparatingSuperByteBuffer {
    private final float[][] positions;
    private class_4587 transforms = new class_4587();
    private int color = -1;

    public ShadeSeparatingSuperByteBuffer(float[][] positions) {
        this.positions = positions;
    }

    public ShadeSeparatingSuperByteBuffer translate(float x, float y, float z) {
        transforms.method_22904(x, y, z);
        return this;
    }

    public ShadeSeparatingSuperByteBuffer color(int color) {
        this.color = color;
        return this;
    }

    public void renderInto(class_4587 matrices, class_4588 consumer) {
        Matrix4f matrix = new Matrix4f(matrices.method_23760().method_23761()).mul(transforms.method_23760().method_23761());
        for (float[] position : positions) {
            Vector3f p = matrix.transformPosition(position[0], position[1], position[2], new Vector3f());
            // UV, overlay and light are 0 and normals point up here; Catnip writes its template's.
            consumer.method_23919(p.x, p.y, p.z, color, 0, 0, 0, 0, 0, 1, 0);
        }
    }

    public ShadeSeparatingSuperByteBuffer reset() {
        transforms = new class_4587();
        color = -1;
        return this;
    }
}
