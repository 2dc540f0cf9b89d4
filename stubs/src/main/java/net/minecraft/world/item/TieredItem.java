// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a tool or weapon of a material (tier).
package net.minecraft.world.item;

import java.util.List;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, List<Modifier> modifiers) {
        super(modifiers);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
