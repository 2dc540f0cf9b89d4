// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a kind of item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
