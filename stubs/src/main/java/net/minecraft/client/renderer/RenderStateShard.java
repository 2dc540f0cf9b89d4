// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the named pieces of GL state a render type is made of.
// There is no GL here: setup and clear are kept but never run; names and the values
// that AtlasVFX's accessors read are real.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Shards keep their names; of their other arguments, only the boolean shards' flag and the texture
 * shard's texture are kept.
 */
public abstract class RenderStateShard {
    protected final String name;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard GLINT_TRANSPARENCY = new TransparencyStateShard("glint_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", () -> {}, () -> {});
    protected static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target", () -> {}, () -> {});
    protected static final TexturingStateShard DEFAULT_TEXTURING = new TexturingStateShard("default_texturing", () -> {}, () -> {});
    protected static final TexturingStateShard ENTITY_GLINT_TEXTURING = new TexturingStateShard("entity_glint_texturing", () -> {}, () -> {});

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The shader supplier is dropped; the game's shard keeps it and binds that shader at
         * setup.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The function string is dropped here; the game's shard keeps it and sets that depth test
         * at setup.
         */
        public DepthTestStateShard(String function) {
            super("depth_test", () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are dropped here, though the game's shard turns color and depth writes on or
         * off by them.
         */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> {}, () -> {});
        }
    }

    static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> {}, () -> {}, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> {}, () -> {}, lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", () -> {}, () -> {}, overlay);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        private EmptyTextureStateShard() {
            this(() -> {}, () -> {});
        }

        protected Optional<ResourceLocation> cutoutTexture() {
            return Optional.empty();
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        /**
         * blur and mipmap are ignored here; the game's shard sets the texture's filtering from
         * them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(() -> {}, () -> {});
            this.texture = texture;
        }

        @Override
        protected Optional<ResourceLocation> cutoutTexture() {
            return Optional.of(texture);
        }
    }
}
