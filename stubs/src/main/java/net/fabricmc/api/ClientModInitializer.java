// Stand-in for Fabric Loader/API (host, not rebuilt): the client entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
