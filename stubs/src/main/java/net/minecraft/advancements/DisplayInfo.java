// Stand-in for Minecraft 1.21.1 (host, not rebuilt): how an advancement is shown.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle) {
}
