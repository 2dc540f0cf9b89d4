// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a tool material, with what repairs it.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    Ingredient getRepairIngredient();
}
