package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A reference to a sprite — or a short run of frames — resolved against its own atlas.
 *
 * <p>A block texture's id carries the {@code block/} prefix; a particle texture's id carries none.
 */
public record FxSprite(AtlasRef atlas, List<ResourceLocation> frames) {
    public FxSprite {
        // List.copyOf takes an unmodifiable snapshot and rejects null entries. Later changes to
        // the caller's list do not reach the sprite.
        frames = List.copyOf(frames);
        if (frames.isEmpty()) {
            // frame() indexes by the frame count and takes floorMod by it, so an empty list could
            // never be drawn.
            throw new IllegalArgumentException("a sprite needs at least one frame");
        }
    }

    /** A single particle texture. */
    public static FxSprite particle(String name) {
        return new FxSprite(AtlasRef.PARTICLE, List.of(ResourceLocation.withDefaultNamespace(name)));
    }

    /** {@code count} numbered frames: {@code name_0 … name_(count-1)}. */
    public static FxSprite particleRun(String name, int count) {
        // particleRun("big_smoke", 12) names big_smoke_0 to big_smoke_11. A count of 0 yields an
        // empty list, which the constructor rejects.
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(ResourceLocation.withDefaultNamespace(name + "_" + i));
        }
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    /** An explicit set of particle frames. */
    public static FxSprite particleSet(String... names) {
        List<ResourceLocation> ids = new ArrayList<>(names.length);
        for (String name : names) {
            ids.add(ResourceLocation.withDefaultNamespace(name));
        }
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    /** Block textures; note the {@code block/} prefix the particle atlas does not have. */
    public static FxSprite blocks(String... names) {
        List<ResourceLocation> ids = new ArrayList<>(names.length);
        for (String name : names) {
            ids.add(ResourceLocation.withDefaultNamespace("block/" + name));
        }
        return new FxSprite(AtlasRef.BLOCK, ids);
    }

    public int frameCount() {
        return frames.size();
    }

    /**
     * The sprite for this instant: picked by progress {@code life} when {@code flips}, otherwise by
     * {@code pick}. Null while the atlas is not loaded.
     */
    @Nullable
    public TextureAtlasSprite frame(float life, int pick, boolean flips) {
        TextureAtlas loaded = atlas.loaded();
        if (loaded == null) {
            return null;
        }
        // floorMod keeps any pick in range, including negative ones. Pick -1 with 12 frames gives
        // 11.
        int index = flips ? frameIndex(life, frames.size()) : Math.floorMod(pick, frames.size());
        return loaded.getSprite(frames.get(index));
    }

    /** Frame index for progress {@code life} in [0,1], clamped so the end stays on the last frame. */
    public static int frameIndex(float life, int count) {
        // Capping at 0.9999 keeps life 1 on the last frame. With 12 frames it gives 11 rather than
        // an out-of-range 12. Life 0.5 gives 6.
        float clamped = Math.max(0.0F, Math.min(0.9999F, life));
        return (int) (clamped * count);
    }
}
