// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the loaded textures: the particle and block atlases.
package net.minecraft.client.renderer.texture;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = Map.of(
            TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(), TextureAtlas.LOCATION_PARTICLES, new TextureAtlas());

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
