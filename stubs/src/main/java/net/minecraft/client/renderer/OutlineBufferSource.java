// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the source of the glowing-outline pass; the host has no outline pass.
package net.minecraft.client.renderer;

public abstract class OutlineBufferSource implements MultiBufferSource {
}
