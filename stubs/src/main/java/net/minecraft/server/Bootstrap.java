// Stand-in for Minecraft 1.21.1 (host, not rebuilt): fills the built-in registries before anything reads them.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static boolean done;

    public static void bootStrap() {
        if (done) return;
        done = true;
        for (Class<?> registrar : new Class<?>[] {Blocks.class, Items.class, EntityType.class, Enchantments.class}) {
            try {
                Class.forName(registrar.getName(), true, registrar.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
