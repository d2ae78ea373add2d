// Stand-in for a Create: Henry machine block entity (golden mixer): the mod tells it apart by its class name only.
package com.chocoboy.create_henry.content.golden_mixer;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class GoldenMixerBlockEntity extends class_2586 {
    public GoldenMixerBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
