// Stand-in for Fabric Loader/API (host, not rebuilt): the common entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
