// Stand-in for Minecraft's AbstractTexture (class_1044): a texture that can be closed.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    private boolean closed;

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
