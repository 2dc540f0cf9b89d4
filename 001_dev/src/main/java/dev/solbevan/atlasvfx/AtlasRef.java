package dev.solbevan.atlasvfx;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A texture-atlas reference. Vanilla's {@link TextureAtlas#LOCATION_PARTICLES} and
 * {@link TextureAtlas#LOCATION_BLOCKS} are re-declared here as our own constants.
 */
public final class AtlasRef {

    /** The particle atlas. */
    public static final AtlasRef PARTICLE = new AtlasRef(0, "particle", TextureAtlas.LOCATION_PARTICLES);

    /** The block atlas. */
    public static final AtlasRef BLOCK = new AtlasRef(1, "block", TextureAtlas.LOCATION_BLOCKS);

    /** All atlas refs, ordered by index. */
    private static final List<AtlasRef> VALUES = List.of(PARTICLE, BLOCK);

    private final int index;

    private final String name;

    private final ResourceLocation texture;

    private AtlasRef(int index, String name, ResourceLocation texture) {
        this.index = index;
        this.name = name;
        this.texture = texture;
    }

    public static List<AtlasRef> values() {
        return VALUES;
    }

    public int index() {
        return this.index;
    }

    public String name() {
        return this.name;
    }

    public ResourceLocation texture() {
        return this.texture;
    }

    /** The live atlas, or {@code null} if the texture manager has no atlas bound there. */
    @Nullable
    public TextureAtlas loaded() {
        AbstractTexture loaded = Minecraft.getInstance().getTextureManager().getTexture(this.texture);
        return loaded instanceof TextureAtlas atlas ? atlas : null;
    }

    @Override
    public String toString() {
        return "AtlasRef[" + this.name + "]";
    }
}
