// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the particle setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
