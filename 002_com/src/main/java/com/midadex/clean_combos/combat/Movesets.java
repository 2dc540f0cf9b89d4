package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.CleanCombos;
import com.midadex.clean_combos.api.CleanCombosTags;
import com.midadex.clean_combos.config.CleanCombosConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;

import org.jetbrains.annotations.Nullable;

/**
 * Maps weapons to moveset geometry + timing. Detection order is fixed and explicit:
 *  1. {@link CleanCombosConfig#movesetOverrides} item-id/tag override,
 *  2. the {@link CleanCombosTags#VANILLA_ATTACK} block list,
 *  3. {@link CleanCombosTags#moveset} tags from data packs,
 *  4. items vanilla handles itself (mace), then vanilla item classes (trident / axe / mace),
 *  5. fallback tag lists and name hints for modded weapons,
 *  6. does-it-deal-damage gate → else null; name hints → fist; else swing.
 */
public final class Movesets {
    private static final double SNAP_EXTRA_RANGE = 7.0;
    private static final double DEFAULT_REACH = 3.0;

    private static final String[] THRUST_NAME_HINTS = {"spear", "lance", "pike", "javelin"};
    private static final List<TagKey<Item>> THRUST_TAGS = List.of(
            tag("c", "tools/spear"), tag("c", "tools/spears"), tag("c", "spears"));

    private static final String[] CHOP_NAME_HINTS = {"mace"};
    /** Items whose attack is left to vanilla; {@link #detect} returns null for them. */
    private static final Set<ResourceLocation> VANILLA_HANDLED =
            Set.of(ResourceLocation.withDefaultNamespace("mace"));
    private static final List<TagKey<Item>> CHOP_TAGS = List.of(
            ItemTags.AXES, tag("c", "tools/axe"), tag("c", "tools/axes"),
            tag("c", "tools/mace"), tag("c", "tools/maces"));

    private static final String[] FIST_NAME_HINTS = {
            "claw", "fist", "gauntlet", "bracer", "knuckle", "cestus", "caestus",
            "katar", "glove", "handwrap", "hand_wrap", "talon", "tekko"
    };

    private record Spec(SwingStep first, SwingStep second, MovesetTiming timing, double reachBonus,
            float coneHalfAngleDeg, int maxTargets, int approachPenaltyTicks, int chainGraceTicks,
            TrackingBudget tracking) {
    }

    private static final Map<Moveset, Spec> SPECS = new EnumMap<>(Moveset.class);

    static {
        SPECS.put(Moveset.SWING, new Spec(
                step(SwingSide.LEFT, 35, -30, 8), step(SwingSide.RIGHT, 35, -30, 8),
                new MovesetTiming(0.24f, 0.68f, 0.5f, 5f), 0, 11f, 2, 4, 8, new TrackingBudget(30f, 9f, 1.5f)));
        SPECS.put(Moveset.CHOP, new Spec(
                step(SwingSide.LEFT, 150, -50, 20), step(SwingSide.RIGHT, 140, -50, 20),
                new MovesetTiming(0.23f, 0.69f, 0.5f, 6f), 0, 18f, 2, 5, 8, new TrackingBudget(26f, 8f, 1.5f)));
        SPECS.put(Moveset.THRUST, new Spec(
                step(SwingSide.LEFT, 8, -4, 0), step(SwingSide.LEFT, 8, -4, 0),
                new MovesetTiming(0.25f, 0.70f, 0.5f, 5f), 0, 12f, 2, 4, 8, new TrackingBudget(22f, 9f, 1.5f)));
        SPECS.put(Moveset.AERIAL, new Spec(
                step(SwingSide.LEFT, 165, -75, 8), step(SwingSide.RIGHT, 165, -75, 8),
                new MovesetTiming(0.23f, 0.69f, 0.5f, 6f), 0, 20f, 2, 5, 8, new TrackingBudget(26f, 8f, 1.5f)));
        SPECS.put(Moveset.FIST, new Spec(
                step(SwingSide.LEFT, 10, -5, 0f), step(SwingSide.RIGHT, 10, -5, 0f),
                new MovesetTiming(0.14f, 0.62f, 0.5f, 6f), -0.5, 20f, 1, 3, 7, new TrackingBudget(30f, 12f, 1.5f)));
    }

    private Movesets() {
    }

    /** Full geometry + timing for a moveset, with the attacker's real attack reach folded in once. */
    public static WeaponProfile profile(Moveset moveset, LivingEntity wielder) {
        return profile(moveset, wielder, moveset);
    }

    /**
     * Same as {@link #profile(Moveset, LivingEntity)}, but the reach bonus is taken from
     * {@code reachFrom} instead of the moveset whose geometry is used.
     */
    public static WeaponProfile profile(Moveset moveset, LivingEntity wielder, Moveset reachFrom) {
        Spec spec = SPECS.get(moveset);
        double base = wielder.getAttributes().hasAttribute(Attributes.ENTITY_INTERACTION_RANGE)
                ? wielder.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)
                        - SpearReach.appliedBonus(wielder)
                : DEFAULT_REACH;
        CleanCombosConfig cfg = CleanCombosConfig.get();
        double reach = Math.max(1.0, base + SpearReach.bonusFor(reachFrom) + spec.reachBonus()
                + cfg.attackRangeBonus
                + (moveset == Moveset.THRUST ? cfg.thrustRangeBonus : 0.0));
        return new WeaponProfile(moveset, spec.first(), spec.second(), spec.timing(),
                reach, reach + SNAP_EXTRA_RANGE, spec.coneHalfAngleDeg(), spec.maxTargets(),
                spec.approachPenaltyTicks(), spec.chainGraceTicks(), spec.tracking(), 1f);
    }

    /**
     * Detects the moveset for a held weapon. An empty hand is a fist; {@code null} means vanilla
     * owns the attack (overrides set to vanilla, blocked or vanilla-handled items, and items that
     * deal no melee damage).
     */
    @Nullable
    public static Moveset detect(ItemStack stack) {
        if (stack.isEmpty()) {
            return Moveset.FIST;
        }
        var override = Overrides.lookup(stack);
        if (override != null) {
            return override.moveset();
        }
        if (stack.is(CleanCombosTags.VANILLA_ATTACK)) {
            return null;
        }
        for (Moveset tagged : TAGGABLE) {
            if (stack.is(CleanCombosTags.moveset(tagged))) {
                return tagged;
            }
        }
        Item item = stack.getItem();
        if (VANILLA_HANDLED.contains(BuiltInRegistries.ITEM.getKey(item))) {
            return null;
        }
        if (item instanceof TridentItem || isInAny(stack, THRUST_TAGS) || nameHints(item, THRUST_NAME_HINTS)) {
            return Moveset.THRUST;
        }
        if (item instanceof AxeItem || item instanceof MaceItem || isInAny(stack, CHOP_TAGS)
                || nameHints(item, CHOP_NAME_HINTS)) {
            return Moveset.CHOP;
        }
        if (!dealsMeleeDamage(stack)) {
            // Non-damaging item: vanilla owns it.
            return null;
        }
        return nameHints(item, FIST_NAME_HINTS) ? Moveset.FIST : Moveset.SWING;
    }

    /** True when the mod owns this swing: a recognized moveset, and fists only if they deal melee damage. */
    public static boolean isArmed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Moveset moveset = detect(stack);
        return moveset != null && (!moveset.isFist() || dealsMeleeDamage(stack));
    }

    /**
     * Whether the item adds positive flat attack damage in the {@code MAINHAND} slot, summed over
     * the modifiers reported by {@code forEachModifier}.
     */
    public static boolean dealsMeleeDamage(ItemStack stack) {
        double[] added = {0.0};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ATTACK_DAMAGE)
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                added[0] += modifier.amount();
            }
        });
        return added[0] > 0.0;
    }

    /** Item-id and {@code #tag} moveset overrides from the config, re-parsed when the config changes. */
    private static final class Overrides {
        private record Rule(@Nullable ResourceLocation item, @Nullable TagKey<Item> tag,
                @Nullable Moveset moveset) {
        }

        @Nullable
        private static CleanCombosConfig parsedFor;
        private static List<Rule> rules = List.of();

        @Nullable
        static Rule lookup(ItemStack stack) {
            CleanCombosConfig cfg = CleanCombosConfig.get();
            if (cfg != parsedFor) {
                rules = parse(cfg.movesetOverrides);
                parsedFor = cfg;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            for (Rule rule : rules) {
                if (rule.item() != null ? rule.item().equals(id) : stack.is(rule.tag())) {
                    return rule;
                }
            }
            return null;
        }

        private static List<Rule> parse(@Nullable Map<String, String> overrides) {
            List<Rule> parsed = new ArrayList<>();
            if (overrides == null) {
                return parsed;
            }
            overrides.forEach((itemId, moveset) -> {
                try {
                    Moveset target = "vanilla".equalsIgnoreCase(moveset.trim())
                            ? null : Moveset.parse(moveset);
                    boolean tag = itemId.startsWith("#");
                    ResourceLocation id = ResourceLocation.parse(tag ? itemId.substring(1) : itemId);
                    parsed.add(tag
                            ? new Rule(null, TagKey.create(Registries.ITEM, id), target)
                            : new Rule(id, null, target));
                } catch (RuntimeException e) {
                    CleanCombos.LOGGER.warn("Ignoring moveset override '{}' -> '{}': {}", itemId, moveset, e.toString());
                }
            });
            return parsed;
        }
    }

    private static boolean isInAny(ItemStack stack, List<TagKey<Item>> tags) {
        for (TagKey<Item> tag : tags) {
            if (stack.is(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nameHints(Item item, String[] hints) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
        for (String hint : hints) {
            if (path.contains(hint)) {
                return true;
            }
        }
        return false;
    }

    private static SwingStep step(SwingSide side, float start, float end, float tilt) {
        return new SwingStep(side, new SwingArc(start, end, tilt));
    }

    private static TagKey<Item> tag(String namespace, String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /** Movesets that data packs can assign through {@link CleanCombosTags#moveset} tags, in check order. */
    private static final List<Moveset> TAGGABLE = List.of(Moveset.SWING, Moveset.CHOP,
            Moveset.THRUST, Moveset.FIST);
}
