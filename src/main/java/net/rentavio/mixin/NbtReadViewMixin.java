/*
 * Rewrites a data tree in place just before the targeted static factory builds a read view from
 * it, so entries stored in older key layouts reach the reader in the shape it expects. The head
 * hook hands the compound to a recursive pass. At each level that pass reshapes item_vault and
 * crushing_wheel_controller inventories into slot-ordered lists, turns FluidName/Amount pairs into
 * id/amount, lower-cases Casing, and replaces item ids missing from the field_41178 registry with
 * air. It then descends into every nested compound and every compound held in a list. Any
 * throwable from the pass is dropped, so the view is still built from whatever was changed up to
 * that point.
 */
package net.rentavio.mixin;

import java.util.HashSet;
import java.util.Locale;

import net.minecraft.class_11352;
import net.minecraft.class_11368;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_8942;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_11352.class)
public abstract class NbtReadViewMixin {
    /**
     * Runs before the factory body with the same nbt argument and never sets a return value, so
     * the original factory always proceeds with the mutated tree.
     */
    @Inject(method = "method_71417", at = @At("HEAD"))
    private static void rentavio$preCreateReadViewFix(class_8942 errorReporter, class_7225.class_7874 registries, class_2487 nbt, CallbackInfoReturnable<class_11368> cir) {
        try {
            rentavio$fixNbtRecursively(nbt);
        } catch (Throwable t) {
        }
    }

    /**
     * Mutates compound in place. The fluid step runs only when no id exists and then adds one, so
     * a compound it has rewritten is not rewritten again on a later pass.
     */
    private static void rentavio$fixNbtRecursively(class_2487 compound) {
        if (compound == null) return;

        if (compound.method_10545("id")) {
            String blockEntityId = compound.method_10558("id").orElse("");
            // This is a substring match, so any namespaced id containing either word qualifies.
            if (blockEntityId.contains("item_vault") || blockEntityId.contains("crushing_wheel_controller")) {
                if (compound.method_10545("Inventory")) {
                    class_2520 invElement = compound.method_10580("Inventory");
                    // Only a compound-shaped Inventory is rebuilt. One already stored as a list is
                    // left alone, which also keeps a second pass from redoing the work.
                    if (invElement instanceof class_2487 invCompound) {
                        class_2499 itemsList = invCompound.method_10554("Items").orElse(new class_2499());
                        // Size falls back to 27 when the key is missing or cannot be read. A Size
                        // of 0 yields an empty list, and a negative Size makes the array
                        // allocation throw, which the catch in the hook absorbs.
                        int size = invCompound.method_10545("Size") ? invCompound.method_10550("Size").orElse(27) : 27;

                        // Every slot starts as an air placeholder, so the output always has
                        // exactly size entries. For example, Size 3 with one item in Slot 1 gives
                        // [air, item, air].
                        class_2487[] stacksArray = new class_2487[size];
                        for (int i = 0; i < size; i++) {
                            class_2487 emptyStack = new class_2487();
                            emptyStack.method_10582("id", "minecraft:air");
                            emptyStack.method_10567("count", (byte) 0);
                            stacksArray[i] = emptyStack;
                        }

                        for (int i = 0; i < itemsList.size(); i++) {
                            class_2520 element = itemsList.get(i);
                            if (element instanceof class_2487 itemTag) {
                                int slot = itemTag.method_10550("Slot").orElse(-1);
                                // Entries without a readable Slot get -1 and, like out-of-range
                                // slots, are dropped. A later entry with the same slot overwrites
                                // an earlier one.
                                if (slot >= 0 && slot < size) {
                                    class_2487 cleanTag = itemTag.method_10553();
                                    cleanTag.method_10551("Slot");
                                    // An upper-case Count is moved to lower-case count, defaulting
                                    // to 1 when it cannot be read as a byte.
                                    if (cleanTag.method_10545("Count")) {
                                        cleanTag.method_10567("count", cleanTag.method_10571("Count").orElse((byte) 1));
                                        cleanTag.method_10551("Count");
                                    }
                                    stacksArray[slot] = cleanTag;
                                }
                            }
                        }

                        class_2499 newList = new class_2499();
                        for (class_2487 stackTag : stacksArray) {
                            newList.add(stackTag);
                        }
                        // The rebuilt list replaces the compound under the same key. The key loop
                        // below then visits it, so its placeholders and items also go through the
                        // item-id step.
                        compound.method_10566("Inventory", newList);
                    }
                }
            }
        }

        // Requiring that no id exists keeps this step away from compounds that already have one.
        if (compound.method_10545("FluidName") && compound.method_10545("Amount") && !compound.method_10545("id")) {
            String fluidName = compound.method_10558("FluidName").orElse("minecraft:empty");
            int amount = compound.method_10550("Amount").orElse(0);

            // An empty fluid or a non-positive amount becomes water with amount 0. For example,
            // FluidName minecraft:empty with Amount 500 ends as id minecraft:water, amount 0. The
            // original FluidName and Amount keys stay in place.
            if (fluidName.contains("minecraft:empty") || amount <= 0) {
                fluidName = "minecraft:water";
                amount = 0;
            }

            compound.method_10582("id", fluidName);
            compound.method_10569("amount", amount);
        }

        // Only non-empty strings are rewritten. Locale.ROOT makes the lowering independent of the
        // system locale, so ANDESITE becomes andesite.
        if (compound.method_10545("Casing")) {
            String casing = compound.method_10558("Casing").orElse("");
            if (!casing.isEmpty()) {
                compound.method_10582("Casing", casing.toLowerCase(Locale.ROOT));
            }
        }

        // Any compound with an id plus either spelling of count is treated as an item stack.
        if (compound.method_10545("id") && (compound.method_10545("count") || compound.method_10545("Count"))) {
            String itemId = compound.method_10558("id").orElse("");
            if (!itemId.isEmpty() && !itemId.contains("minecraft:air")) {
                try {
                    class_2960 idObj = class_2960.method_60654(itemId);
                    // Ids absent from the registry become air, and count is zeroed only when the
                    // upper-case Count key exists. If parsing the id throws, the catch leaves the
                    // compound unchanged.
                    if (!class_7923.field_41178.method_10250(idObj)) {
                        compound.method_10582("id", "minecraft:air");
                        if (compound.method_10545("Count")) {
                            compound.method_10567("count", (byte) 0);
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }

        // Iterates over a snapshot of the keys rather than the live key set while child compounds
        // are rewritten.
        for (String key : new HashSet<>(compound.method_10541())) {
            class_2520 value = compound.method_10580(key);
            if (value instanceof class_2487 childCompound) {
                rentavio$fixNbtRecursively(childCompound);
            } else if (value instanceof class_2499 childList) {
                for (int i = 0; i < childList.size(); i++) {
                    class_2520 element = childList.get(i);
                    if (element instanceof class_2487 elementCompound) {
                        rentavio$fixNbtRecursively(elementCompound);
                    }
                }
            }
        }
    }
}
