// Stand-in for Minecraft's MatrixStack (class_4587): a stack of position and normal matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        stack.peek().position.translate((float) x, (float) y, (float) z);
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.peek();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void method_34425(Matrix4f matrix) {
        stack.peek().position.mul(matrix);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /** The stack's depth, one when balanced. */
    public int depth() {
        return stack.size();
    }

    public static final class class_4665 {
        private final Matrix4f position;
        private final Matrix3f normal;

        public class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return position;
        }

        public Matrix3f method_23762() {
            return normal;
        }
    }
}
