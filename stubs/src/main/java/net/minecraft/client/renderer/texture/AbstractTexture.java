// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a loaded texture.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
