// Stand-in for Fabric Loader: the host's mod loader, as a -javaagent. It reads every fabric.mod.json on the class
// path, applies every mod's mixin configs with the real Mixin as classes load, runs the preLaunch entrypoints, and
// runs the client entrypoints when the stand-in MinecraftClient (class_310) starts.
package net.fabricmc.loader.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();

    private static final String[] NOT_TRANSFORMED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "com/google/",
        "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "org/slf4j/", "org/lwjgl/",
        "org/joml/", "it/unimi/", "net/fabricmc/loader/"
    };

    /** Mod id to its fabric.mod.json, in class path order. */
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final List<String> failures = Collections.synchronizedList(new ArrayList<>());
    private Instrumentation instrumentation;
    private IMixinTransformer transformer;
    private boolean clientStarted;

    private StandInLoader() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        INSTANCE.instrumentation = instrumentation;
        INSTANCE.discoverMods();
        MixinBootstrap.init();
        for (JsonObject mod : INSTANCE.mods.values()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // Each entry is read as a plain string, so the object form with a config and
                    // an environment, which Fabric Loader accepts, fails here.
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        // The side is always client here, whereas Fabric Loader takes it from the environment it
        // runs in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        INSTANCE.transformer = StandInMixinService.createTransformer();
        instrumentation.addTransformer(INSTANCE.new MixinTransformer());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!INSTANCE.failures.isEmpty()) {
                System.err.println("[StandInLoader] failed transforms: " + INSTANCE.failures);
                Runtime.getRuntime().halt(1);
            }
        }));
        INSTANCE.invokeEntrypoints("preLaunch", net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint.class,
            entrypoint -> entrypoint.onPreLaunch());
    }

    private void discoverMods() throws Exception {
        Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                mods.putIfAbsent(mod.get("id").getAsString(), mod);
            }
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only ids from a fabric.mod.json on the class path count, whereas Fabric Loader also
        // reports built-in ids such as minecraft, java and fabricloader as loaded.
        return mods.containsKey(id);
    }

    /** Instantiates and runs every mod's entrypoints of the given kind, as Fabric Loader does. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> action) {
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // Each value must name a class with a no-argument constructor. The adapter field
                // is ignored, and the Class::member form that Fabric's default adapter accepts is
                // not supported.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    Class<?> entrypointClass = Class.forName(className, true, ClassLoader.getSystemClassLoader());
                    action.accept(type.cast(entrypointClass.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not run " + key + " entrypoint " + className, e);
                }
            }
        }
    }

    /** Called by the stand-in MinecraftClient when it starts; the client entrypoints run once. */
    public synchronized void startClient() {
        if (!clientStarted) {
            clientStarted = true;
            // Only client entrypoints run here, whereas Fabric Loader runs the main entrypoints
            // before them.
            invokeEntrypoints("client", net.fabricmc.api.ClientModInitializer.class, entrypoint -> entrypoint.onInitializeClient());
        }
    }

    /** Every class whose transform failed, with the reason; empty when every mixin applied. */
    public List<String> failures() {
        return new ArrayList<>(failures);
    }

    private final class MixinTransformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null) {
                return null;
            }
            for (String prefix : NOT_TRANSFORMED) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            String dottedName = name.replace('/', '.');
            try {
                byte[] transformed = transformer.transformClassBytes(dottedName, dottedName, bytes);
                if (transformed == null || transformed == bytes) {
                    return null;
                }
                defineSyntheticClasses(transformed);
                return transformed;
            } catch (Throwable t) {
                // A failed transform is recorded and the class loads unchanged, instead of failing
                // its load as under Fabric Loader; the shutdown hook then exits with status 1.
                failures.add(dottedName + ": " + t);
                System.err.println("[StandInLoader] could not transform " + dottedName);
                t.printStackTrace();
                return null;
            }
        }

        /** Mixin's generated classes (such as @ModifyArgs' Args) must be loadable before the class that uses them. */
        private void defineSyntheticClasses(byte[] transformed) throws Exception {
            ClassReader reader = new ClassReader(transformed);
            char[] buffer = new char[reader.getMaxStringLength()];
            List<String> synthetic = new ArrayList<>();
            for (int i = 1; i < reader.getItemCount(); i++) {
                int offset = reader.getItem(i);
                if (offset > 0 && transformed[offset - 1] == 7) {
                    String className = reader.readUTF8(offset, buffer);
                    if (transformer.getExtensions().getSyntheticClassRegistry().findSyntheticClass(className) != null) {
                        synthetic.add(className);
                    }
                }
            }
            if (synthetic.isEmpty()) {
                return;
            }
            File jar = File.createTempFile("mixin-synthetic", ".jar");
            jar.deleteOnExit();
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
                for (String className : synthetic) {
                    out.putNextEntry(new JarEntry(className + ".class"));
                    out.write(transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), className.replace('/', '.')));
                    out.closeEntry();
                }
            }
            instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar));
        }
    }
}
