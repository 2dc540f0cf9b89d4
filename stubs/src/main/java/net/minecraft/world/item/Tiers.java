// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the vanilla tool materials of the items in Items, each repaired by one item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    /**
     * Only oak planks here; Minecraft's WOOD takes any planks.
     */
    WOOD("oak_planks"),
    STONE("cobblestone"),
    IRON("iron_ingot"),
    DIAMOND("diamond");

    private final String repair;

    Tiers(String repair) {
        this.repair = repair;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(repair)));
    }
}
