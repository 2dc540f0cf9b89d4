// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the kind of tooltip asked for (only the normal one here).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
