// Stand-in for Create's ChainConveyorBlockEntity: its connections (offsets to the connected conveyors) and their NBT read.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2514;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class ChainConveyorBlockEntity extends class_2586 {
    public Set<class_2338> connections = new HashSet<>();

    public ChainConveyorBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /** Drops every connection whose other end is no longer a chain conveyor. */
    public void removeInvalidConnections() {
        class_1937 level = method_10997();
        if (level != null) {
            connections.removeIf(offset -> !(level.method_8321(method_11016().method_10069(offset.method_10263(), offset.method_10264(),
                offset.method_10260())) instanceof ChainConveyorBlockEntity));
        }
    }

    /** Reads the connections, a list of packed offsets under "Connections". */
    public void read(class_2487 tag, boolean clientPacket) {
        connections.clear();
        for (class_2520 offset : tag.method_10554("Connections").orElseGet(class_2499::new)) {
            if (offset instanceof class_2514 number) {
                connections.add(class_2338.method_10092(number.value().longValue()));
            }
        }
    }
}
