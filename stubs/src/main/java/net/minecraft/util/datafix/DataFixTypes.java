// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the kinds of data the game upgrades between versions (none here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
