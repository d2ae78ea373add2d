/*
 * Takes over renderInto with a HEAD injection that runs the whole vertex loop itself and then
 * cancels, so the target's own body never runs. Each vertex is read from the template buffer. Its
 * position and normal are transformed, its color is tinted, and its UVs are remapped through the
 * sprite shift function when one is available. Its light is taken from the world, a custom value
 * or the template. The finished vertex goes to FastVertexWriter, or to the consumer's own
 * method_23919 when that write returns false. The shadowed fields are only read here.
 */
package net.rentavio.mixin;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.ByteBuffer;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_761;
import net.rentavio.FastVertexWriter;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites DefaultSuperByteBuffer's renderInto loop to transform vertices with
 * JOML matrix operations and write them through FastVertexWriter, falling back
 * to the regular vertex consumer.
 */
@Pseudo
@Mixin(targets = {"com/zurrtum/create/client/catnip/render/DefaultSuperByteBuffer", "net/createmod/catnip/render/DefaultSuperByteBuffer"}, remap = false)
public abstract class DefaultSuperByteBufferMixin {

    // Vertex i starts at i * formatSize. As read below, each vertex holds position floats at
    // offsets 0, 4 and 8, color bytes at 12 to 15, UV floats at 16 and 20, a packed light int at
    // 24 and signed normal bytes at 28 to 30.
    @Shadow
    protected ByteBuffer template;
    @Shadow
    protected int formatSize;
    @Shadow
    protected class_4587 transforms;
    @Shadow
    protected boolean shouldColor;
    @Shadow
    protected int r;
    @Shadow
    protected int g;
    @Shadow
    protected int b;
    @Shadow
    protected int a;
    @Shadow
    protected boolean disableDiffuse;
    @Shadow
    protected Object spriteShiftFunc;
    @Shadow
    protected boolean hasOverlay;
    @Shadow
    protected int overlay;
    @Shadow
    protected boolean useWorldLight;
    @Shadow
    protected Matrix4f lightTransform;
    @Shadow
    protected boolean hasCustomLight;
    @Shadow
    protected int packedLightCoordinates;
    @Shadow
    protected boolean hybridLight;
    @Shadow
    protected boolean fullNormalTransform;
    @Shadow
    protected Object shiftOutput;
    // A static map shared by every instance, keyed by the packed position long. The loop reads it
    // on a hit and fills it on a miss, so world light for a position is computed only while it is
    // absent from the map.
    @Shadow
    @Final
    protected static Long2IntMap WORLD_LIGHT_CACHE;

    @Shadow
    protected abstract int vertexCount();

    @Shadow
    protected abstract boolean isEmpty();

    @Shadow
    protected abstract Object reset();

    // These are resolved once in the static block. A handle stays null if its own lookup, or an
    // earlier one, throws.
    private static final MethodHandle SHIFT_HANDLE;
    private static final MethodHandle SHIFT_OUTPUT_U;
    private static final MethodHandle SHIFT_OUTPUT_V;

    static {
        MethodHandle shiftHandle = null;
        MethodHandle shiftOutputU = null;
        MethodHandle shiftOutputV = null;
        try {
            // Merged into the patched buffer's static initializer, so this is that buffer's package in either layout.
            String superByteBuffer = MethodHandles.lookup().lookupClass().getPackageName() + ".SuperByteBuffer";
            // The nested classes are loaded by name because their package differs between the two
            // target layouts. shift takes (float, float, Output) and returns void.
            Class<?> spriteShiftFuncClass = Class.forName(superByteBuffer + "$SpriteShiftFunc");
            Class<?> shiftOutputClass = Class.forName(superByteBuffer + "$ShiftOutput");
            Class<?> outputClass = Class.forName(superByteBuffer + "$SpriteShiftFunc$Output");
            MethodType type = MethodType.methodType(void.class, float.class, float.class, outputClass);
            shiftHandle = MethodHandles.lookup().findVirtual(spriteShiftFuncClass, "shift", type);
            shiftOutputU = MethodHandles.lookup().findGetter(shiftOutputClass, "u", float.class);
            shiftOutputV = MethodHandles.lookup().findGetter(shiftOutputClass, "v", float.class);
        } catch (Throwable e) {
            // Ignore reflection failure; sprite shifting is then skipped
        }
        SHIFT_HANDLE = shiftHandle;
        SHIFT_OUTPUT_U = shiftOutputU;
        SHIFT_OUTPUT_V = shiftOutputV;
    }

    // Takes the larger of each 16-bit half separately, low half and high half. Example: 0x003000A0
    // and 0x00F00050 give a low half of max(0xA0, 0x50) = 0xA0 and a high half of max(0x30, 0xF0)
    // = 0xF0, so the result is 0x00F000A0.
    private static int rentavio$maxLight(int light1, int light2) {
        int block1 = light1 & 0xFFFF;
        int block2 = light2 & 0xFFFF;
        int sky1 = (light1 >> 16) & 0xFFFF;
        int sky2 = (light2 >> 16) & 0xFFFF;
        return Math.max(block1, block2) | (Math.max(sky1, sky2) << 16);
    }

    @Inject(method = "renderInto(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_4588;)V", at = @At("HEAD"), cancellable = true)
    private void rentavio$optimizedRenderInto(class_4587.class_4665 pose, class_4588 consumer, CallbackInfo ci) {
        // An empty buffer cancels without drawing anything and without calling reset().
        if (isEmpty()) {
            ci.cancel();
            return;
        }

        // The model matrix is pose times the local transforms, so the local transforms apply
        // first. It is built once and reused for every vertex.
        Matrix4f modelMatrix = new Matrix4f(pose.method_23761()).mul(transforms.method_23760().method_23761());
        Matrix3f normalMatrix;
        // With fullNormalTransform set, the pose normal matrix is folded in as well. Otherwise
        // only the local transforms rotate the normals.
        if (fullNormalTransform) {
            normalMatrix = new Matrix3f(pose.method_23762()).mul(transforms.method_23760().method_23762());
        } else {
            normalMatrix = new Matrix3f(transforms.method_23760().method_23762());
        }

        int count = vertexCount();

        for (int i = 0; i < count; i++) {
            // Example: with a stride of 32, vertex 2 starts at byte 64 and its UVs sit at bytes 80
            // and 84.
            int offset = i * formatSize;

            // Position
            float vx = template.getFloat(offset);
            float vy = template.getFloat(offset + 4);
            float vz = template.getFloat(offset + 8);
            // This is an expanded column-major multiply of (vx, vy, vz, 1) by modelMatrix, written
            // out inline instead of allocating a vector.
            float tx = modelMatrix.m00() * vx + modelMatrix.m10() * vy + modelMatrix.m20() * vz + modelMatrix.m30();
            float ty = modelMatrix.m01() * vx + modelMatrix.m11() * vy + modelMatrix.m21() * vz + modelMatrix.m31();
            float tz = modelMatrix.m02() * vx + modelMatrix.m12() * vy + modelMatrix.m22() * vz + modelMatrix.m32();

            // Color
            int vr = template.get(offset + 12) & 0xFF;
            int vg = template.get(offset + 13) & 0xFF;
            int vb = template.get(offset + 14) & 0xFF;
            int va = template.get(offset + 15) & 0xFF;
            if (shouldColor) {
                // The color bytes were masked to 0..255, and the tint uses truncating integer
                // division. Example: template red 200 with r = 128 gives 25600 / 255 = 100.
                vr = vr * r / 255;
                vg = vg * g / 255;
                vb = vb * b / 255;
                va = va * a / 255;
            }
            int colorVal = (va << 24) | (vr << 16) | (vg << 8) | vb;

            // UV & Sprite Shift
            float vu = template.getFloat(offset + 16);
            float vv = template.getFloat(offset + 20);
            // shift writes its result into the shared shiftOutput object, and u and v are then
            // read back from it. Any exception leaves the template UVs in place.
            if (spriteShiftFunc != null && SHIFT_HANDLE != null) {
                try {
                    SHIFT_HANDLE.invoke(spriteShiftFunc, vu, vv, shiftOutput);
                    vu = (float) SHIFT_OUTPUT_U.invoke(shiftOutput);
                    vv = (float) SHIFT_OUTPUT_V.invoke(shiftOutput);
                } catch (Throwable e) {
                    // Ignore invocation failure; keep the unshifted UVs
                }
            }

            // Light
            int light = 0;
            // The model-space position is pulled toward 0.5 by a factor of 15/16 before light is
            // sampled. Example: x = 1.0 becomes 0.5 * 0.9375 + 0.5 = 0.96875, and x = 0.0 becomes
            // 0.03125.
            if (useWorldLight) {
                float lx = (vx - 0.5F) * (15.0F / 16.0F) + 0.5F;
                float ly = (vy - 0.5F) * (15.0F / 16.0F) + 0.5F;
                float lz = (vz - 0.5F) * (15.0F / 16.0F) + 0.5F;

                // Only the local transforms and lightTransform are applied here, not the pose, so
                // the camera plays no part in which position is sampled.
                Matrix4f transformsMatrix = transforms.method_23760().method_23761();
                float ltx = transformsMatrix.m00() * lx + transformsMatrix.m10() * ly + transformsMatrix.m20() * lz + transformsMatrix.m30();
                float lty = transformsMatrix.m01() * lx + transformsMatrix.m11() * ly + transformsMatrix.m21() * lz + transformsMatrix.m31();
                float ltz = transformsMatrix.m02() * lx + transformsMatrix.m12() * ly + transformsMatrix.m22() * lz + transformsMatrix.m32();

                if (lightTransform != null) {
                    float ltx_t = lightTransform.m00() * ltx + lightTransform.m10() * lty + lightTransform.m20() * ltz + lightTransform.m30();
                    float lty_t = lightTransform.m01() * ltx + lightTransform.m11() * lty + lightTransform.m21() * ltz + lightTransform.m31();
                    float ltz_t = lightTransform.m02() * ltx + lightTransform.m12() * lty + lightTransform.m22() * ltz + lightTransform.m32();
                    ltx = ltx_t;
                    lty = lty_t;
                    ltz = ltz_t;
                }

                class_310 client = class_310.method_1551();
                // Without a client or its field_1687, the world light stays 0 before any custom
                // light is combined with it.
                if (client != null && client.field_1687 != null) {
                    int bx = class_3532.method_15375(ltx);
                    int by = class_3532.method_15375(lty);
                    int bz = class_3532.method_15375(ltz);
                    long posLong = class_2338.method_10064(bx, by, bz);
                    if (WORLD_LIGHT_CACHE.containsKey(posLong)) {
                        light = WORLD_LIGHT_CACHE.get(posLong);
                    } else {
                        class_2338 lightPos = new class_2338(bx, by, bz);
                        light = class_761.method_23794(client.field_1687, lightPos);
                        WORLD_LIGHT_CACHE.put(posLong, light);
                    }
                }
                // With world light on, custom light is merged by taking the maximum of each half.
                // Without world light, custom light replaces the value outright.
                if (hasCustomLight) {
                    light = rentavio$maxLight(light, packedLightCoordinates);
                }
            } else if (hasCustomLight) {
                light = packedLightCoordinates;
            } else {
                light = template.getInt(offset + 24);
            }

            // hybridLight raises the chosen light, half by half, to at least the template's own
            // light.
            if (hybridLight) {
                int defaultLight = template.getInt(offset + 24);
                light = rentavio$maxLight(light, defaultLight);
            }

            // Normal
            float nx = template.get(offset + 28) / 127.0F;
            float ny = template.get(offset + 29) / 127.0F;
            float nz = template.get(offset + 30) / 127.0F;
            // The normal bytes are signed and left unmasked, so 127 maps to 1.0 and -127 to -1.0.
            // This 3x3 multiply has no translation term.
            float tnx = normalMatrix.m00() * nx + normalMatrix.m10() * ny + normalMatrix.m20() * nz;
            float tny = normalMatrix.m01() * nx + normalMatrix.m11() * ny + normalMatrix.m21() * nz;
            float tnz = normalMatrix.m02() * nx + normalMatrix.m12() * ny + normalMatrix.m22() * nz;

            if (!FastVertexWriter.write(consumer, tx, ty, tz, colorVal, vu, vv, overlay, light, tnx, tny, tnz)) {
                consumer.method_23919(tx, ty, tz, colorVal, vu, vv, overlay, light, tnx, tny, tnz);
            }
        }

        // reset() runs only after every vertex has been emitted, and the cancel then keeps the
        // original renderInto from drawing the buffer a second time.
        reset();
        ci.cancel();
    }
}
