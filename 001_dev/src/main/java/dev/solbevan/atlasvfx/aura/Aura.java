package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * A recipe for what surrounds an entity. Auras are attached to entities
 * ({@link #on(Entity, long)}), not anchored to world points, so they follow
 * the entity as it moves. Size it with {@link #scaledToBody()} (current
 * dimensions) or a fixed {@link Sizing}; it fades out while the entity dies.
 */
public record Aura(FxStyle style, List<AuraLayer> layers, int fadeIn, int fadeOut, Sizing sizing) {
    public Aura {
        layers = List.copyOf(layers);
        fadeIn = Math.max(1, fadeIn);
        fadeOut = Math.max(1, fadeOut);
        sizing = sizing == null ? Sizing.FIXED : sizing;
    }

    public Aura(FxStyle style, List<AuraLayer> layers, int fadeIn, int fadeOut) {
        this(style, layers, fadeIn, fadeOut, Sizing.FIXED);
    }

    public Aura(FxStyle style, AuraLayer... layers) {
        this(style, List.of(layers), 10, 12, Sizing.FIXED);
    }

    /** This recipe in a different palette. */
    public Aura in(FxStyle other) {
        return new Aura(other, layers, fadeIn, fadeOut, sizing);
    }

    public Aura sized(Sizing other) {
        return new Aura(style, layers, fadeIn, fadeOut, other);
    }

    /** Scale to the entity's current body. */
    public Aura scaledToBody() {
        return sized(Sizing.BODY);
    }

    public Aura scaled(float factor) {
        return sized(sizing.times(factor));
    }

    /** Attach to an entity; the seed varies this instance's details from others. */
    public FxShape on(Entity entity, long seed) {
        return new OnEntity(this, entity, seed);
    }

    /**
     * Shared intensity curve — fade in and out, dying entities pull the aura
     * in over the first 10 ticks of the death timer.
     */
    public static float strength(float age, boolean released, float sinceRelease, int fadeIn, int fadeOut,
            float deathTime) {
        float in = Math.min(1f, age / fadeIn);
        float out = released ? Math.max(0f, 1f - sinceRelease / fadeOut) : 1f;
        float dying = Math.max(0f, 1f - deathTime / 10f);
        return Math.max(0f, in * out * dying);
    }

    private static final class OnEntity implements FxShape {
        private final Aura aura;
        private final Entity entity;
        private final long seed;
        private final SurfaceGrid grid = new SurfaceGrid();

        OnEntity(Aura aura, Entity entity, long seed) {
            this.aura = aura;
            this.entity = entity;
            this.seed = seed;
        }

        @Override
        public boolean done(FxLife life) {
            return entity.isRemoved() || (life.released() && life.sinceRelease(0f) >= aura.fadeOut());
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            float strength = strength(life, 0f);
            if (strength <= 0f || hidden()) {
                return;
            }
            for (AuraLayer layer : aura.layers()) {
                layer.tick(world, aura.style(), entity.position(), entity.getBbHeight(), entity.getBbWidth(),
                        aura.sizing().scale(entity), density * strength);
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life, float tickDelta) {
            float strength = strength(life, tickDelta);
            if (strength <= 0.004f || entity.isRemoved() || hidden()) {
                return;
            }
            Minecraft client = Minecraft.getInstance();
            boolean firstPerson = client.getCameraEntity() == entity
                    && client.options.getCameraType().isFirstPerson();
            AuraFrame frame = new AuraFrame(painter, world, aura.style(),
                    entity.getPosition(tickDelta), entity.getBbHeight(), entity.getBbWidth(),
                    aura.sizing().scale(entity), life.age() + tickDelta, strength, firstPerson, seed, grid);
            for (AuraLayer layer : aura.layers()) {
                if (firstPerson && layer.fillsView()) {
                    continue;
                }
                layer.draw(frame);
            }
        }

        private float strength(FxLife life, float tickDelta) {
            float deathTime = entity instanceof LivingEntity living && living.isDeadOrDying()
                    ? living.deathTime + tickDelta : 0f;
            return Aura.strength(life.age() + tickDelta, life.released(), life.sinceRelease(tickDelta),
                    aura.fadeIn(), aura.fadeOut(), deathTime);
        }

        private boolean hidden() {
            Player viewer = Minecraft.getInstance().player;
            if (viewer == null) {
                return false;
            }
            // hide what is invisible to the viewer; spectator entities show only to spectators
            return entity.isInvisibleTo(viewer)
                    || (entity.isSpectator() && !viewer.isSpectator());
        }
    }
}
