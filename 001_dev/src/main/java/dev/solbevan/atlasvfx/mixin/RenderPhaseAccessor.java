/*
 * Mixin accessor that reads the private name string of any render state shard.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.client.renderer.RenderStateShard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderStateShard.class)
public interface RenderPhaseAccessor {
    @Accessor("name")
    String atlasvfx$name();
}
