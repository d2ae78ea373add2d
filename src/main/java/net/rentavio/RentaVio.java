/*
 * Fabric client entry point and a holder for static helpers shared across the mod. On startup it
 * registers a resource reload listener that clears the water-wheel renderer caches on every
 * reload, and it writes one startup line. It also offers a VulkanMod presence flag, a check for
 * whether the current screen is a Catnip config or confirmation screen, and five log methods that
 * each write their message once.
 */
package net.rentavio;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_437;
import net.rentavio.waterwheel.VulkanWaterWheelRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

public class RentaVio implements ClientModInitializer {
    public static final String MOD_ID = "rentavio";
    /**
     * This is the slf4j no-op logger, so everything sent through it is discarded, including
     * PulleyCompat's messages. Only STARTUP_LOGGER produces output.
     */
    public static final Logger LOGGER = NOPLogger.NOP_LOGGER;
    private static final Logger STARTUP_LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Read once when the class initializes, so a later change in loaded mods is not seen.
     */
    private static final boolean VULKANMOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * compareAndSet(false, true) succeeds for exactly one caller, so each message is written at
     * most once even across threads.
     */
    private static final AtomicBoolean LOGGED_CONFIG_STENCIL_BYPASS = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_CONFIG_SHADOW_BYPASS = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_CONFIG_DIRECT_RENDER = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_CONFIG_TEXT_FALLBACK = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_CONFIRMATION_DIRECT_RENDER = new AtomicBoolean(false);

    @Override
    public void onInitializeClient() {
        // The listener's id is rentavio:water_wheel_models, and it is registered for resource type
        // class_3264.field_14188.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return new class_2960(MOD_ID, "water_wheel_models");
            }

            @Override
            public void method_14491(class_3300 manager) {
                VulkanWaterWheelRenderer.clearCaches();
            }
        });
        STARTUP_LOGGER.info("Vulkan-create-compatability patches are on");
    }

    public static boolean isVulkanModLoaded() {
        return VULKANMOD_LOADED;
    }

    /**
     * Returns false when there is no client or no open screen. It walks the screen's class and all
     * its superclasses and compares their names as strings, so subclasses of the two Catnip
     * screens also match without those classes being loaded here.
     */
    public static boolean isCatnipStencilUiScreenOpen() {
        class_437 currentScreen = class_310.method_1551() != null ? class_310.method_1551().field_1755 : null;
        if (currentScreen == null) {
            return false;
        }

        for (Class<?> type = currentScreen.getClass(); type != null; type = type.getSuperclass()) {
            String name = type.getName();
            if ("net.createmod.catnip.config.ui.ConfigScreen".equals(name)
                || "net.createmod.catnip.gui.ConfirmationScreen".equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * One of five one-shot loggers, each with its own AtomicBoolean.
     */
    public static void logConfigStencilBypassOnce() {
        if (LOGGED_CONFIG_STENCIL_BYPASS.compareAndSet(false, true)) {
            LOGGER.info("[RentaVio] Bypassing Catnip stencil masking inside config and confirmation screens under VulkanMod.");
        }
    }

    public static void logConfigShadowBypassOnce() {
        if (LOGGED_CONFIG_SHADOW_BYPASS.compareAndSet(false, true)) {
            LOGGER.info("[RentaVio] Skipping Catnip config-screen shadow stencil under VulkanMod.");
        }
    }

    public static void logConfigDirectRenderOnce() {
        if (LOGGED_CONFIG_DIRECT_RENDER.compareAndSet(false, true)) {
            LOGGER.info("[RentaVio] Rendering Catnip config screens directly instead of through the stencil framebuffer under VulkanMod.");
        }
    }

    public static void logConfigTextFallbackOnce() {
        if (LOGGED_CONFIG_TEXT_FALLBACK.compareAndSet(false, true)) {
            LOGGER.info("[RentaVio] Rendering Catnip stencil text directly with a readable fallback under VulkanMod.");
        }
    }

    public static void logConfirmationDirectRenderOnce() {
        if (LOGGED_CONFIRMATION_DIRECT_RENDER.compareAndSet(false, true)) {
            LOGGER.info("[RentaVio] Rendering Catnip confirmation dialogs directly instead of through the stencil framebuffer under VulkanMod.");
        }
    }
}
