// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the item class of that kind of tool or weapon.
package net.minecraft.world.item;

import java.util.List;

public class PickaxeItem extends TieredItem {
    public PickaxeItem(Tier tier, List<Modifier> modifiers) {
        super(tier, modifiers);
    }
}
