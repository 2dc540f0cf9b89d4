/*
 * Mixin accessor that reads the private composite state held by a composite render type.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeRenderType.class)
public interface MultiPhaseAccessor {
    @Accessor("state")
    RenderType.CompositeState atlasvfx$phases();
}
