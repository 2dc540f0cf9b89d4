// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an enchantment.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return enchantment.value().description().copy().append(" " + level);
    }
}
