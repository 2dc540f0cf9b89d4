// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a line of text ready to draw.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
