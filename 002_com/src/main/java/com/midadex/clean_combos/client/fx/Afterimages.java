package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Motion ghosts trailing a lunging attacker: recent positions are recorded and
 * drawn faintly for a few ticks.
 * <p>
 * Samples accumulate only while an attack approaches, are spaced by distance,
 * capped in number and expire by age.
 */
public final class Afterimages {

    private static final int LIFE_TICKS = 5;
    private static final int MOST = 4;
    private static final double SPACING = 0.35;
    private static final float ALPHA = 0.35f;

    /** Cool white over the ghost render. */
    public static final int TINT = 0x00E0E8FF;

    public record Ghost(Vec3 pos, float bodyYaw, long born) {
    }

    private static final Map<Integer, Deque<Ghost>> GHOSTS = new HashMap<>();

    private Afterimages() {
    }

    /** Records a trail sample for a lunging attack (no-op when the config is off). */
    public static void tick(LivingEntity attacker, AttackSession session) {
        PlannedSwing swing = session.swing();
        if (!CleanCombosClientConfig.get().afterimages || !swing.approached()
                || session.elapsed() > swing.lungeTicks() + 1) {
            return;
        }
        Deque<Ghost> trail = GHOSTS.computeIfAbsent(attacker.getId(), k -> new ArrayDeque<>());
        Ghost last = trail.peekLast();
        if (last == null || last.pos().distanceToSqr(attacker.position()) >= SPACING * SPACING) {
            trail.addLast(new Ghost(attacker.position(), attacker.yBodyRot,
                    attacker.level().getGameTime()));
            while (trail.size() > MOST) {
                trail.removeFirst();
            }
        }
    }

    /** Expires stale ghosts regardless of session state. */
    public static void expire() {
        Minecraft mc = Minecraft.getInstance();
        if (GHOSTS.isEmpty() || mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        Iterator<Deque<Ghost>> it = GHOSTS.values().iterator();
        while (it.hasNext()) {
            Deque<Ghost> trail = it.next();
            trail.removeIf(g -> now - g.born() >= LIFE_TICKS || now < g.born());
            if (trail.isEmpty()) {
                it.remove();
            }
        }
    }

    /** @return an immutable copy of the attacker's live ghosts, oldest first */
    public static List<Ghost> of(LivingEntity attacker) {
        Deque<Ghost> trail = GHOSTS.get(attacker.getId());
        return trail == null ? List.of() : List.copyOf(trail);
    }

    /**
     * @param tickDelta the render-frame tick delta
     * @return the ghost's current alpha (fades linearly over its life)
     */
    public static float alpha(LivingEntity attacker, Ghost ghost, float tickDelta) {
        float age = attacker.level().getGameTime() - ghost.born() + tickDelta;
        return ALPHA * Math.max(0f, 1f - age / LIFE_TICKS);
    }

    public static void clear() {
        GHOSTS.clear();
    }
}
