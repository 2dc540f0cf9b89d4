/*
 * Mixin invoker that calls the texture shard's cutoutTexture method, exposing the texture location
 * it reports as an Optional.
 */
package dev.solbevan.atlasvfx.mixin;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface TextureBaseInvoker {
    @Invoker("cutoutTexture")
    Optional<ResourceLocation> atlasvfx$id();
}
