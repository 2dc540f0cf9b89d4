/*
 * Sorts a struck living entity into a material and maps that material to a particle burst. of()
 * first checks each material's entity-type tag in declaration order, then looks for non-leather
 * armor in four slots, and otherwise returns FLESH. debris() turns the chosen material into one of
 * the static MoteRecipe constants. METAL gets no burst, and SLIME depends on the victim's type.
 */
package com.midadex.clean_combos.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The struck mob's material, which picks the debris burst on a landed strike.
 * <p>
 * Entity type tags decide first; otherwise any worn non-leather armor counts
 * as metal, and everything else is flesh.
 */
public enum HitMaterial {
    /**
     * Spark shares run from 1.0 for METAL down to 0.0 for SLIME. of() tests tags in this
     * declaration order, so an entity type tagged both METAL and BONE resolves to METAL.
     */
    METAL(1.0f),
    BONE(0.4f),
    SLIME(0.0f),
    WOOD(0.25f),
    FLESH(0.3f);

    /** This material's share of the hit sparks. */
    public final float sparkShare;

    private final TagKey<EntityType<?>> tag;

    // Debris chip sizing and motion.
    private static final float CHIP_SIZE = 0.1f;
    private static final int CHIP_LIFE = 14;
    private static final float CHIP_GRAVITY = 0.045f;

    HitMaterial(float sparkShare) {
        this.sparkShare = sparkShare;
        // The tag comes from the lowercased constant name, so WOOD becomes
        // clean_combos:hit_material/wood. FLESH gets a tag too, but of() never checks it.
        this.tag = TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("clean_combos",
                        "hit_material/" + name().toLowerCase(Locale.ROOT)));
    }

    public static HitMaterial of(LivingEntity entity) {
        for (HitMaterial material : values()) {
            // FLESH is the fallback and is not looked up by tag.
            if (material != FLESH && entity.getType().is(material.tag)) {
                return material;
            }
        }
        // One non-leather piece in any of these slots, such as a lone iron helmet, makes the mob
        // METAL. A mob in full leather, or wearing nothing, falls through to FLESH.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack worn = entity.getItemBySlot(slot);
            if (worn.getItem() instanceof ArmorItem armor
                    && armor.getMaterial().value() != ArmorMaterials.LEATHER.value()) {
                return METAL;
            }
        }
        return FLESH;
    }

    /** The debris burst for this material, or null for no burst at all. */
    @Nullable
    public MoteRecipe debris(LivingEntity victim) {
        return switch (this) {
            case METAL -> null;
            case BONE -> BONE_CHIPS;
            // Only a magma cube that resolved to SLIME gets magma cream chips. Every other SLIME
            // victim gets slime balls.
            case SLIME -> victim.getType() == EntityType.MAGMA_CUBE ? MAGMA_SPLASH : SLIME_SPLASH;
            case WOOD -> SPLINTERS;
            case FLESH -> PUFF;
        };
    }

    private static final MoteRecipe BONE_CHIPS =
            crumbs("item/bone", 0xFFFFFF);

    private static final MoteRecipe SLIME_SPLASH =
            crumbs("item/slime_ball", 0xFFFFFF);

    private static final MoteRecipe MAGMA_SPLASH =
            crumbs("item/magma_cream", 0xFFFFFF);

    private static final MoteRecipe SPLINTERS =
            crumbs("block/oak_planks", 0xFFFFFF);

    private static final MoteRecipe PUFF = new MoteRecipe(
            FxSprite.particleRun("generic", 8), FxBlend.LIT, Motion.BURST,
            0xC9C1B8, 0.16f, 10, 1.0f, 0.05f, 0.08f, -0.005f, 0.0f, true, false);

    /**
     * Each crumb recipe shows one vanilla-namespace texture from the block atlas, and all four
     * share the chip size, life and gravity. PUFF instead uses an eight-frame particle run, with
     * -0.005 in the slot where crumbs put CHIP_GRAVITY.
     */
    private static MoteRecipe crumbs(String picture, int tint) {
        return new MoteRecipe(
                new FxSprite(AtlasRef.BLOCK, List.of(ResourceLocation.withDefaultNamespace(picture))),
                FxBlend.LIT, Motion.BURST, tint,
                CHIP_SIZE, CHIP_LIFE, 1.0f, 0.05f, 0.10f, CHIP_GRAVITY, 0.0f, false, true);
    }
}
