// Stand-in for Create's (Zurrtum layout) WrapperBlockStateModel: a block-state model wrapping a model; it adds that model
// as its part, or, given the world, position and state, a part made for them.
package com.zurrtum.create.client.infrastructure.model;

import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public class WrapperBlockStateModel {
    private final class_1087 wrapped;

    public WrapperBlockStateModel(class_1087 wrapped) {
        this.wrapped = wrapped;
    }

    /** addParts: the wrapped model, without world context. */
    @SuppressWarnings("unchecked")
    public void method_68513(class_5819 random, List<?> parts) {
        ((List<Object>) parts).add(wrapped);
    }

    @SuppressWarnings("unchecked")
    public void addPartsWithInfo(class_1920 world, class_2338 pos, class_2680 state, class_5819 random, List<?> parts) {
        ((List<Object>) parts).add(new PartWithInfo(wrapped, world, pos, state));
    }

    /** The wrapped model's part for one block of a world. */
    public record PartWithInfo(class_1087 model, class_1920 world, class_2338 pos, class_2680 state) {
    }
}
