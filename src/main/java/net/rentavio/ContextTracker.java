/*
 * Holds three per-thread slots, of types class_1920, class_2338 and class_2680, so code on one
 * thread can publish values that later code on that same thread reads.
 */
package net.rentavio;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class ContextTracker {
    public static final ThreadLocal<class_1920> CURRENT_VIEW = new ThreadLocal<>();
    public static final ThreadLocal<class_2338> CURRENT_POS = new ThreadLocal<>();
    public static final ThreadLocal<class_2680> CURRENT_STATE = new ThreadLocal<>();

    private ContextTracker() {
    }
}
