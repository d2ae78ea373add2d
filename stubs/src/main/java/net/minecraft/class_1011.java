// Stand-in for Minecraft's NativeImage (class_1011): a decoded PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private boolean closed;

    private class_1011(int width) {
        this.width = width;
    }

    /**
     * The format is ignored, and only the width of the decoded image is kept.
     */
    public static class_1011 method_4310(class_1012 format, InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Could not load image: not a PNG");
        }
        return new class_1011(image.getWidth());
    }

    public int method_4307() {
        return width;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public enum class_1012 {
        field_4997
    }
}
