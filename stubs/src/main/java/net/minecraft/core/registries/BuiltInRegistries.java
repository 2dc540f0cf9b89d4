// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the built-in registries (enchantments too: the stand-in has no data-driven registries).
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

/**
 * registry(key) has no match in Minecraft's class, which reaches registries through REGISTRY; here
 * it returns null for any key outside these five.
 */
public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.ITEM, ITEM, Registries.ENTITY_TYPE, ENTITY_TYPE, Registries.SOUND_EVENT, SOUND_EVENT,
            Registries.ENCHANTMENT, ENCHANTMENT, Registries.BLOCK, BLOCK);

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }
}
