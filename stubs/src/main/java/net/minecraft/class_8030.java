// Stand-in for Minecraft's ScreenRect (class_8030): a rectangle on the screen.
package net.minecraft;

public record class_8030(int x, int y, int width, int height) {
}
