// Stand-in for Minecraft's TexturedRenderLayers (class_4722): the entity solid and item translucent layers.
package net.minecraft;

public final class class_4722 {
    private static final class_1921 field_21700 = class_1921.of("entity_solid:" + class_1723.field_21668);
    private static final class_1921 field_64452 = class_1921.of("item_entity_translucent_cull:" + class_1723.field_21668);

    private class_4722() {
    }

    public static class_1921 method_24073() {
        return field_21700;
    }

    public static class_1921 method_29382() {
        return field_64452;
    }
}
