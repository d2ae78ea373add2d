// Stand-in for Minecraft's NbtCompound (class_2487): a keyed map of tags with the Optional getters and the putters the
// mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Keeps its keys in insertion order, unlike the game's hash-ordered compound, and its text form is
 * the plain map, not the game's SNBT. Each numeric putter stores one number record, so the int and
 * byte getters convert whatever number is there.
 */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10582(String key, String value) {
        entries.put(key, new class_2519(value));
    }

    public void method_10567(String key, byte value) {
        entries.put(key, new class_2514(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new class_2514(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, new class_2514(value));
    }

    public void method_10556(String key, boolean value) {
        method_10567(key, (byte) (value ? 1 : 0));
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public Optional<String> method_10558(String key) {
        return entries.get(key) instanceof class_2519 string ? Optional.of(string.value()) : Optional.empty();
    }

    public Optional<Integer> method_10550(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Byte> method_10571(String key) {
        return number(key).map(Number::byteValue);
    }

    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<class_2499> method_10554(String key) {
        return entries.get(key) instanceof class_2499 list ? Optional.of(list) : Optional.empty();
    }

    private Optional<Number> number(String key) {
        return entries.get(key) instanceof class_2514 number ? Optional.of(number.value()) : Optional.empty();
    }

    public class_2487 method_10553() {
        return method_10707();
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 compound && compound.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
