package com.midadex.clean_combos.combat;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Enchantment levels read straight off a stack, without a registry lookup.
 */
public final class WeaponEnchants {
    private WeaponEnchants() {
    }

    /** The level of {@code key} on {@code stack}; 0 when the stack is empty or lacks it. */
    public static int level(ItemStack stack, ResourceKey<Enchantment> key) {
        if (stack.isEmpty()) {
            return 0;
        }
        for (Holder<Enchantment> holder : stack.getEnchantments().keySet()) {
            if (holder.is(key)) {
                return stack.getEnchantments().getLevel(holder);
            }
        }
        return 0;
    }
}
