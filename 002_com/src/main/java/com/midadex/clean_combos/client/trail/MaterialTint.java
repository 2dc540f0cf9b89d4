package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.CleanCombos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a weapon to a trail {@link TrailPalette} from {@link TrailStyle#MATERIAL_COLORS}.
 * <p>
 * Each entry is {@code "material_item=RRGGBB"} or {@code "#tag=RRGGBB"} (the {@code #} marks
 * an item tag). The first entry the weapon matches wins.
 * <p>
 * For tiered items with no entry of their own we fall back to the <em>repair material</em>'s
 * entry.
 * <p>
 * The rules and palettes are built lazily and cached per item. Call {@link #invalidate} if the
 * list changes.
 */
final class MaterialTint {

    /** One {@code item/tag=RRGGBB} entry, parsed once. Exactly one of item/tag is non-null. */
    private record Rule(@Nullable ResourceLocation item, @Nullable TagKey<Item> tag, int rgb) {
        boolean matches(ItemStack stack) {
            return tag != null ? stack.is(tag) : BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(item);
        }
    }

    private static final Map<Item, TrailPalette> CACHE = new HashMap<>();
    @Nullable
    private static List<Rule> rules;

    private MaterialTint() {}

    /** The trail palette for a weapon; a warm white for an empty hand, otherwise from its material. */
    static TrailPalette paletteFor(ItemStack stack) {
        if (stack.isEmpty()) return palette(0xF0E0D0);
        if (rules == null) rules = parse();
        return CACHE.computeIfAbsent(stack.getItem(), i -> palette(resolve(stack)));
    }

    /** Clear cached palettes and re-read the material list (call after it changes). */
    static void invalidate() {
        CACHE.clear();
        rules = null;
    }

    /** Turn a material colour into a trail palette. */
    private static TrailPalette palette(int rgb) {
        return TrailPalette.fromBase(rgb, 0.55f, 0.55f);
    }

    /**
     * The material colour that tints this weapon’s trail. Matches the stack itself first,
     * then a tiered item’s repair material.
     */
    private static int resolve(ItemStack stack) {
        List<Rule> table = rules;
        for (Rule rule : table) if (rule.matches(stack)) return rule.rgb();
        if (stack.getItem() instanceof TieredItem tool) {
            for (ItemStack repair : tool.getTier().getRepairIngredient().getItems()) {
                for (Rule rule : table) if (rule.matches(repair)) return rule.rgb();
            }
        }
        return 0xC8DCFF; // no material entry: a cool blade-blue fallback
    }

    /** Parses {@link TrailStyle#MATERIAL_COLORS}, skipping malformed entries with a warning. */
    private static List<Rule> parse() {
        List<Rule> parsed = new ArrayList<>();
        for (String entry : TrailStyle.MATERIAL_COLORS) {
            Rule rule = parseRule(entry);
            if (rule != null) parsed.add(rule);
            else CleanCombos.LOGGER.warn("Ignoring malformed trail material color '{}'", entry);
        }
        return parsed;
    }

    /** Parses one {@code item/tag=RRGGBB} entry, or {@code null} if it isn't well formed. */
    @Nullable
    private static Rule parseRule(String entry) {
        int split = entry.indexOf('=');
        if (split <= 0) return null;
        String key = entry.substring(0, split).trim();
        String hex = entry.substring(split + 1).trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6) return null;
        int rgb;
        try {
            rgb = Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        boolean isTag = key.startsWith("#");
        ResourceLocation id = ResourceLocation.tryParse(isTag ? key.substring(1) : key);
        if (id == null) return null;
        return isTag ? new Rule(null, TagKey.create(Registries.ITEM, id), rgb)
                : new Rule(id, null, rgb);
    }
}
