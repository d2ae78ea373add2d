// Stand-in for Catnip's CachedBuffers: only the members this mod calls.
package net.createmod.catnip.render;

import java.util.function.Supplier;

import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

public final class CachedBuffers {
    private CachedBuffers() {
    }

    /** A matrix stack turning a model that faces up to face the given direction, about the block centre. */
    public static Supplier<class_4587> rotateToFaceVertical(class_2350 face) {
        return () -> {
            class_4587 stack = new class_4587();
            float quarter = (float) Math.PI / 2;
            stack.method_22904(0.5, 0.5, 0.5);
            stack.method_22907(switch (face) {
                case field_11036 -> class_7833.field_40714.rotation(0);
                case field_11033 -> class_7833.field_40714.rotation(2 * quarter);
                case field_11035 -> class_7833.field_40714.rotation(quarter);
                case field_11043 -> class_7833.field_40714.rotation(-quarter);
                case field_11034 -> class_7833.field_40718.rotation(-quarter);
                case field_11039 -> class_7833.field_40718.rotation(quarter);
            });
            stack.method_22904(-0.5, -0.5, -0.5);
            return stack;
        };
    }
}
