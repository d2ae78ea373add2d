// Stand-in for Minecraft's Registries (class_7923): blocks, items and block entity types.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60654("minecraft:air"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60654("minecraft:air"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(null);

    private class_7923() {
    }
}
