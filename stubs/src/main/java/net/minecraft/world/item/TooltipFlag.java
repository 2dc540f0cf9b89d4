// Stand-in for Minecraft 1.21.1 (host, not rebuilt): whether the tooltip is the advanced one.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
