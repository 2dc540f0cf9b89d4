// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a piece of armour (the host's items include none).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material) {
        super(List.of());
        this.material = material;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }
}
