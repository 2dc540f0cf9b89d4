// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a player's abilities (survival: not flying).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
