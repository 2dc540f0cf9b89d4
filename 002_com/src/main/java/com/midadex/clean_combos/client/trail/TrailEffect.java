/*
 * Holds one attack trail and turns its tick age into the renderer's timing: elapsed swing time,
 * leading-edge progress and fade. Age skips ticks that follow a session pause, and tickDelta is
 * ignored during hitstop, so the trail freezes with the hit. It expires once the fade window
 * passes or the attacker is removed.
 */
package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

final class TrailEffect {

    private final AttackSession session;
    private final LivingEntity attacker;
    private final TrailPalette palette;
    private final float visualScale;
    private final float edgeBoost;
    private final int seed;
    private final int lifetime;

    private int age;

    TrailEffect(AttackSession session, LivingEntity attacker, TrailPalette palette, float visualScale,
                float edgeBoost, int seed) {
        this.session = session;
        this.attacker = attacker;
        this.palette = palette;
        this.visualScale = visualScale;
        this.edgeBoost = edgeBoost;
        this.seed = seed;
        // The strike end is rounded up and the fade window added, so a strike ending at 5.2 ticks
        // gives 6 + 4 = 10 ticks.
        lifetime = (int) Math.ceil(SwingGeometry.strikeEnd(session.swing().effectiveWindupTicks())) + FADE_OUT_TICKS;
    }

    AttackSession session() {
        return session;
    }

    PlannedSwing swing() {
        return session.swing();
    }

    LivingEntity attacker() {
        return attacker;
    }

    TrailPalette palette() {
        return palette;
    }

    float edgeBoost() {
        return edgeBoost;
    }

    float visualScale() {
        return visualScale;
    }

    int seed() {
        return seed;
    }

    float elapsed(float tickDelta) {
        return age + (session.isInHitstop() ? 0 : tickDelta);
    }

    float leadingEdge(float tickDelta) {
        return SwingGeometry.sample(session.swing(), elapsed(tickDelta)).progress();
    }

    float fade(float tickDelta) {
        float end = SwingGeometry.strikeEnd(session.swing().effectiveWindupTicks());
        float afterImpact = elapsed(tickDelta) - end;
        // Stays 1 until the strike ends, then falls linearly to 0 over FADE_OUT_TICKS; two ticks
        // past the end gives 1 - 2/4 = 0.5.
        return afterImpact <= 0 ? 1.0F : Mth.clamp(1.0F - afterImpact / FADE_OUT_TICKS, 0.0F, 1.0F);
    }

    float innerFraction(float base) {
        Minecraft client = Minecraft.getInstance();
        // For the viewer's own attack, pushes the trail's inner edge at least 1.25 units from the
        // origin; range 3 at scale 1 gives 1.25 / 3 ≈ 0.42, which overrides a base of 0.14.
        if (attacker == client.getCameraEntity() && client.options.getCameraType().isFirstPerson()) {
            return Math.max(base, FIRST_PERSON_CLEARANCE / (float) (session.swing().profile().range() * visualScale));
        }
        return base;
    }

    void tick() {
        if (!session.wasPausedLastTick()) {
            age++;
        }
    }

    boolean isExpired() {
        return age >= lifetime || attacker.isRemoved();
    }

    private static final float FIRST_PERSON_CLEARANCE = 1.25F;

    static final int FADE_OUT_TICKS = 4;
}
