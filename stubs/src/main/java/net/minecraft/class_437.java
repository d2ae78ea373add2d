// Stand-in for Minecraft's Screen (class_437): a screen with its size.
package net.minecraft;

public class class_437 {
    public int field_22789;
    public int field_22790;
}
