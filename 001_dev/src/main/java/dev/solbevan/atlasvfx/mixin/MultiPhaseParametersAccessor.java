/*
 * Mixin accessor that reads six shard fields of a composite render state, so other code can
 * inspect how a render type draws: texture, transparency, texturing, output, lightmap and overlay.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeState.class)
public interface MultiPhaseParametersAccessor {
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard atlasvfx$texture();

    @Accessor("transparencyState")
    RenderStateShard.TransparencyStateShard atlasvfx$transparency();

    @Accessor("texturingState")
    RenderStateShard.TexturingStateShard atlasvfx$texturing();

    /**
     * The method named target returns the output state shard.
     */
    @Accessor("outputState")
    RenderStateShard.OutputStateShard atlasvfx$target();

    @Accessor("lightmapState")
    RenderStateShard.LightmapStateShard atlasvfx$lightmap();

    @Accessor("overlayState")
    RenderStateShard.OverlayStateShard atlasvfx$overlay();
}
