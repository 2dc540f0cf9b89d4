package dev.solbevan.atlasvfx.aura;

import net.minecraft.world.entity.Entity;

/**
 * How an aura scales with its entity. Evaluated every frame, so changes to
 * the entity's size are followed without setting the sizing again.
 */
@FunctionalInterface
public interface Sizing {
    float PLAYER_WIDTH = 0.6f;
    float PLAYER_HEIGHT = 1.8f;

    /** Use the aura's authored size (relative to the player). */
    Sizing FIXED = entity -> 1f;

    /** Match the entity's CURRENT body: wider or taller than a player grows with it. */
    Sizing BODY = entity -> body(entity.getBbWidth(), entity.getBbHeight());

    float scale(Entity entity);

    /** This sizing amplified, e.g. 1.5x the entity, whatever it becomes. */
    default Sizing times(float factor) {
        return entity -> scale(entity) * factor;
    }

    /** A constant factor, regardless of the entity. */
    static Sizing of(float factor) {
        return entity -> factor;
    }

    /** Body-relative scale: the larger axis of width/height vs a player, floored at 0.05. */
    static float body(float width, float height) {
        return Math.max(Math.max(width / PLAYER_WIDTH, height / PLAYER_HEIGHT), 0.05f);
    }
}
