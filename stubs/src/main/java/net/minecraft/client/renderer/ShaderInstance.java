// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a shader program; there is no GL, so there are none.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
