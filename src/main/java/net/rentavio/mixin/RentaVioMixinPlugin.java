/*
 * A Mixin config plugin that uses reflection on the transformer's internal state to strip the
 * mixin named VertexConsumerMixin from another loaded config. It runs as this config loads and
 * again on each applicability check. It reads the static allConfigs map and picks the config
 * stored under create.client.mixins.json, or else create.mixins.json. It then removes the name, or
 * matching info entries, from that config's name lists, mixin and pending lists, and every list in
 * its target mapping. A static flag makes later calls return at once after a config was found;
 * reflective failures are swallowed, and every mixin of this config is allowed to apply.
 */
package net.rentavio.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class RentaVioMixinPlugin implements IMixinConfigPlugin {

    /**
     * Set only after a config was found. It stays false when the map holds neither name, so later
     * hooks try again.
     */
    private static boolean removedVertexConsumerMixin = false;

    private static void tryRemoveVertexConsumerMixin() {
        if (removedVertexConsumerMixin) return;
        try {
            ClassLoader parentClassLoader = RentaVioMixinPlugin.class.getClassLoader();
            // Loading by name through this class's loader reaches the class that owns the static
            // allConfigs field, so get(null) below reads it without an instance.
            Class<?> configClass = Class.forName("org.spongepowered.asm.mixin.transformer.Config", true, parentClassLoader);

            Field allConfigsField = configClass.getDeclaredField("allConfigs");
            allConfigsField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, ?> allConfigs = (Map<String, ?>) allConfigsField.get(null);

            if (allConfigs != null) {
                // The client config name is tried first; the common name is used only when the
                // client one is absent.
                Object createConfig = allConfigs.get("create.client.mixins.json");
                if (createConfig == null) {
                    createConfig = allConfigs.get("create.mixins.json");
                }

                if (createConfig != null) {
                    removeMixinFromConfig(createConfig, "VertexConsumerMixin", parentClassLoader);
                    // The flag is set even if removal failed, because removeMixinFromConfig
                    // swallows its own errors.
                    removedVertexConsumerMixin = true;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * getConfig unwraps the Config entry, and anything that is not a MixinConfig is skipped.
     * Collections are edited in order, and null ones are skipped. A missing field throws, which
     * ends the method and leaves the later collections untouched.
     */
    private static void removeMixinFromConfig(Object configWrapper, String mixinToRemove, ClassLoader classLoader) {
        try {
            Class<?> configWrapperClass = Class.forName("org.spongepowered.asm.mixin.transformer.Config", true, classLoader);
            Method getConfigMethod = configWrapperClass.getMethod("getConfig");
            Object config = getConfigMethod.invoke(configWrapper);

            Class<?> mixinConfigClass = Class.forName("org.spongepowered.asm.mixin.transformer.MixinConfig", true, classLoader);
            if (!mixinConfigClass.isInstance(config)) return;

            Field mixinClassesField = mixinConfigClass.getDeclaredField("mixinClasses");
            mixinClassesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<String> mixinClasses = (List<String>) mixinClassesField.get(config);
            if (mixinClasses != null) {
                // List.remove(Object) drops only the first exact string match.
                mixinClasses.remove(mixinToRemove);
            }

            Field clientClassesField = mixinConfigClass.getDeclaredField("mixinClassesClient");
            clientClassesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<String> clientClasses = (List<String>) clientClassesField.get(config);
            if (clientClasses != null) {
                clientClasses.remove(mixinToRemove);
            }

            Field mixinsField = mixinConfigClass.getDeclaredField("mixins");
            mixinsField.setAccessible(true);
            List<?> mixins = (List<?>) mixinsField.get(config);
            if (mixins != null) {
                // These lists hold info objects rather than strings, so they are filtered by each
                // entry's name.
                removeMatchingMixins(mixins, mixinToRemove, classLoader);
            }

            Field pendingMixinsField = mixinConfigClass.getDeclaredField("pendingMixins");
            pendingMixinsField.setAccessible(true);
            List<?> pendingMixins = (List<?>) pendingMixinsField.get(config);
            if (pendingMixins != null) {
                removeMatchingMixins(pendingMixins, mixinToRemove, classLoader);
            }

            Field mixinMappingField = mixinConfigClass.getDeclaredField("mixinMapping");
            mixinMappingField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, List<?>> mixinMapping = (Map<String, List<?>>) mixinMappingField.get(config);
            if (mixinMapping != null) {
                // Each target's list is filtered in place, so the mixin is dropped for every
                // target it was mapped to.
                for (List<?> infos : mixinMapping.values()) {
                    if (infos != null) {
                        removeMatchingMixins(infos, mixinToRemove, classLoader);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes through the iterator, so deleting during the walk does not throw
     * ConcurrentModificationException. A name matches when equal or ending in a dot plus the name:
     * a.b.VertexConsumerMixin matches, while a.b.MyVertexConsumerMixin does not.
     */
    private static void removeMatchingMixins(List<?> mixinInfoList, String mixinToRemove, ClassLoader classLoader) {
        try {
            Class<?> mixinInfoClass = Class.forName("org.spongepowered.asm.mixin.transformer.MixinInfo", true, classLoader);
            Method getNameMethod = mixinInfoClass.getDeclaredMethod("getName");
            getNameMethod.setAccessible(true);

            Iterator<?> iterator = mixinInfoList.iterator();
            while (iterator.hasNext()) {
                Object mixinInfo = iterator.next();
                if (mixinInfo != null) {
                    String name = (String) getNameMethod.invoke(mixinInfo);
                    if (name != null && (name.endsWith("." + mixinToRemove) || name.equals(mixinToRemove))) {
                        iterator.remove();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * If the other config is not yet in allConfigs here, the flag stays false and shouldApplyMixin
     * retries.
     */
    @Override
    public void onLoad(String mixinPackage) {
        tryRemoveVertexConsumerMixin();
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null keeps the refmap named in the config file.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The removal attempt runs before each approval and returns at once after a success.
        tryRemoveVertexConsumerMixin();
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null means the mixin list comes only from the config file.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
