// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the vanilla items the jobs hold, with their vanilla attack damage and speed, tiers and tags, and the tiers' repair materials.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

/**
 * Registers a small set of vanilla items with their tiers, attack modifiers and tags, while
 * vanilla Items registers every item in the game.
 */
public class Items {
    public static final Item AIR = register("air", new Item(List.of()));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(Tiers.WOOD, Item.weapon(3, -2.4)), ItemTags.SWORDS);
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, Item.weapon(4, -2.4)), ItemTags.SWORDS);
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, Item.weapon(5, -2.4)), ItemTags.SWORDS);
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, Item.weapon(6, -2.4)), ItemTags.SWORDS);
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, Item.weapon(8, -3.1)), ItemTags.AXES);
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(Tiers.DIAMOND, Item.weapon(8, -3.0)), ItemTags.AXES);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, Item.weapon(3, -2.8)), ItemTags.PICKAXES);
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON, Item.weapon(3.5, -3.0)), ItemTags.SHOVELS);
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, Item.weapon(0, -1.0)), ItemTags.HOES);
    public static final Item TRIDENT = register("trident", new TridentItem(Item.weapon(8, -2.9)));
    public static final Item MACE = register("mace", new MaceItem(Item.weapon(5, -3.4)));
    public static final Item STICK = register("stick", new Item(List.of()));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(List.of()), ItemTags.PLANKS);
    public static final Item COBBLESTONE = register("cobblestone", new Item(List.of()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(List.of()));
    public static final Item DIAMOND = register("diamond", new Item(List.of()));

    @SafeVarargs
    private static Item register(String name, Item item, TagKey<Item>... tags) {
        // Tags are attached here at registration, whereas vanilla loads item tags from data packs.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item.tagged(Set.of(tags)));
    }
}
