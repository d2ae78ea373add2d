// Stand-in for VulkanMod's CommandPool: hands out command buffers that record the commands put into them.
package net.vulkanmod.vulkan.queue;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.vulkan.VkCommandBuffer;

public class CommandPool {
    public CommandBuffer beginCommandBuffer() {
        return new CommandBuffer();
    }

    public static class CommandBuffer {
        /** Buffers still recording, by handle (handles carry no address here, so by identity). */
        private static final Map<VkCommandBuffer, CommandBuffer> RECORDING = new IdentityHashMap<>();
        private final VkCommandBuffer handle = newHandle();
        private final List<Object> commands = new ArrayList<>();

        CommandBuffer() {
            RECORDING.put(handle, this);
        }

        public VkCommandBuffer getHandle() {
            return handle;
        }

        /** vkCmd*: a command recorded into the buffer behind the handle, which must still be recording. */
        public static void record(VkCommandBuffer handle, Object command) {
            CommandBuffer buffer = RECORDING.get(handle);
            // Vulkan leaves recording into a buffer that is not recording undefined; this stub
            // throws instead.
            if (buffer == null) {
                throw new IllegalStateException("command buffer is not recording");
            }
            buffer.commands.add(command);
        }

        /** vkEndCommandBuffer: recording stops; the recorded commands. */
        public List<Object> end() {
            RECORDING.remove(handle);
            return commands;
        }

        /** This host has no Vulkan driver, so a handle is a VkCommandBuffer object without a device behind it. */
        private static VkCommandBuffer newHandle() {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                java.lang.reflect.Field field = unsafeClass.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                return (VkCommandBuffer) unsafeClass.getMethod("allocateInstance", Class.class)
                    .invoke(field.get(null), VkCommandBuffer.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
