// Stand-in for a Copycats+ copycat block entity: the mod tells it apart by its class name only.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class CopycatBlockEntity extends class_2586 {
    public CopycatBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
