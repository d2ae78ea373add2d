// Stand-in for Minecraft's Blocks (class_2246): only the air block, registered as minecraft:air.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = class_2378.method_10230(class_7923.field_41175, class_2960.method_60654("minecraft:air"),
        new class_2248(false, class_2464.field_11455, null));

    private class_2246() {
    }
}
