package example;

import java.lang.reflect.Method;

import net.neoforged.fml.loading.mixin.MixinLoader;

/**
 * Starts the loader, then runs the host through it, so that the game, the mods and the host are
 * defined by the class loader that applies the mods' mixins.
 *
 * <p>Arguments: {@code [fabric] [--gameDir <dir>]}.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        boolean fabric = java.util.Arrays.asList(args).contains("fabric");
        ClassLoader loader = MixinLoader.boot(fabric ? "fabric" : "neoforge");
        Thread.currentThread().setContextClassLoader(loader);
        Method run = loader.loadClass("example.Host").getMethod("run", String[].class);
        run.invoke(null, (Object) args);
    }
}
