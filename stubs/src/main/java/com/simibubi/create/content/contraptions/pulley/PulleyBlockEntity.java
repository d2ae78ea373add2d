// Stand-in for Create's PulleyBlockEntity (rope pulley): a Create block entity the mod tells apart by its class.
package com.simibubi.create.content.contraptions.pulley;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class PulleyBlockEntity extends class_2586 {
    public PulleyBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
