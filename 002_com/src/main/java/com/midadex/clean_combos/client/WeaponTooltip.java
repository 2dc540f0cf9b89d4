/*
 * Appends one gold tooltip line naming the detected moveset to a non-empty item stack's tooltip
 * lines, but only when Movesets treats the stack as armed.
 */
package com.midadex.clean_combos.client;

import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.Movesets;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class WeaponTooltip {
    private WeaponTooltip() {
    }

    public static void append(ItemStack stack, List<Component> lines) {
        if (stack.isEmpty()) {
            return;
        }

        // Unarmed stacks get no line, so detect is only called on armed ones.
        if (!Movesets.isArmed(stack)) {
            return;
        }

        Moveset moveset = Movesets.detect(stack);
        // The key ends with the moveset name lowercased under Locale.ROOT, so it is the same in
        // every default locale.
        lines.add(Component.translatable("clean_combos.tooltip.moveset."+moveset.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GOLD));

    }
}
