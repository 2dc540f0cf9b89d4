// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the item class of that kind of tool or weapon.
package net.minecraft.world.item;

import java.util.List;

public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, List<Modifier> modifiers) {
        super(tier, modifiers);
    }
}
