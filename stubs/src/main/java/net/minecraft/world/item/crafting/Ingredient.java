// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a recipe ingredient, the items that match it.
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient {
    private final Item[] items;

    private Ingredient(Item[] items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(items);
    }

    /**
     * Each call builds new stacks; Minecraft fills one array once and returns that.
     */
    public ItemStack[] getItems() {
        return Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
