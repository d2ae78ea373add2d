/*
 * Drives the patched GL and VulkanMod entry points directly and reads back what they recorded.
 * Clears and GL calls are drained through take methods, and image indices through Renderer and
 * DefaultMainPass. Section culling goes through SectionGraph, sprite layout transitions through
 * the submits of the shared ImageUploadHelper, and Flywheel's blue noise through the client's
 * resource and texture managers. Much of this state is static and shared between tests, so tests
 * first drain or flush what earlier code left (takeClears, takeCalls, submitCommands plus
 * takeSubmits) before acting.
 */
package net.rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.simibubi.create.client.flywheel.backend.NoiseTextures;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1043;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.vulkanmod.render.chunk.graph.SectionGraph;
import net.vulkanmod.render.texture.ImageUploadHelper;
import net.vulkanmod.render.texture.SpriteUpdateUtil;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.VRenderSystem;
import net.vulkanmod.vulkan.pass.DefaultMainPass;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;
import org.junit.jupiter.api.Test;

/** The GL and VulkanMod patches and Flywheel's noise texture. */
class VulkanGlPatchesTest {
    @Test
    void clearsKeepOnlyColourAndDepthBits() {
        // Draining first discards clears recorded by earlier tests, so the assertion sees only
        // these four calls.
        RenderSystem.takeClears();
        RenderSystem.clear(0x4500, false);
        RenderSystem.clear(0x0400, false);
        RenderSystem.clear(0, false);
        RenderSystem.clear(0x0001, false);
        // Each mask is cut down to the bits within 0x4100. 0x4500 becomes 0x4100, while 0x0400, 0
        // and 0x0001 keep none of them and leave no entry, so only one clear is recorded.
        assertEquals(List.of(0x4100), RenderSystem.takeClears());
        // VulkanMod's side keeps its own record, so it is drained and checked separately.
        VRenderSystem.takeClears();
        VRenderSystem.clear(0x4500);
        VRenderSystem.clear(0x0400);
        VRenderSystem.clear(0);
        VRenderSystem.clear(0x0001);
        assertEquals(List.of(0x4100), VRenderSystem.takeClears());
    }

    @Test
    void stencilFormatsAndAttachmentsBecomeDepthOnes() {
        GlStateManager.takeCalls();
        for (int format : new int[] {36013, 35056, 34041, 6402}) {
            GlStateManager._texImage2D(3553, 0, format, 8, 4, 0, 6402, 5126, null);
        }
        // 36064 is the control case: its calls are recorded as given, while the other two
        // attachments are rewritten to 36096.
        for (int attachment : new int[] {36128, 33306, 36064}) {
            GlStateManager._glFramebufferTexture2D(36160, attachment, 3553, 7, 0);
            GlStateManager._glFramebufferRenderbuffer(36160, attachment, 36161, 9);
        }
        // Calls are recorded as text in issue order, so the expected list interleaves texture and
        // renderbuffer calls per attachment; the data argument is not part of the record.
        assertEquals(List.of(
                "texImage2D 3553 0 33190 8 4 0 6402 5126", "texImage2D 3553 0 33190 8 4 0 6402 5126",
                "texImage2D 3553 0 33190 8 4 0 6402 5126", "texImage2D 3553 0 6402 8 4 0 6402 5126",
                "framebufferTexture2D 36160 36096 3553 7 0", "framebufferRenderbuffer 36160 36096 36161 9",
                "framebufferTexture2D 36160 36096 3553 7 0", "framebufferRenderbuffer 36160 36096 36161 9",
                "framebufferTexture2D 36160 36064 3553 7 0", "framebufferRenderbuffer 36160 36064 36161 9"),
            GlStateManager.takeCalls());
    }

    @Test
    void outOfRangeImageIndicesFallBackToTheFirstImage() {
        // The index is held in an array so the lambda sees each new value the loop stores.
        int[] index = {3};
        DefaultMainPass pass = new DefaultMainPass(3, () -> index[0]);
        for (int outOfRange : new int[] {3, -1}) {
            // Both the renderer's frame index and the pass's supplier get the bad value: 3 is one
            // past the last of three images, and -1 is below the first.
            Renderer.beginFrame(outOfRange);
            index[0] = outOfRange;
            assertEquals(0, Renderer.getCurrentImage());
            assertEquals("color attachment 0", pass.getColorAttachment().toString());
            // The view wraps the very same attachment object, so both getters agree on the
            // fallback.
            assertSame(pass.getColorAttachment(), pass.getColorAttachmentView().texture());
        }
        Renderer.beginFrame(2);
        index[0] = 2;
        assertEquals(2, Renderer.getCurrentImage());
        assertEquals("color attachment 2", pass.getColorAttachment().toString());
        assertSame(pass.getColorAttachment(), pass.getColorAttachmentView().texture());
    }

    @Test
    void sectionsWithBlockEntitiesAreNeverCulled() {
        // A 70 degree projection with square aspect and no view transform puts the camera at the
        // origin, looking down negative z.
        SectionGraph graph = new SectionGraph(new Matrix4f().perspective((float) Math.toRadians(70), 1, 0.05f, 512));
        SectionGraph.Section behind = new SectionGraph.Section(0, 0, 32);
        SectionGraph.Section ahead = new SectionGraph.Section(-8, -8, -48);
        behind.directionChanges = 3;
        ahead.directionChanges = 2;
        assertTrue(graph.notInFrustum(behind));
        assertFalse(graph.notInFrustum(ahead));
        // A culled section without block entities keeps its count.
        assertEquals(3, behind.directionChanges);
        behind.blockEntities.add(new class_2338(4, 4, 40));
        assertFalse(graph.notInFrustum(behind));
        // One block entity keeps the section from being culled although it lies behind the camera,
        // and the count is reset to 0.
        assertEquals(0, behind.directionChanges);
        ahead.blockEntities.add(new class_2338(0, 0, -40));
        assertFalse(graph.notInFrustum(ahead));
        // The reset also happens to a section that was visible anyway, so it follows the block
        // entity, not the cull result.
        assertEquals(0, ahead.directionChanges);
    }

    @Test
    void spriteTransitionsAreSubmittedInBatchesOfSixteen() {
        ImageUploadHelper helper = ImageUploadHelper.INSTANCE;
        helper.submitCommands();
        helper.takeSubmits();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Records one layout transition into the open command buffer before any sprite is
            // pending.
            new VulkanImage("font").readOnlyLayout(stack, helper.getOrStartCommandBuffer().getHandle());
        }
        pendSprites(40);
        SpriteUpdateUtil.doUpload = true;
        SpriteUpdateUtil.transitionLayouts();
        // The buffer already open, with its single transition, is submitted on its own first; then
        // the 40 sprites go out as 16, 16 and 8.
        assertEquals(List.of(1, 16, 16, 8), helper.takeSubmits());
        assertTrue(SpriteUpdateUtil.transitionedLayouts.isEmpty());
        // doUpload staying true shows that the path which resets it was skipped.
        assertTrue(SpriteUpdateUtil.doUpload, "the original, which resets it, did not run");
        pendSprites(32);
        SpriteUpdateUtil.transitionLayouts();
        // Nothing was left open, so there is no leading submit: 32 sprites make exactly two full
        // batches.
        assertEquals(List.of(16, 16), helper.takeSubmits());
    }

    @Test
    void spriteTransitionsRunTheOriginalWithoutUploadsOrImages() {
        ImageUploadHelper helper = ImageUploadHelper.INSTANCE;
        helper.submitCommands();
        helper.takeSubmits();
        pendSprites(3);
        SpriteUpdateUtil.doUpload = false;
        // Without uploads nothing is submitted, yet the pending list is still emptied.
        SpriteUpdateUtil.transitionLayouts();
        assertEquals(List.of(), helper.takeSubmits());
        assertTrue(SpriteUpdateUtil.transitionedLayouts.isEmpty());
        helper.submitCommands();
        // The three transitions went into the one open buffer, which is only sent on the next
        // flush.
        assertEquals(List.of(3), helper.takeSubmits(), "the original left all three in one buffer");
        SpriteUpdateUtil.doUpload = true;
        // With nothing pending, the path that resets doUpload runs.
        SpriteUpdateUtil.transitionLayouts();
        assertFalse(SpriteUpdateUtil.doUpload, "the original ran and reset it");
        // Flushing and draining here leaves the shared helper empty for other tests.
        helper.submitCommands();
        helper.takeSubmits();
    }

    private static void pendSprites(int count) {
        for (int i = 0; i < count; i++) {
            SpriteUpdateUtil.transitionedLayouts.add(new VulkanImage("sprite " + i));
        }
    }

    @Test
    void noiseReloadRegistersANewTextureAndClosesTheOld() {
        class_310 client = TestClient.client();
        NoiseTextures.reload(client.method_1478());
        class_1043 old = NoiseTextures.BLUE_NOISE;
        NoiseTextures.reload(client.method_1478());
        class_1043 noise = NoiseTextures.BLUE_NOISE;
        assertNotSame(old, noise);
        // Both the replaced texture and its image are closed, so a reload does not leak the old
        // one.
        assertTrue(old.isClosed() && old.method_4525().isClosed());
        assertFalse(noise.isClosed());
        // The new texture is the one the texture manager holds under NOISE_TEXTURE.
        assertSame(noise, client.method_1531().method_4619(NoiseTextures.NOISE_TEXTURE));
        assertEquals(4, noise.method_4525().method_4307());
    }

    @Test
    void noiseReloadWithoutAReadableImageLeavesNoTexture() {
        class_310 client = TestClient.client();
        NoiseTextures.reload(client.method_1478());
        class_1043 old = NoiseTextures.BLUE_NOISE;
        // A resource manager that finds nothing still closes the previous texture and leaves
        // BLUE_NOISE null.
        NoiseTextures.reload(id -> Optional.empty());
        assertNull(NoiseTextures.BLUE_NOISE);
        assertTrue(old.isClosed());
        // Bytes that are not a readable image end the same way, and the reload does not throw.
        NoiseTextures.reload(id -> Optional.of(new class_3298(() -> new ByteArrayInputStream(new byte[] {1, 2, 3}))));
        assertNull(NoiseTextures.BLUE_NOISE);
    }
}
