// Stand-in for Minecraft's VertexFormat (class_293) and its DrawMode.
package net.minecraft;

public class class_293 {
    public static final class_293 BLOCK = new class_293("block");

    private final String name;

    private class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27382
    }
}
