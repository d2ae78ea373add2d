// Stand-in for Minecraft's Resource (class_3298): a resource whose stream can be opened.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final InputSupplier supplier;

    public class_3298(InputSupplier supplier) {
        this.supplier = supplier;
    }

    public InputStream method_14482() throws IOException {
        return supplier.get();
    }

    @FunctionalInterface
    public interface InputSupplier {
        InputStream get() throws IOException;
    }
}
