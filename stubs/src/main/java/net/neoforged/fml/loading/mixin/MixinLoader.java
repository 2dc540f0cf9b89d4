// Stand-in for the NeoForge/Fabric loader (host, not rebuilt): boots Mixin and applies the mods' mixin configs.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Entry point of the loader: {@link #boot(String)} starts Mixin once, registers every mod's mixin
 * config found on the classpath and returns the class loader that applies them.
 */
public final class MixinLoader {
    private static TransformingClassLoader loader;

    private MixinLoader() {
    }

    /**
     * Boots Mixin and returns the transforming class loader; later calls return the same loader.
     *
     * @param mode {@code "neoforge"} (configs from {@code META-INF/neoforge.mods.toml}) or
     *             {@code "fabric"} (configs from {@code fabric.mod.json})
     */
    public static synchronized ClassLoader boot(String mode) {
        if (loader != null) {
            return loader;
        }
        ClassLoader parent = MixinLoader.class.getClassLoader();
        loader = new TransformingClassLoader(parent);
        // Read by Architectury's Platform.isNeoForge().
        System.setProperty("loader.mode", mode);
        System.setProperty("mixin.service", LoaderMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", LoaderMixinServiceBootstrap.class.getName());
        MixinBootstrap.init();
        // No platform agent names a side, so Mixin sees UNKNOWN and would skip "client" mixins: the host is a client.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Set<String> configs = switch (mode) {
            case "neoforge" -> neoForgeConfigs(parent);
            case "fabric" -> fabricConfigs(parent);
            default -> throw new IllegalArgumentException("unknown mode: " + mode);
        };
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = ((LoaderMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        return loader;
    }

    /** The loader made by {@link #boot(String)}, or null before it. */
    static TransformingClassLoader loader() {
        return loader;
    }

    /** Reads the {@code config="..."} lines of the {@code [[mixins]]} tables of every mods.toml. */
    private static Set<String> neoForgeConfigs(ClassLoader parent) {
        Set<String> configs = new LinkedHashSet<>();
        for (String toml : read(parent, "META-INF/neoforge.mods.toml")) {
            boolean inMixins = false;
            for (String line : toml.split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) {
                    inMixins = line.equals("[[mixins]]");
                } else if (inMixins && line.startsWith("config")) {
                    String value = line.substring(line.indexOf('=') + 1).trim();
                    configs.add(value.substring(1, value.lastIndexOf('"')));
                }
            }
        }
        return configs;
    }

    /** Reads the {@code "mixins"} array of every fabric.mod.json. */
    private static Set<String> fabricConfigs(ClassLoader parent) {
        Set<String> configs = new LinkedHashSet<>();
        for (String json : read(parent, "fabric.mod.json")) {
            JsonObject mod = JsonParser.parseString(json).getAsJsonObject();
            if (mod.has("mixins")) {
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
        }
        return configs;
    }

    private static List<String> read(ClassLoader parent, String resource) {
        try {
            List<String> texts = new ArrayList<>();
            for (URL url : Collections.list(parent.getResources(resource))) {
                try (InputStream in = url.openStream()) {
                    texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            return texts;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** MixinEnvironment.gotoPhase is not public, so it is reached by reflection. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
