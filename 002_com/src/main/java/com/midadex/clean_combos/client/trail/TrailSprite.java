package com.midadex.clean_combos.client.trail;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Locates the slash sprite the trail paints, and exposes the rectangle of the painted art
 * inside it.
 * <p>
 * Particle sprites live on the shared particle atlas ({@link TextureAtlas#LOCATION_PARTICLES}),
 * so we fetch that texture via {@link Minecraft#getTextureManager()} and look the sprite up by
 * id.
 */
final class TrailSprite {

    /** The particle atlas. */
    static final ResourceLocation ATLAS = TextureAtlas.LOCATION_PARTICLES;

    /** The sprite identifier within the particles atlas: the vanilla {@code minecraft:sweep_3}. */
    private static final ResourceLocation ID = ResourceLocation.withDefaultNamespace("sweep_3");

    /** The painted slash region inside {@link #ID}, as fractions of the sprite. */
    static final float[] WINDOW = {0.19f, 0.41f, 0.81f, 0.46f};

    private TrailSprite() {}

    /** The slash sprite, or {@code null} if the particle atlas texture isn't a {@link TextureAtlas}. */
    @Nullable
    static TextureAtlasSprite sprite() {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(ATLAS);
        return texture instanceof TextureAtlas atlas ? atlas.getSprite(ID) : null;
    }
}
