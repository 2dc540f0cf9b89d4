// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the enchantment keys the mods read, each registered with its English name.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", "Sharpness");
    public static final ResourceKey<Enchantment> SMITE = register("smite", "Smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = register("bane_of_arthropods", "Bane of Arthropods");
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", "Knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", "Fire Aspect");
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = register("sweeping_edge", "Sweeping Edge");

    private static ResourceKey<Enchantment> register(String name, String english) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Vanilla 1.21.1 loads enchantments from data into a dynamic registry. Here they go into a
        // built-in registry when this class loads.
        Registry.register(BuiltInRegistries.ENCHANTMENT, id, new Enchantment(Component.literal(english)));
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }
}
