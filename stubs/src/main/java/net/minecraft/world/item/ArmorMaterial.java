// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an armour material.
package net.minecraft.world.item;

public record ArmorMaterial(String name) {
}
