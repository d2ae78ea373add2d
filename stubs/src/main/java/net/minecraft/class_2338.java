// Stand-in for Minecraft's BlockPos (class_2338): only the members this mod calls. Packs and unpacks longs as
// Minecraft does (x 26 bits at 38, z 26 bits at 12, y 12 bits at 0).
package net.minecraft;

import java.util.stream.IntStream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class class_2338 {
    /** BlockPos.CODEC: an [x, y, z] int list; set in the static initializer, so it is no compile-time constant. */
    public static final Codec<class_2338> field_25064;

    static {
        field_25064 = Codec.INT_STREAM.comapFlatMap(stream -> {
            int[] values = stream.toArray();
            return values.length == 3
                ? DataResult.success(new class_2338(values[0], values[1], values[2]))
                : DataResult.error(() -> "Input is not a list of 3 elements");
        }, pos -> IntStream.of(pos.x, pos.y, pos.z));
    }

    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10062() {
        return this;
    }

    public long method_10063() {
        return method_10064(x, y, z);
    }

    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2338 pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
