// Stand-in for Minecraft's MinecraftClient (class_310): the client the mod reads its world, screen, options, window,
// renderers and resources from. Starting it runs the mods' client entrypoints through the stand-in Fabric Loader.
package net.minecraft;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.impl.StandInLoader;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public class_761 field_1769 = new class_761();
    private final class_1041 window = new class_1041(854, 480);
    private final class_1060 textureManager = new class_1060();
    private final class_776 blockRenderManager = new class_776();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_3300 resourceManager = new class_3300.class_3301();

    private class_310() {
    }

    /** Starts the client once: the mods' client entrypoints run, as the game's start runs them. */
    public static synchronized class_310 start() {
        if (instance == null) {
            instance = new class_310();
            StandInLoader.INSTANCE.startClient();
        }
        return instance;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** reloadResources: every client reload listener runs against the resource manager. */
    public void method_1521() {
        ResourceManagerHelper.get(class_3264.field_14188).reload(resourceManager);
    }

    /**
     * Only stores the screen; Minecraft's setScreen also removes the old screen and initialises
     * the new one.
     */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
    }
}
