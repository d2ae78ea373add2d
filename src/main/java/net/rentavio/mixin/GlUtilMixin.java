/*
 * Rewrites int arguments at the head of three GlStateManager calls before they execute. The third
 * int argument of _texImage2D becomes 33190 when it is one of three listed values. The second int
 * argument of _glFramebufferTexture2D and _glFramebufferRenderbuffer becomes 36096 when it is one
 * of two listed values. All other values pass through, and two concurrent sets make each remapped
 * value log only once.
 */
package net.rentavio.mixin;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.rentavio.RentaVio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GlStateManager.class)
public class GlUtilMixin {
    /**
     * Set.add returns true only for a new value, which serves as a once-per-value log gate that is
     * safe under concurrent calls. The set never holds more than the three remapped formats.
     */
    private static final Set<Integer> LOGGED_DEPTH_FORMATS = ConcurrentHashMap.newKeySet();
    /**
     * Shared by both attachment hooks, so a value logged from the texture path is not logged again
     * from the renderbuffer path.
     */
    private static final Set<Integer> LOGGED_FRAMEBUFFER_ATTACHMENTS = ConcurrentHashMap.newKeySet();

    /**
     * With argsOnly, ordinal = 2 selects the third int parameter of the target, counting only int
     * parameters.
     */
    @ModifyVariable(method = "_texImage2D", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private static int fixInternalFormat(int internalFormat) {
        if (internalFormat == 36013 || internalFormat == 35056 || internalFormat == 34041) {
            if (LOGGED_DEPTH_FORMATS.add(internalFormat)) {
                RentaVio.LOGGER.info(
                        "[RentaVio] Intercepted unsupported depth format ({}). Forcing GL_DEPTH_COMPONENT24 (33190)",
                        internalFormat
                );
            }
            return 33190;
        }
        return internalFormat;
    }

    /**
     * ordinal = 1 selects the second int parameter; for example, 36128 arriving there is replaced
     * by 36096 and logged once.
     */
    @ModifyVariable(method = "_glFramebufferTexture2D", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private static int fixFramebufferTextureAttachment(int attachment) {
        if (attachment == 36128 || attachment == 33306) {
            if (LOGGED_FRAMEBUFFER_ATTACHMENTS.add(attachment)) {
                RentaVio.LOGGER.info(
                        "[RentaVio] Remapping framebuffer attachment {} -> GL_DEPTH_ATTACHMENT (36096)",
                        attachment
                );
            }
            return 36096;
        }
        return attachment;
    }

    @ModifyVariable(method = "_glFramebufferRenderbuffer", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private static int fixFramebufferRenderbufferAttachment(int attachment) {
        if (attachment == 36128 || attachment == 33306) {
            if (LOGGED_FRAMEBUFFER_ATTACHMENTS.add(attachment)) {
                RentaVio.LOGGER.info(
                        "[RentaVio] Remapping renderbuffer attachment {} -> GL_DEPTH_ATTACHMENT (36096)",
                        attachment
                );
            }
            return 36096;
        }
        return attachment;
    }
}
