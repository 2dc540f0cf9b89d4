// Stand-in for the NeoForge/Fabric loader (host, not rebuilt): the class loader that applies mixins to game and mod classes.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first loader: reads class bytes from the parent's classpath resources, runs them through
 * Mixin's transformer and defines them itself. The prefixes in {@link #PARENT_FIRST} (the JDK,
 * Mixin, ASM, JUnit, this loader, the libraries) are loaded once, by the parent.
 */
public class TransformingClassLoader extends ClassLoader {
    static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "com.llamalad7.", "org.objectweb.asm.",
        "org.junit.", "junit.", "org.opentest4j.", "org.apiguardian.",
        "net.neoforged.fml.loading.mixin.",
        "com.google.", "org.slf4j.", "org.joml.", "org.jetbrains.annotations.", "net.neoforged.bus.",
        "net.jodah.", "org.apache.logging.",
    };

    static {
        registerAsParallelCapable();
    }

    /** Set by {@link MixinLoader#boot(String)} once Mixin has made it. */
    volatile IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent) {
        super("mixin", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return getParent().loadClass(name);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, readClass(getParent(), name));
                if (bytes == null) {
                    return getParent().loadClass(name);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The bytes of a class ({@code a.b.C} or {@code a/b/C}) from the loader's resources, or null. */
    static byte[] readClass(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in != null ? in.readAllBytes() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
