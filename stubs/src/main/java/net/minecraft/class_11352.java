// Stand-in for Minecraft's NbtReadView (class_11352): a read view over a compound.
package net.minecraft;

import java.util.Optional;

public class class_11352 implements class_11368 {
    private final class_2487 nbt;

    private class_11352(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** create. */
    public static class_11368 method_71417(class_8942 errorReporter, class_7225.class_7874 registries, class_2487 nbt) {
        // The error reporter and registries are ignored, and reads go straight to the compound.
        return new class_11352(nbt);
    }

    @Override
    public Optional<String> method_71439(String key) {
        return nbt.method_10558(key);
    }

    @Override
    public int method_71424(String key, int fallback) {
        return nbt.method_10550(key).orElse(fallback);
    }

    @Override
    public Optional<class_11368> method_71420(String key) {
        return nbt.method_10562(key).map(class_11352::new);
    }
}
