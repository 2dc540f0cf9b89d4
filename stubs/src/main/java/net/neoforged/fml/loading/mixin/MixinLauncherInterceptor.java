// Stand-in for the NeoForge/Fabric loader (host, not rebuilt): runs JUnit inside the mixin-applying class loader.
package net.neoforged.fml.loading.mixin;

import org.junit.platform.launcher.LauncherInterceptor;

/**
 * Boots the loader (neoforge mode) and runs every launcher call with the transforming loader as the
 * thread context class loader, so test classes and all they touch load through it. Enabled by
 * {@code junit.platform.launcher.interceptors.enabled=true} in a module's junit-platform.properties.
 */
public class MixinLauncherInterceptor implements LauncherInterceptor {
    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(MixinLoader.boot("neoforge"));
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
