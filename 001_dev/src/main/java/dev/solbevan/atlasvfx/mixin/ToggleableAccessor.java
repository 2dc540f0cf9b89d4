/*
 * Mixin accessor, targeting the class by its internal name, that reads a boolean shard's enabled
 * flag.
 */
package dev.solbevan.atlasvfx.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net/minecraft/client/renderer/RenderStateShard$BooleanStateShard")
public interface ToggleableAccessor {
    @Accessor("enabled")
    boolean atlasvfx$enabled();
}
