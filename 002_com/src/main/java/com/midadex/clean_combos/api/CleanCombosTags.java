package com.midadex.clean_combos.api;

import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.WeaponType;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Data-pack hooks into the combat system, all on the {@code clean_combos}
 * namespace.
 */
public final class CleanCombosTags {
    private CleanCombosTags() {}

    /** Items whose attacks are left to vanilla. */
    public static final TagKey<Item> VANILLA_ATTACK = tag("vanilla_attack");

    /** Weapon type tag: {@code clean_combos:weapon_type/<type id>}. */
    public static TagKey<Item> weaponType(WeaponType type) {
        return tag("weapon_type/" + type.id());
    }

    /** Moveset tag: {@code clean_combos:moveset/<moveset name>}. */
    public static TagKey<Item> moveset(Moveset moveset) {
        return tag("moveset/" + moveset.name().toLowerCase(Locale.ROOT));
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("clean_combos", path));
    }
}
