// Stand-in for Minecraft's GlStateManager (a renderer): records the arguments of the GL calls the mod patches.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public final class GlStateManager {
    private static final List<String> CALLS = new ArrayList<>();

    private GlStateManager() {
    }

    /**
     * The pixels are neither uploaded nor recorded here; Minecraft's version uploads them to GL.
     */
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, IntBuffer pixels) {
        CALLS.add("texImage2D " + target + " " + level + " " + internalFormat + " " + width + " " + height + " " + border + " " + format + " " + type);
    }

    public static void _glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {
        CALLS.add("framebufferTexture2D " + target + " " + attachment + " " + textureTarget + " " + texture + " " + level);
    }

    public static void _glFramebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {
        CALLS.add("framebufferRenderbuffer " + target + " " + attachment + " " + renderbufferTarget + " " + renderbuffer);
    }

    /** The calls made, oldest first, each as its name and arguments; taking them empties the record. */
    public static List<String> takeCalls() {
        List<String> calls = new ArrayList<>(CALLS);
        CALLS.clear();
        return calls;
    }
}
