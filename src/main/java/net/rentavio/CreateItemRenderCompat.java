/*
 * Keeps a per-thread nesting counter that callers bracket with push and pop.
 * shouldUseVanillaItemLayers returns true only inside such a bracket while VulkanMod is loaded.
 */
package net.rentavio;

public final class CreateItemRenderCompat {
    private static final ThreadLocal<Integer> SAFE_ITEM_RENDER_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static boolean loggedFallback = false;

    private CreateItemRenderCompat() {
    }

    public static void pushSafeItemRender() {
        SAFE_ITEM_RENDER_DEPTH.set(SAFE_ITEM_RENDER_DEPTH.get() + 1);
    }

    /**
     * Pushes and pops must pair. At depth 1 or less the ThreadLocal entry is removed, so an extra
     * pop leaves the depth at 0 rather than going negative.
     */
    public static void popSafeItemRender() {
        int depth = SAFE_ITEM_RENDER_DEPTH.get();
        if (depth <= 1) {
            SAFE_ITEM_RENDER_DEPTH.remove();
        } else {
            SAFE_ITEM_RENDER_DEPTH.set(depth - 1);
        }
    }

    public static boolean shouldUseVanillaItemLayers() {
        boolean useFallback = RentaVio.isVulkanModLoaded() && SAFE_ITEM_RENDER_DEPTH.get() > 0;
        if (useFallback && !loggedFallback) {
            loggedFallback = true;
            RentaVio.LOGGER.info("[RentaVio] Rendering Create wand/worldshaper glowing item parts with vanilla item layers under VulkanMod.");
        }
        return useFallback;
    }
}
