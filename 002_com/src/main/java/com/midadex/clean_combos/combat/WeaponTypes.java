package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.api.CleanCombosTags;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Weapon-type identification from tags, item classes, registry names and the detected moveset.
 */
public final class WeaponTypes {
    /** Name hints, checked in order so specific names win over generic ones. Each word is matched as a
     *  substring of the item's registry path. */
    private record Hint(WeaponType type, String... words) {
    }

    private static final List<Hint> NAME_HINTS = List.of(
            new Hint(WeaponType.TOOL, "pickaxe", "shovel", "spade", "hoe", "paxel", "mattock"),
            // GREATSWORD sits above SWORD, since its names contain "sword".
            new Hint(WeaponType.GREATSWORD, "greatsword", "great_sword", "claymore", "zweihander", "flamberge"),
            new Hint(WeaponType.RAPIER, "rapier", "estoc", "epee"),
            new Hint(WeaponType.KATANA, "katana", "odachi", "tachi", "wakizashi"),
            new Hint(WeaponType.DAGGER, "dagger", "knife", "dirk", "stiletto", "tanto", "athame"),
            new Hint(WeaponType.SCYTHE, "scythe", "sickle"),
            new Hint(WeaponType.HALBERD, "halberd", "glaive", "poleaxe", "pole_axe", "bardiche", "guisarme"),
            new Hint(WeaponType.HAMMER, "warhammer", "war_hammer", "hammer", "maul"),
            new Hint(WeaponType.MACE, "mace", "flail", "morningstar", "morning_star", "club", "cudgel"),
            new Hint(WeaponType.TRIDENT, "trident"),
            new Hint(WeaponType.SPEAR, "spear", "lance", "pike", "javelin"),
            new Hint(WeaponType.STAFF, "quarterstaff", "staff"),
            new Hint(WeaponType.CLAW, "claw", "talon", "katar"),
            new Hint(WeaponType.FIST, "fist", "gauntlet", "bracer", "knuckle", "cestus", "caestus", "glove",
                    "handwrap", "hand_wrap", "tekko"),
            // Generic words come last so more specific families claim their names first.
            new Hint(WeaponType.SWORD, "sword", "saber", "sabre", "cutlass", "scimitar", "blade"),
            new Hint(WeaponType.AXE, "axe"));

    private WeaponTypes() {
    }

    public static WeaponType of(ItemStack stack) {
        if (stack.isEmpty())
            return WeaponType.FIST;
        // A weapon-type tag always wins.
        for (WeaponType tagged : WeaponType.values())
            if (stack.is(CleanCombosTags.weaponType(tagged)))
                return tagged;
        Item item = stack.getItem();
        if (item instanceof TridentItem)
            return WeaponType.TRIDENT;
        if (item instanceof MaceItem)
            return WeaponType.MACE;
        // Name hints only apply to items that deal melee damage.
        boolean melee = Movesets.dealsMeleeDamage(stack);
        if (melee) {
            String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
            for (Hint hint : NAME_HINTS) {
                for (String word : hint.words()) {
                    if (path.contains(word))
                        return hint.type();
                }
            }
        }
        // Item classes and vanilla tool tags come next.
        if (item instanceof SwordItem || stack.is(ItemTags.SWORDS))
            return WeaponType.SWORD;
        if (item instanceof AxeItem || stack.is(ItemTags.AXES))
            return WeaponType.AXE;
        if (item instanceof PickaxeItem || item instanceof ShovelItem || item instanceof HoeItem
                || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES))
            return WeaponType.TOOL;
        // Otherwise fall back to the detected moveset.
        Moveset moveset = Movesets.detect(stack);
        if (moveset == null)
            return melee ? WeaponType.OTHER : WeaponType.FIST;
        return switch (moveset) {
            case FIST -> WeaponType.FIST;
            case SWING -> WeaponType.OTHER;
            case THRUST -> WeaponType.SPEAR;
            case CHOP, AERIAL -> WeaponType.AXE;
        };
    }
}
