/*
 * Builds a read view over hand-made Create block entity NBT and checks that making the view
 * rewrites the saved compound itself to the current layout. The rewrite covers inventories, fluid
 * stacks, casing names and item ids. read passes an empty registry lookup. Nbt.item registers
 * stone first, so only the ids deliberately left out count as missing.
 */
package net.rentavio.codec;

import static net.rentavio.codec.Nbt.item;
import static net.rentavio.codec.Nbt.list;
import static net.rentavio.codec.Nbt.map;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_11352;
import net.minecraft.class_11368;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.class_8942;

import org.junit.jupiter.api.Test;

/** Building a read view (class_11352.method_71417) over old Create data rewrites it first. */
class NbtReadViewTest {
    private static class_11368 read(class_2487 nbt) {
        return class_11352.method_71417(class_8942.field_60348, new class_7225.class_7874() { }, nbt);
    }

    @Test
    void vaultInventoryBecomesAPositionalListOfSizeStacks() {
        item("minecraft:stone");
        class_2487 vault = map("id", "create:item_vault", "Inventory", map("Items", list(
            map("Slot", (byte) 2, "id", "minecraft:stone", "Count", (byte) 5),
            map("Slot", (byte) 7, "id", "minecraft:stone", "Count", (byte) 1)), "Size", 3));
        // read changes the compound in place, so vault is inspected directly afterwards.
        read(vault);
        class_2487 air = map("id", "minecraft:air", "count", (byte) 0);
        // Slots 0 and 1 are filled with air, and the stone from slot 2 keeps its count as a
        // lowercase byte count. The stack saved in slot 7 is dropped, since Size is 3.
        assertEquals(list(air, air, map("id", "minecraft:stone", "count", (byte) 5)), vault.method_10580("Inventory"));

        class_2487 wheel = map("id", "create:crushing_wheel_controller", "Inventory", map("Items", list()));
        read(wheel);
        // With no Size, a crushing wheel controller gets 27 slots.
        assertEquals(27, ((class_2499) wheel.method_10580("Inventory")).size(), "no Size: 27 slots");
    }

    @Test
    void legacyFluidsGetIdAndAmountAndCasingsAreLowercased() {
        class_11368 view = read(map("id", "create:fluid_tank", "Casing", "ANDESITE",
            "TankContent", map("FluidName", "minecraft:lava", "Amount", 300), "Drained", map("FluidName", "minecraft:empty", "Amount", 500)));
        // The casing name is stored in lowercase.
        assertEquals("andesite", view.method_71439("Casing").orElseThrow());
        class_11368 lava = view.method_71420("TankContent").orElseThrow();
        assertEquals("minecraft:lava", lava.method_71439("id").orElseThrow());
        assertEquals(300, lava.method_71424("amount", -1));
        class_11368 drained = view.method_71420("Drained").orElseThrow();
        assertEquals("minecraft:water", drained.method_71439("id").orElseThrow());
        // The empty fluid becomes water with amount 0, whatever amount was saved.
        assertEquals(0, drained.method_71424("amount", -1));
    }

    @Test
    void itemsTheRegistryLacksBecomeAir() {
        item("minecraft:stone");
        class_2487 depot = map("id", "create:depot", "Held", map("id", "rentavio:gone", "Count", (byte) 3),
            "Output", map("id", "rentavio:gone", "count", 3), "Kept", map("id", "minecraft:stone", "count", 2));
        read(depot);
        // An id the registry lacks turns into air; the old Count is kept, and a new count of 0 is
        // added beside it.
        assertEquals(map("id", "minecraft:air", "Count", (byte) 3, "count", (byte) 0), depot.method_10580("Held"));
        // Where a lowercase count was already saved, its value of 3 is left as it was.
        assertEquals(map("id", "minecraft:air", "count", 3), depot.method_10580("Output"));
        // A stack whose item is registered is left unchanged.
        assertEquals(map("id", "minecraft:stone", "count", 2), depot.method_10580("Kept"));
    }
}
