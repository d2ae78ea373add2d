/*
 * Checks that Catnip's screens and text stencil elements draw through the client's recording draw
 * context, each assertion reading its list of calls. The screen test covers the background chosen
 * with and without a world and that no frame is prepared or blitted. The stencil test compares
 * text drawn under an open Catnip screen with text drawn under a plain screen.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.gui.ConfirmationScreen;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.TextStencilElement;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Catnip's screens, stencil elements and render target under VulkanMod. */
class CatnipUiTest {
    private final class_310 client = TestClient.client();

    @AfterEach
    void closeScreen() {
        // Closing the screen and resetting the world keeps an open screen or a nulled world from
        // leaking into the next test.
        client.method_1507(null);
        TestClient.freshWorld();
    }

    private static List<String> render(class_437 screen) {
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0);
        return context.calls();
    }

    @Test
    void catnipScreensDrawWithoutTheirFrameUnderVulkanMod() {
        TestClient.freshWorld();
        ConfigScreen config = new ConfigScreen();
        client.method_1507(config);
        assertEquals(List.of("fill 0 0 854 480 b0282c34", "window"), render(config));
        // Without a world the config screen swaps the translucent fill for the menu background.
        client.field_1687 = null;
        assertEquals(List.of("menu background", "window"), render(config));
        assertEquals(List.of(0, 0), List.of(config.preparedFrames, config.blittedFrames));

        ConfirmationScreen confirmation = new ConfirmationScreen();
        assertEquals(List.of("dialog"), render(confirmation));
        assertEquals(List.of(0, 0), List.of(confirmation.preparedFrames, confirmation.blittedFrames));

        assertNull(new UIRenderHelper.CustomRenderTarget(320, 240).colorAttachment);
    }

    @Test
    void stencilElementsDrawTheirTextUnmaskedOnlyWhileACatnipScreenIsOpen() {
        TextStencilElement text = new TextStencilElement(new class_327(), new class_5250("Hi"), 0xFF00FF00);
        // Centred in a 100 by 20 box placed at (5, 7): the translate moves to the box and the text
        // is drawn at offset (44, 6) inside it.
        text.centered(true, true).withBounds(100, 20).at(5, 7);
        class_332 context = new class_332();
        client.method_1507(new ConfigScreen() {});
        text.render(context);
        assertEquals(List.of("translate 5.0 7.0", "text Hi 44 6 ffeaeaea false", "draw", "stencil cleared"), context.calls());
        assertEquals(1, context.method_51448().depth());

        context = new class_332();
        // A null text still translates and clears the stencil but draws nothing.
        new TextStencilElement(new class_327(), null, 0).render(context);
        assertEquals(List.of("translate 0.0 0.0", "stencil cleared"), context.calls());

        client.method_1507(new class_437());
        context = new class_332();
        text.render(context);
        // Under a plain screen the text is drawn white and then the element's green fill covers
        // its bounds, instead of the tinted draw seen above.
        assertEquals(List.of("translate 5.0 7.0", "text Hi 44 6 ffffffff false", "fill 0 0 100 20 ff00ff00", "stencil cleared"),
            context.calls());
    }
}
