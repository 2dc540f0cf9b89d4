// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a stack of one item, with its components and enchantments.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    /**
     * A stack has no count here, so only an air item makes it empty. Vanilla also treats a count
     * of zero or less as empty.
     */
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean is(TagKey<Item> tag) {
        return item.is(tag);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item);
        copy.components.putAll(components);
        enchantments.keySet().forEach(e -> copy.enchant(e, enchantments.getLevel(e)));
        return copy;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        // This overwrites any level already present, while vanilla keeps the higher of the old and
        // new levels.
        enchantments.set(enchantment, level);
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public Component getHoverName() {
        Component name = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        return name != null ? name : item.getName();
    }

    /** The name in brackets, as chat shows an item. */
    public Component getDisplayName() {
        // Vanilla also styles the brackets with the rarity colour and adds item hover text; here
        // they are plain.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    /** The item's attribute modifiers for that slot: its vanilla ones, in the main hand only. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Vanilla also applies the stack's attribute modifier component and enchantment effects,
        // for every slot.
        if (slot == EquipmentSlot.MAINHAND) item.modifiers().forEach(m -> action.accept(m.attribute(), m.modifier()));
    }

    /** The name, then each enchantment. */
    public List<Component> getTooltipLines(Item.TooltipContext context, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        enchantments.keySet().forEach(e -> lines.add(Enchantment.getFullname(e, enchantments.getLevel(e))));
        return lines;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : item.getName().getString();
    }
}
