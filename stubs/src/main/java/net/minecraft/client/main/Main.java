// Stand-in for Minecraft's client start (a host program): starts the client, so the mods' client entrypoints run, applies
// every mixin by loading every target Mixin knows (its audit), and exits; non-zero when a transform failed.
package net.minecraft.client.main;

import java.util.List;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        class_310.start();
        MixinEnvironment.getCurrentEnvironment().audit();
        List<String> failures = StandInLoader.INSTANCE.failures();
        if (!failures.isEmpty()) {
            System.err.println("Mixins failed to apply: " + failures);
            System.exit(1);
        }
        System.out.println("Stand-in client stopped: every mixin applied.");
        System.exit(0);
    }
}
