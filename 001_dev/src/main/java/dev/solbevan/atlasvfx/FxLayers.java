package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link RenderType}s for {@link FxPass}es, per space, pass kind and atlas. The per-atlas
 * layers are built on first use and cached.
 *
 * @see FxSpace
 */
public final class FxLayers extends RenderType
{
    /** The number of atlases, sizing the per-atlas caches. */
    private static final int ATLASES = AtlasRef.values().size();

    /** Buffer size of every layer built here. */
    private static final int BUFFER_SIZE = 4096;

    /** Position-colour shader for the glow layers. */
    private static final RenderStateShard.ShaderStateShard COLOUR =
            new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader);

    /** Vanilla's particle shader, for the world emissive layers. */
    private static final RenderStateShard.ShaderStateShard PARTICLE =
            new RenderStateShard.ShaderStateShard(GameRenderer::getParticleShader);

    /** The plain textured shader for screen layers. */
    private static final RenderStateShard.ShaderStateShard TEXTURE_COLOUR =
            new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader);

    /**
     * Additive glow in the world: depth-tested, colour written, no depth write.
     */
    private static final RenderType WORLD_GLOW = create("atlasvfx_world_glow", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(COLOUR)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    /**
     * Additive glow on screen, without a depth test.
     */
    private static final RenderType SCREEN_GLOW = create("atlasvfx_screen_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(COLOUR)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    /** One world emissive layer per atlas, indexed by {@link AtlasRef#index()}. */
    private static final RenderType[] WORLD_EMISSIVE = new RenderType[ATLASES];

    /** One screen emissive layer per atlas, indexed by {@link AtlasRef#index()}. */
    private static final RenderType[] SCREEN_EMISSIVE = new RenderType[ATLASES];

    /** One screen lit layer per atlas, indexed by {@link AtlasRef#index()}. */
    private static final RenderType[] SCREEN_LIT = new RenderType[ATLASES];

    private FxLayers()
    {
        // Never instantiated; extending RenderType gives access to its render-state shards.
        super("atlasvfx_layers", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 0, false, false, () -> {
        }, () -> {
        });
    }

    /**
     * The layer for {@code pass} in {@code space}, or {@code null} when the pass has nothing
     * to draw there (a {@link FxPass.Kind#RIFT} pass outside the world).
     */
    @Nullable
    public static RenderType of(FxSpace space, FxPass pass)
    {
        AtlasRef atlas = pass.atlas();
        return switch (pass.kind())
        {
            case GLOW -> space == FxSpace.WORLD ? WORLD_GLOW : SCREEN_GLOW;
            case EMISSIVE -> space == FxSpace.WORLD ? emissive(atlas) : screenEmissive(atlas);
            case LIT -> space == FxSpace.WORLD ? RenderType.entityTranslucent(atlas.texture()) : screenLit(atlas);
            case RIFT -> space == FxSpace.WORLD ? RenderType.endPortal() : null;
        };
    }

    /**
     * The emissive world layer for {@code atlas}: vanilla's particle shader over the atlas
     * texture, additive and lightmapped. Built on first use.
     */
    public static synchronized RenderType emissive(AtlasRef atlas)
    {
        RenderType cached = WORLD_EMISSIVE[atlas.index()];
        if (cached == null)
        {
            cached = create("atlasvfx_world_emissive_" + atlas.name(), DefaultVertexFormat.PARTICLE,
                    VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
                    RenderType.CompositeState.builder()
                            .setShaderState(PARTICLE)
                            .setTextureState(atlasTexture(atlas))
                            .setTransparencyState(LIGHTNING_TRANSPARENCY)
                            .setDepthTestState(LEQUAL_DEPTH_TEST)
                            .setWriteMaskState(COLOR_WRITE)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .createCompositeState(false));
            WORLD_EMISSIVE[atlas.index()] = cached;
        }
        return cached;
    }

    /**
     * The additive world-glow layer, shared by every atlas.
     */
    public static RenderType glow()
    {
        return WORLD_GLOW;
    }

    /**
     * The additive screen layer for {@code atlas}. Built on first use.
     */
    private static synchronized RenderType screenEmissive(AtlasRef atlas)
    {
        RenderType cached = SCREEN_EMISSIVE[atlas.index()];
        if (cached == null)
        {
            cached = screenPicture("atlasvfx_screen_emissive_", atlas, LIGHTNING_TRANSPARENCY);
            SCREEN_EMISSIVE[atlas.index()] = cached;
        }
        return cached;
    }

    /**
     * The translucent screen layer for {@code atlas}. Built on first use.
     */
    private static synchronized RenderType screenLit(AtlasRef atlas)
    {
        RenderType cached = SCREEN_LIT[atlas.index()];
        if (cached == null)
        {
            cached = screenPicture("atlasvfx_screen_lit_", atlas, TRANSLUCENT_TRANSPARENCY);
            SCREEN_LIT[atlas.index()] = cached;
        }
        return cached;
    }

    /**
     * A textured screen layer for {@code atlas}, without a depth test.
     *
     * @param transparency how the picture composites
     */
    private static RenderType screenPicture(String prefix, AtlasRef atlas, RenderStateShard.TransparencyStateShard transparency)
    {
        return create(prefix + atlas.name(), DefaultVertexFormat.POSITION_TEX_COLOR,
                VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(TEXTURE_COLOUR)
                        .setTextureState(atlasTexture(atlas))
                        .setTransparencyState(transparency)
                        .setDepthTestState(NO_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));
    }

    /**
     * Binds {@code atlas}'s texture to slot 0 when the layer is set up.
     */
    private static RenderStateShard.EmptyTextureStateShard atlasTexture(AtlasRef atlas)
    {
        return new RenderStateShard.EmptyTextureStateShard(
                () -> RenderSystem.setShaderTexture(0, atlas.texture()),
                () -> {
                });
    }
}
