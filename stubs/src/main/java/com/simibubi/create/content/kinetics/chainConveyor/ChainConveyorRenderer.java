// Stand-in for Create's ChainConveyorRenderer: only the chain texture the mod reads.
package com.simibubi.create.content.kinetics.chainConveyor;

import net.minecraft.class_2960;

public class ChainConveyorRenderer {
    public static final class_2960 CHAIN_LOCATION = class_2960.method_60654("create:block/chain_conveyor/chain");
}
