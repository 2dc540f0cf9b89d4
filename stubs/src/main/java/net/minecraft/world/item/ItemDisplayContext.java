// Stand-in for Minecraft 1.21.1 (host, not rebuilt): where an item is displayed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    GUI
}
