// Stand-in for Minecraft 1.21.1 (host, not rebuilt): registry access for building command trees.
package net.minecraft.commands;

public interface CommandBuildContext {
}
