// Stand-in for Minecraft 1.21.1 (host, not rebuilt): registry access while loading saved data; the stand-in has nothing to look up.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
