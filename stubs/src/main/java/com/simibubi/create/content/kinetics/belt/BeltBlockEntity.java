// Stand-in for Create's BeltBlockEntity: a belt segment that knows the controller segment of its belt.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class BeltBlockEntity extends class_2586 {
    private class_2338 controller;

    public BeltBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /** The belt's controller segment; the segment itself until a controller is set. */
    public class_2338 getController() {
        return controller == null ? method_11016() : controller;
    }

    public void setController(class_2338 controller) {
        this.controller = controller;
    }
}
