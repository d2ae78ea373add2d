// Stand-in for Create's MechanicalPressBlockEntity: a Create block entity the mod tells apart by its class.
package com.simibubi.create.content.kinetics.press;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class MechanicalPressBlockEntity extends class_2586 {
    public MechanicalPressBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
