// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the item components the mods read.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
}
