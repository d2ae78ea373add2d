// Stand-in for Minecraft's GameRenderer (class_757): the shader the mod draws its meshes with.
package net.minecraft;

public class class_757 {
    private static final class_5944 SOLID_SHADER = new class_5944();

    public static class_5944 method_34503() {
        return SOLID_SHADER;
    }
}
