// Stand-in for Minecraft 1.21.1 (host, not rebuilt): something that reloads with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
