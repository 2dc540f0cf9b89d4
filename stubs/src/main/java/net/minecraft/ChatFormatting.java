// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the chat colours and formats the mods use.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    GOLD(0xFFAA00),
    UNDERLINE(null);

    @Nullable
    private final Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

}
