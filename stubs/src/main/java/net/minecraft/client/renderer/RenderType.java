// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a render type: name, vertex format, mode and its state shards.
// Vanilla's types are built from the same shards as in the game, and cached per texture as the game does.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private static final RenderType ENTITY_GLINT = create("entity_glint", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 1536,
            false, false, CompositeState.builder()
                    .setTextureState(new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png"), true, false))
                    .setWriteMaskState(COLOR_WRITE).setCullState(NO_CULL).setTransparencyState(GLINT_TRANSPARENCY)
                    .setOutputState(ITEM_ENTITY_TARGET).setTexturingState(ENTITY_GLINT_TEXTURING).createCompositeState(false));
    /**
     * No shader or portal textures are set here, so this type's texture state stays NO_TEXTURE;
     * vanilla gives it the end portal shader and a two-texture shard.
     */
    private static final RenderType END_PORTAL = create("end_portal", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 1536,
            false, false, CompositeState.builder().createCompositeState(false));
    private static final RenderType DEBUG_QUADS = create("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536,
            false, true, CompositeState.builder().setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(false));
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536,
            false, false, CompositeState.builder().setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(ITEM_ENTITY_TARGET)
                    .setWriteMaskState(COLOR_WRITE).setCullState(NO_CULL).createCompositeState(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean sortOnUpload;

    /**
     * The bufferSize and affectsCrumbling arguments are taken and dropped, while vanilla keeps
     * both and returns them from bufferSize() and affectsCrumbling().
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType cached(String name, ResourceLocation texture, Function<ResourceLocation, RenderType> make) {
        String key = name + "|" + texture;
        RenderType type = CACHE.get(key);
        if (type == null) {
            type = make.apply(texture);
            CACHE.put(key, type);
        }
        return type;
    }

    private static RenderType entity(String name, ResourceLocation texture, TransparencyStateShard transparency, boolean sort) {
        return cached(name, texture, t -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, sort,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(transparency).setCullState(NO_CULL).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, NO_TRANSPARENCY, false);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, TRANSLUCENT_TRANSPARENCY, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return cached("entity_translucent_emissive", texture, t -> create("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder()
                        .setTextureState(new TextureStateShard(t, false, false)).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public static RenderType eyes(ResourceLocation texture) {
        return cached("eyes", texture, t -> create("eyes", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return create("energy_swirl", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
                        .setTexturingState(new TexturingStateShard("offset_texturing", () -> {}, () -> {}))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setCullState(NO_CULL).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).createCompositeState(false));
    }

    public static RenderType entityGlint() {
        return ENTITY_GLINT;
    }

    /** Two textures (the end sky and the portal), so no single one. */
    public static RenderType endPortal() {
        return END_PORTAL;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType outline(ResourceLocation texture) {
        return cached("outline", texture, t -> create("outline", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536,
                false, false, CompositeState.builder().setTextureState(new TextureStateShard(t, false, false)).setCullState(NO_CULL)
                        .setOutputState(new OutputStateShard("outline_target", () -> {}, () -> {})).createCompositeState(false)));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public Optional<RenderType> outline() {
        return Optional.empty();
    }

    public boolean isOutline() {
        return false;
    }

    /** Public here, as the mods' access transformer makes it. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;
        private final Optional<RenderType> outline;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                boolean sortOnUpload, CompositeState state) {
            // Setup and clear are no-ops, so drawing with any of these types changes no GL state;
            // vanilla's composite type runs the setup and clear of every shard in turn.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
            this.outline = state.affectsOutline ? state.textureState.cutoutTexture().map(RenderType::outline) : Optional.empty();
        }

        @Override
        public Optional<RenderType> outline() {
            return outline;
        }

        @Override
        public boolean isOutline() {
            // The answer comes from the name here, where vanilla reads the outline property stored
            // in the composite state.
            return name.equals("outline");
        }

        /** The name, with the texture when it has one. */
        @Override
        public String toString() {
            // Vanilla prints the name together with the whole composite state.
            return state.textureState.cutoutTexture().map(t -> name + " (" + t + ")").orElse(name);
        }
    }

    public static final class CompositeState {
        private final EmptyTextureStateShard textureState;
        private final TransparencyStateShard transparencyState;
        private final TexturingStateShard texturingState;
        private final OutputStateShard outputState;
        private final LightmapStateShard lightmapState;
        private final OverlayStateShard overlayState;
        private final boolean affectsOutline;

        private CompositeState(Builder b, boolean affectsOutline) {
            this.textureState = b.textureState;
            this.transparencyState = b.transparencyState;
            this.texturingState = b.texturingState;
            this.outputState = b.outputState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.affectsOutline = affectsOutline;
        }

        public static Builder builder() {
            return new Builder();
        }

        /** Shader, depth test, write mask and cull are GL state only: accepted and not kept. */
        public static final class Builder {
            private EmptyTextureStateShard textureState = NO_TEXTURE;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private TexturingStateShard texturingState = DEFAULT_TEXTURING;
            private OutputStateShard outputState = MAIN_TARGET;
            private LightmapStateShard lightmapState = NO_LIGHTMAP;
            private OverlayStateShard overlayState = NO_OVERLAY;

            public Builder setTextureState(EmptyTextureStateShard state) {
                textureState = state;
                return this;
            }

            public Builder setTransparencyState(TransparencyStateShard state) {
                transparencyState = state;
                return this;
            }

            public Builder setTexturingState(TexturingStateShard state) {
                texturingState = state;
                return this;
            }

            public Builder setOutputState(OutputStateShard state) {
                outputState = state;
                return this;
            }

            public Builder setLightmapState(LightmapStateShard state) {
                lightmapState = state;
                return this;
            }

            public Builder setOverlayState(OverlayStateShard state) {
                overlayState = state;
                return this;
            }

            public Builder setShaderState(ShaderStateShard state) {
                return this;
            }

            public Builder setDepthTestState(DepthTestStateShard state) {
                return this;
            }

            public Builder setWriteMaskState(WriteMaskStateShard state) {
                return this;
            }

            public Builder setCullState(CullStateShard state) {
                return this;
            }

            public CompositeState createCompositeState(boolean affectsOutline) {
                return new CompositeState(this, affectsOutline);
            }
        }
    }
}
