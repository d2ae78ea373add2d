package net.rentavio.codec;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Builds saved data as the game holds it, and registers items as the game's item registry would hold them. */
final class Nbt {
    private Nbt() {
    }

    /** A compound from key, value pairs: String, Integer, Byte, Long or a tag. */
    static class_2487 map(Object... pairs) {
        class_2487 compound = new class_2487();
        // Pairs are read two at a time. An odd count throws at the missing value, and a key that
        // is not a String throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            // The boxed type picks the tag, so callers cast to byte where the old format stores
            // bytes.
            if (pairs[i + 1] instanceof String s) compound.method_10582(key, s);
            else if (pairs[i + 1] instanceof Integer n) compound.method_10569(key, n);
            else if (pairs[i + 1] instanceof Byte b) compound.method_10567(key, b);
            else if (pairs[i + 1] instanceof Long l) compound.method_10544(key, l);
            else compound.method_10566(key, (class_2520) pairs[i + 1]);
        }
        return compound;
    }

    static class_2499 list(class_2520... elements) {
        class_2499 list = new class_2499();
        for (class_2520 element : elements) list.add(element);
        return list;
    }

    static class_1792 item(String id) {
        class_2960 key = class_2960.method_60654(id);
        // An id already registered is reused, so repeated item() calls return the same instance.
        return class_7923.field_41178.method_10250(key) ? class_7923.field_41178.method_10223(key)
            : class_2378.method_10230(class_7923.field_41178, key, new class_1792());
    }
}
