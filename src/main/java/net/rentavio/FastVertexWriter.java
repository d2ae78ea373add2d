/*
 * Writes one vertex through the extended vertex builder of the mod with id vulkanmod, reached only
 * by reflection so nothing here links against that mod. The static initializer resolves three
 * method handles once, and ACTIVE records whether every lookup succeeded. write returns true only
 * when it wrote the vertex through those handles, and false in every other case so the caller can
 * write the vertex on its own path.
 */
package net.rentavio;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_4588;

public final class FastVertexWriter {
    public static final boolean ACTIVE;
    private static MethodHandle CAN_USE_FAST_VERTEX_HANDLE;
    private static MethodHandle FAST_VERTEX_HANDLE;
    private static MethodHandle PACK_NORMAL_HANDLE;
    private static Class<?> EXTENDED_VERTEX_BUILDER_CLASS;

    static {
        boolean active = false;
        // Lookups run only when that mod id is loaded; otherwise ACTIVE stays false and no
        // reflection is tried.
        if (FabricLoader.getInstance().isModLoaded("vulkanmod")) {
            try {
                Class<?> extendedVertexBuilderClass = Class.forName("net.vulkanmod.interfaces.ExtendedVertexBuilder");
                EXTENDED_VERTEX_BUILDER_CLASS = extendedVertexBuilderClass;
                CAN_USE_FAST_VERTEX_HANDLE = MethodHandles.lookup().findVirtual(
                    extendedVertexBuilderClass,
                    "canUseFastVertex",
                    MethodType.methodType(boolean.class)
                );
                FAST_VERTEX_HANDLE = MethodHandles.lookup().findVirtual(
                    extendedVertexBuilderClass,
                    "vertex",
                    MethodType.methodType(void.class, float.class, float.class, float.class, int.class, float.class, float.class, int.class, int.class, int.class)
                );
                Class<?> i32SNormClass = Class.forName("net.vulkanmod.render.vertex.format.I32_SNorm");
                PACK_NORMAL_HANDLE = MethodHandles.lookup().findStatic(
                    i32SNormClass,
                    "packNormal",
                    MethodType.methodType(int.class, float.class, float.class, float.class)
                );
                active = true;
            } catch (Throwable t) {
                // A missing class or method leaves active false, so write declines every call
                // instead of failing later.
                RentaVio.LOGGER.warn("[RentaVio] Failed to initialize FastVertexWriter", t);
            }
        }
        ACTIVE = active;
    }

    public static boolean write(class_4588 consumer, float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // A consumer that does not implement the extended interface is handed back to the caller
        // before any handle is invoked.
        if (!ACTIVE || !EXTENDED_VERTEX_BUILDER_CLASS.isInstance(consumer)) {
            return false;
        }
        try {
            // The builder decides on each call whether it takes the fast vertex; false hands the
            // work back.
            boolean canUse = (boolean) CAN_USE_FAST_VERTEX_HANDLE.invoke(consumer);
            if (!canUse) {
                return false;
            }
            // invokeExact needs the call-site types to match (float,float,float)int exactly, which
            // the float arguments and int cast give.
            int packedNormal = (int) PACK_NORMAL_HANDLE.invokeExact(nx, ny, nz);
            FAST_VERTEX_HANDLE.invoke(consumer, x, y, z, color, u, v, overlay, light, packedNormal);
            return true;
        } catch (Throwable e) {
            // Any failure inside the handles reports false so the caller writes the vertex itself.
            return false;
        }
    }
}
