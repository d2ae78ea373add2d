/*
 * Checks loader-level setup: how the preLaunch entrypoints treat the LWJGL stack size property,
 * that vertex colours pack as vanilla does with Create's vertex consumer mixin removed, and that
 * the mixin audit leaves no recorded failures.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_287;
import net.minecraft.class_293;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class LoaderTest {
    private static final String STACK_SIZE = "org.lwjgl.system.stackSize";

    /**
     * Runs every registered preLaunch entrypoint again, as the loader does at startup.
     */
    private static void preLaunch() {
        StandInLoader.INSTANCE.invokeEntrypoints("preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);
    }

    @Test
    void preLaunchSetsTheLwjglStackSizeOnlyWhenTheUserSetNone() {
        assertEquals("2048", System.getProperty(STACK_SIZE), "set when the loader started");
        // A blank value counts as unset, so preLaunch puts back 2048; a real value such as 512 is
        // kept.
        System.setProperty(STACK_SIZE, "  ");
        preLaunch();
        assertEquals("2048", System.getProperty(STACK_SIZE));
        System.setProperty(STACK_SIZE, "512");
        preLaunch();
        assertEquals("512", System.getProperty(STACK_SIZE));
    }

    @Test
    void createsVertexConsumerMixinIsRemoved() {
        class_287 builder = new class_287(256);
        builder.method_1328(class_293.class_5596.field_27382, class_293.BLOCK);
        builder.method_22912(1, 2, 3).method_1336(10, 20, 30, 40).method_1344();
        // Arguments are red, green, blue, alpha, so 40 lands in the top byte over 10, 20, 30.
        assertEquals(40 << 24 | 10 << 16 | 20 << 8 | 30, builder.vertices().get(0).color());
    }

    @Test
    void everyMixinAppliesToItsTarget() {
        // Creating the client comes first; the audit then forces every mixin target to load, and
        // any failure the loader recorded fails the test.
        TestClient.client();
        MixinEnvironment.getCurrentEnvironment().audit();
        assertEquals(List.of(), StandInLoader.INSTANCE.failures());
    }
}
