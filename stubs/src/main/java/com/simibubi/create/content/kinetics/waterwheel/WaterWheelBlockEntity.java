// Stand-in for Create's WaterWheelBlockEntity: a kinetic block entity with the block state its wheel is made of.
package com.simibubi.create.content.kinetics.waterwheel;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class WaterWheelBlockEntity extends KineticBlockEntity {
    public class_2680 material;

    public WaterWheelBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state, class_2680 material) {
        super(type, pos, state);
        this.material = material;
    }
}
