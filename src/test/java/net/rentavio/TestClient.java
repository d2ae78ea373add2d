package net.rentavio;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_761;

/**
 * Starts the stand-in client once, as the game's start does (the mod's client entrypoint runs then), and gives a test a
 * fresh client world and world renderer.
 */
public final class TestClient {
    private TestClient() {
    }

    public static class_310 client() {
        return class_310.start();
    }

    public static class_638 freshWorld() {
        class_310 client = client();
        // Replacing both on the shared client keeps one test's world and renderer state out of the
        // next test.
        client.field_1687 = new class_638();
        client.field_1769 = new class_761();
        return client.field_1687;
    }
}
