// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
