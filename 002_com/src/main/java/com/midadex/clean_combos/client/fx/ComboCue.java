package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.client.targeting.TargetAcquirer;

import net.minecraft.Util;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The combo-window outline cue: while the chain is open, the hovered mob's
 * outline pulses between the resting white and a warm highlight, driven by the
 * millisecond clock.
 */
public final class ComboCue {

    private static final int REST = 0xFFFFFF;
    private static final int CUE = 0xFFC830;
    private static final float PULSES_PER_SECOND = 3.0f;

    private ComboCue() {
    }

    /**
     * @return the outline color the entity should render with, or {@code null}
     *     for vanilla team color
     */
    @Nullable
    public static Integer outlineColor(Entity entity) {
        if (entity != TargetAcquirer.hovered() || !ClientCombat.isChainOpen()) {
            return null;
        }
        // Wrapping at 100 s keeps the float small enough for millisecond precision, and 100 s
        // holds exactly 300 pulses, so the wrap causes no jump.
        float seconds = Util.getMillis() % 100_000L / 1000f;
        // Maps the sine into 0..1, where 0 gives REST and 1 gives full CUE.
        float t = 0.5f + 0.5f * Mth.sin(seconds * PULSES_PER_SECOND * (float) (2 * Math.PI));
        return lerp(REST, CUE, t);
    }

    private static int lerp(int a, int b, float t) {
        int r = Mth.lerpInt(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = Mth.lerpInt(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = Mth.lerpInt(t, a & 0xFF, b & 0xFF);
        // Packs as 0xRRGGBB with no alpha byte.
        return r << 16 | g << 8 | bl;
    }
}
