// Stand-in for Minecraft's AbstractNbtNumber (class_2514): a numeric tag (byte, short, int, long, float or double).
package net.minecraft;

public record class_2514(Number value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }
}
