/*
 * Builds the colour and alpha bands for a weapon trail, where each index runs from hottest to
 * coolest and `tone` maps a cell's heat to the first band whose threshold it reaches. Weapons with
 * Fire Aspect get the `FIRE` preset and all others get `BLADE`, while `fromBase` ramps a material
 * colour over `BLADE`'s thresholds and alphas.
 */
package com.midadex.clean_combos.client.trail;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

record TrailPalette(
        int[] tones,
        float[] heat,
        float[] baseAlpha,
        float[] glowAlpha,
        float dither,
        float ragged,
        float flicker
) {

    static final TrailPalette BLADE = new TrailPalette(
            new int[]{0xFFFDF0, 0xFFD447, 0xFF9030, 0xD9382A},
            new float[]{0.80F, 0.60F, 0.40F, 0.20F},
            new float[]{0.97F, 0.93F, 0.88F, 0.80F},
            new float[]{0.50F, 0.20F, 0.0F, 0.0F},
            0.16F, 0.0F, 0.0F
    );

    static final TrailPalette FIRE = new TrailPalette(
            new int[]{0xFFF6C8, 0xFFC030, 0xFF7A1A, 0xD8281A},
            new float[]{0.72F, 0.50F, 0.28F, 0.05F},
            new float[]{0.95F, 0.92F, 0.90F, 0.85F},
            new float[]{0.80F, 0.55F, 0.35F, 0.15F},
            0.0F, 0.09F, 0.14F
    );


    static TrailPalette of(ItemStack weapon) {
        // Only the presence of Fire Aspect matters, not its level.
        for (Holder<Enchantment> entry : weapon.getEnchantments().keySet()) {
            if (entry.is(Enchantments.FIRE_ASPECT)) {
                return FIRE;
            }
        }
        return BLADE;
    }

    /**
     * A palette ramped from a material colour: the hottest tone is {@code rgb} lifted {@code lift}
     * of the way to white, the coolest is {@code rgb} itself, and {@code glow} is the hottest tone's glow.
     */
    static TrailPalette fromBase(int rgb, float lift, float glow) {
        int[] tones = new int[BLADE.tones.length];
        for (int i = 0; i < tones.length; i++) {
            // With four tones and lift 0.6, the white factors are 0.6, 0.4, 0.2 and 0.
            tones[i] = ColorLift.mix(rgb, 0xFFFFFF, lift * (tones.length - 1 - i) / (tones.length - 1));
        }
        // The `BLADE` heat and alpha arrays are shared rather than copied, so writing to either
        // palette's arrays changes both.
        return new TrailPalette(tones, BLADE.heat, BLADE.baseAlpha,
                new float[]{glow, glow * 0.4F, 0.0F, 0.0F}, BLADE.dither, 0.0F, 0.0F);
    }


    /**
     * For `BLADE`, heat 0.5 fails 0.80 and 0.60 and then meets 0.40, giving index 2; heat below
     * the last threshold returns -1.
     */
    int tone(float cellHeat) {
        for (int i = 0; i < heat.length; i++) {
            if (cellHeat >= heat[i]) {
                return i;
            }
        }
        return -1;
    }
}
