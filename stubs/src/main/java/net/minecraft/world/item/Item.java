// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an item kind, with its tags and the attribute modifiers it gives in the main hand.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class Item {
    /** One main-hand modifier of an item. */
    public record Modifier(Holder<Attribute> attribute, AttributeModifier modifier) {
    }

    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final List<Modifier> modifiers;
    private Set<TagKey<Item>> tags = Set.of();

    public Item(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    /** The vanilla weapon modifiers: damage and speed added to the player's base 1 and 4. */
    public static List<Modifier> weapon(double damage, double speed) {
        return List.of(new Modifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE)),
                new Modifier(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, speed, AttributeModifier.Operation.ADD_VALUE)));
    }

    List<Modifier> modifiers() {
        return modifiers;
    }

    Item tagged(Set<TagKey<Item>> tags) {
        this.tags = tags;
        return this;
    }

    boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    /** The English name, made from the id as the game's lang file would give it. */
    public Component getName() {
        String path = BuiltInRegistries.ITEM.getKey(this).getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return Component.literal(name.toString());
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
