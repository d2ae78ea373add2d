/*
 * Parses saved NBT through the game's codecs with NbtOps. It checks the fallbacks that Create's
 * codecs and the patched game codecs apply: alternate input shapes, empty values for data that
 * cannot be decoded, and defaults for missing fields. Nbt builds the compounds and lists, and it
 * registers items so the ids used here resolve in the item registry.
 */
package net.rentavio.codec;

import static net.rentavio.codec.Nbt.item;
import static net.rentavio.codec.Nbt.list;
import static net.rentavio.codec.Nbt.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.simibubi.create.content.fluids.OpenEndedPipe;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.codec.CreateCodecs;
import com.simibubi.create.infrastructure.items.ItemStackHandler;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2509;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

import org.junit.jupiter.api.Test;

/** The codec fields and methods decode NBT through NbtOps as the game does. */
class CodecFallbackTest {
    private static <A> DataResult<A> parse(Codec<A> codec, class_2520 input) {
        return codec.parse(class_2509.field_11560, input);
    }

    private static String error(DataResult<?> result) {
        // Throws if the result was a success, so any test that calls this also asserts that
        // decoding failed.
        return result.error().orElseThrow().message();
    }

    @Test
    void blockPosCodecReadsAListAPackedLongAndAnXyzMap() {
        Codec<class_2338> codec = class_2338.field_25064;
        assertEquals(new class_2338(1, -2, 3), parse(codec, list(new class_2514(1), new class_2514(-2), new class_2514(3))).getOrThrow());
        // method_10064 packs the three coordinates into one long, the second form accepted.
        assertEquals(new class_2338(-300, 64, 77), parse(codec, new class_2514(class_2338.method_10064(-300, 64, 77))).getOrThrow());
        assertEquals(new class_2338(4, 5, 6), parse(codec, map("X", 4, "Y", 5, "Z", 6)).getOrThrow());
        // With Z missing no form fits, and the error reported is the list form's rather than the
        // map form's.
        assertTrue(error(parse(codec, map("X", 4, "Y", 5))).startsWith("Not a list"), "the original codec's error");
    }

    @Test
    void itemStackCodecsTurnAirOrMissingIdsIntoTheEmptyStackAndKeepOtherErrors() {
        class_1792 stone = item("minecraft:stone");
        for (Codec<class_1799> codec : List.of(class_1799.field_24671, class_1799.field_49266)) {
            class_1799 stack = parse(codec, map("id", "minecraft:stone", "count", 5)).getOrThrow();
            assertSame(stone, stack.method_7909());
            assertEquals(5, stack.method_7947());
            // Air gives back the shared empty stack itself, not a new empty one.
            assertSame(class_1799.field_8037, parse(codec, map("id", "minecraft:air", "count", 1)).getOrThrow());
            // A missing id is treated like air.
            assertSame(class_1799.field_8037, parse(codec, map("count", 3)).getOrThrow());
            // An id the registry lacks is still an error, and the error names that id.
            assertTrue(error(parse(codec, map("id", "rentavio:gone", "count", 1))).contains("rentavio:gone"));
            // Input that is not a map at all keeps the usual error.
            assertTrue(error(parse(codec, new class_2519("minecraft:stone"))).startsWith("Not a map"));
        }
    }

    @Test
    void itemStackHandlerCodecGivesAnEmptyHandlerForAnUndecodableMapOnly() {
        class_1792 stone = item("minecraft:stone");
        Codec<ItemStackHandler> codec = CreateCodecs.ITEM_STACK_HANDLER;
        // Size sets the slot count, so the one saved stack lands in slot 1 and slot 0 stays empty.
        ItemStackHandler saved = parse(codec, map("Size", 2, "Items", list(map("Slot", 1, "id", "minecraft:stone", "count", 4)))).getOrThrow();
        assertEquals(2, saved.getSlots());
        assertTrue(saved.getStackInSlot(0).method_7960());
        assertSame(stone, saved.getStackInSlot(1).method_7909());
        assertEquals(4, saved.getStackInSlot(1).method_7947());

        // A byte Slot and a capital Count with no Size cannot be decoded, so the result is an
        // empty one-slot handler instead of an error.
        ItemStackHandler old = parse(codec, map("Items", list(map("Slot", (byte) 0, "id", "minecraft:stone", "Count", (byte) 4)))).getOrThrow();
        assertEquals(1, old.getSlots());
        assertTrue(old.getStackInSlot(0).method_7960());
        // Only maps get the empty fallback; a list still fails.
        assertTrue(error(parse(codec, list())).startsWith("Not a map"));
    }

    @Test
    void createCodecsMapCodecGivesAnEmptyMapForANonMapOnly() {
        Codec<Map<String, Integer>> codec = CreateCodecs.NAMED_INTS;
        assertEquals(Map.of("a", 1, "b", 2), parse(codec, map("a", 1, "b", 2)).getOrThrow());
        // An input that is not a map yields an empty map.
        assertEquals(Map.of(), parse(codec, list(new class_2514(1))).getOrThrow());
        // A map with a value of the wrong type is not rescued.
        assertTrue(parse(codec, map("a", "one")).isError(), "a map is decoded as before");
    }

    @Test
    void transportedItemStackCodecFillsMissingFieldsAndReadsInDirectionOrdinals() {
        class_1792 stone = item("minecraft:stone");
        // Only Item and an ordinal InDirection are saved, so every other field takes its default.
        TransportedItemStack old = parse(TransportedItemStack.CODEC, map("Item", map("id", "minecraft:stone", "count", 2), "InDirection", 3))
            .getOrThrow();
        assertSame(stone, old.stack.method_7909());
        assertFalse(old.locked);
        assertFalse(old.lockedExternally);
        assertEquals(class_2350.field_11033, old.insertedFrom);
        assertEquals(0, old.insertedAt);
        // Ordinal 3 maps to field_11035.
        assertEquals(class_2350.field_11035, old.inDirection);

        TransportedItemStack kept = parse(TransportedItemStack.CODEC, map("Item", map("id", "minecraft:stone", "count", 2),
            "Locked", (byte) 1, "insertedFrom", "east", "insertedAt", 4, "InDirection", 7)).getOrThrow();
        assertTrue(kept.locked);
        assertEquals(class_2350.field_11034, kept.insertedFrom);
        assertEquals(4, kept.insertedAt);
        // Ordinal 7 is past the six directions and falls back to field_11033, the same value a
        // missing insertedFrom gets.
        assertEquals(class_2350.field_11033, kept.inDirection);

        TransportedItemStack current = parse(TransportedItemStack.CODEC, map("Item", map("id", "minecraft:stone", "count", 2),
            "InDirection", "north")).getOrThrow();
        assertEquals(class_2350.field_11043, current.inDirection, "a direction saved by name is kept");
    }

    @Test
    void openEndedPipeCodecTakesDirectionFromLocationFaceAndFluidFromFluidNameAndAmount() {
        class_2338 pos = new class_2338(1, 2, 3);
        // The position comes from the codec argument, not from the saved data.
        OpenEndedPipe lava = parse(OpenEndedPipe.codec(pos), map("Location", map("Face", "NORTH"), "FluidName", "minecraft:lava", "Amount", 250))
            .getOrThrow();
        assertEquals(pos, lava.pos);
        assertEquals(class_2350.field_11043, lava.direction);
        assertEquals("minecraft:lava", lava.fluid.toString());
        assertEquals(250, lava.amount);
        assertFalse(lava.pulling);

        // Without Location the direction defaults to field_11033, and an amount of 0 replaces the
        // saved lava with water.
        OpenEndedPipe drained = parse(OpenEndedPipe.codec(pos), map("FluidName", "minecraft:lava", "Amount", 0, "Pulling", (byte) 1)).getOrThrow();
        assertEquals(class_2350.field_11033, drained.direction);
        assertEquals("minecraft:water", drained.fluid.toString());
        assertEquals(0, drained.amount);
        assertTrue(drained.pulling);

        // A Direction key is read when Location is absent, and the empty fluid becomes water with
        // amount 0 even though 500 was saved.
        OpenEndedPipe empty = parse(OpenEndedPipe.codec(pos), map("Direction", "up", "FluidName", "minecraft:empty", "Amount", 500)).getOrThrow();
        assertEquals(class_2350.field_11036, empty.direction);
        assertEquals("minecraft:water", empty.fluid.toString());
        assertEquals(0, empty.amount);
    }
}
