// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an atlas that has a sprite for every name asked of it, each on its own cell of a 64x64 grid.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int CELLS = 64;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size() % (CELLS * CELLS);
            float u = (cell % CELLS) / (float) CELLS, v = (cell / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(n, u, v, u + 1.0F / CELLS, v + 1.0F / CELLS);
        });
    }
}
