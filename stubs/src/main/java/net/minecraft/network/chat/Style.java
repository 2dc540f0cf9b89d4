// Stand-in for Minecraft 1.21.1 (host, not rebuilt): colour, underline and click event of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable ChatFormatting color, boolean underlined, @Nullable ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format, underlined, clickEvent)
                : new Style(color, underlined || format == ChatFormatting.UNDERLINE, clickEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, underlined, event);
    }
}
