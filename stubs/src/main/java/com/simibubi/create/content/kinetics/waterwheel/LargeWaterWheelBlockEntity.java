// Stand-in for Create's LargeWaterWheelBlockEntity.
package com.simibubi.create.content.kinetics.waterwheel;

import net.minecraft.class_2338;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class LargeWaterWheelBlockEntity extends WaterWheelBlockEntity {
    public LargeWaterWheelBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state, class_2680 material) {
        super(type, pos, state, material);
    }
}
