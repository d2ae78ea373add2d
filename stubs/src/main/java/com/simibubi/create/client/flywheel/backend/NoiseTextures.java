// Stand-in for Flywheel's NoiseTextures (inside Create): the blue noise texture loaded on resource reload.
package com.simibubi.create.client.flywheel.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public class NoiseTextures {
    public static final class_2960 NOISE_TEXTURE = class_2960.method_60654("flywheel:textures/flywheel/noise/blue.png");
    public static class_1043 BLUE_NOISE;

    /** Decodes the noise image into a new texture and registers it; a missing image is an error. */
    public static void reload(class_3300 resourceManager) {
        class_3298 resource = resourceManager.method_14486(NOISE_TEXTURE)
            .orElseThrow(() -> new IllegalStateException("Missing " + NOISE_TEXTURE));
        try (InputStream stream = resource.method_14482()) {
            BLUE_NOISE = new class_1043(() -> "flywheel noise", class_1011.method_4310(class_1011.class_1012.field_4997, stream));
            class_310.method_1551().method_1531().method_4616(NOISE_TEXTURE, BLUE_NOISE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
