// Stand-in for Minecraft's ErrorReporter (class_8942): collects read errors.
package net.minecraft;

public interface class_8942 {
    class_8942 field_60348 = message -> { };

    void report(String message);
}
