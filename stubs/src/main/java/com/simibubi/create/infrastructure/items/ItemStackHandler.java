// Stand-in for Create's ItemStackHandler: a fixed number of item stack slots (saved through CreateCodecs.ITEM_STACK_HANDLER).
package com.simibubi.create.infrastructure.items;

import java.util.Arrays;

import net.minecraft.class_1799;

public class ItemStackHandler {
    private final class_1799[] stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int getSlots() {
        return stacks.length;
    }

    public class_1799 getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }
}
