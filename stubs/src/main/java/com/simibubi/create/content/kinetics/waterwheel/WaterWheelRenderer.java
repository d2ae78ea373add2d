// Stand-in for Create's WaterWheelRenderer: its wheel models, and Create's own render of a wheel (recorded).
package com.simibubi.create.content.kinetics.waterwheel;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_777;

public class WaterWheelRenderer<T extends WaterWheelBlockEntity> extends KineticBlockEntityRenderer<T> {
    private final List<class_2586> rendered = new ArrayList<>();

    /** The wheel model made of the material; the stand-in's quads carry no texture, so they are the template's. */
    public static class_1087 generateModel(class_1087 template, class_2680 material) {
        // Unlike Create, which puts the material block's textures in place of the template's, this
        // stub ignores the material.
        return new Generated(template, material);
    }

    /** Create's render: the wheel's model, turned to its face and by its angle, into the block's layer. */
    @Override
    public void method_3569(T be, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        rendered.add(be);
        class_2680 state = be.method_11010();
        boolean large = be instanceof LargeWaterWheelBlockEntity;
        class_1087 model = Variant.of(large, state).model();
        if (model == null) {
            return;
        }
        class_2350 face = state.method_28501().contains(class_2741.field_12525) ? state.method_11654(class_2741.field_12525) : class_2350.field_11036;
        class_4587 turned = CachedBuffers.rotateToFaceVertical(face).get();
        matrices.method_22903();
        matrices.method_34425(turned.method_23760().method_23761());
        class_310.method_1551().method_1541().method_3350().method_3367(matrices.method_23760(),
            vertexConsumers.getBuffer(class_4696.method_23679(state)), state, generateModel(model, be.material), 1, 1, 1, light, overlay);
        matrices.method_22909();
    }

    /** The block entities this renderer rendered, oldest first. */
    public List<class_2586> rendered() {
        return List.copyOf(rendered);
    }

    record Generated(class_1087 template, class_2680 material) implements class_1087 {
        @Override
        public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
            return template.method_4707(state, face, random);
        }
    }

    /** The wheel's partial models; each is null until the game's model bake sets it. */
    public enum Variant {
        SMALL, LARGE;

        private volatile class_1087 model;

        public static Variant of(boolean large, class_2680 state) {
            return large ? LARGE : SMALL;
        }

        public class_1087 model() {
            return model;
        }

        /** The model bake's result for this variant (null when it failed). */
        public void bake(class_1087 baked) {
            model = baked;
        }
    }
}
