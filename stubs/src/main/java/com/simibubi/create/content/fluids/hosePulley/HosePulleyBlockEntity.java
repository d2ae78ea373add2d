// Stand-in for Create's HosePulleyBlockEntity: a Create block entity the mod tells apart by its class.
package com.simibubi.create.content.fluids.hosePulley;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class HosePulleyBlockEntity extends class_2586 {
    public HosePulleyBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
