// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the armour materials the mods compare with.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorMaterials {
    /**
     * Holder.direct here, so is(key) is always false, unlike Minecraft's registered holder.
     */
    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial("leather"));
}
