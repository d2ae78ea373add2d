// Stand-in for Minecraft's ClientWorld (class_638): a client world whose block updates reach the world renderer.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1769 != null) {
            client.field_1769.method_8570(this, pos, oldState, newState, flags);
        }
    }
}
