package dev.solbevan.atlasvfx.model;

import dev.solbevan.atlasvfx.character.BodyPart;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A player's body, shown as a {@code minecraft:geometry} model rather than the vanilla one. */
public record ModelReplacement(
        ResourceLocation geo,
        ResourceLocation texture,
        @Nullable ResourceLocation animations,
        Posing posing,
        @Nullable GeoAnimator animator,
        Set<BodyPart> hides,
        boolean followLook
) {
    public ModelReplacement {
        hides = Set.copyOf(hides);
    }

    /** Posed by following the vanilla body. */
    public static ModelReplacement following(ResourceLocation geo, ResourceLocation texture) {
        return new ModelReplacement(geo, texture, null, Posing.FOLLOW_BODY, null, BodyPart.WORN, true);
    }

    /** Posed by {@code animator} from the clips in {@code animations}. */
    public static ModelReplacement animated(
            ResourceLocation geo,
            ResourceLocation texture,
            ResourceLocation animations,
            GeoAnimator animator
    ) {
        return new ModelReplacement(geo, texture, animations, Posing.ANIMATED, animator, BodyPart.WORN, true);
    }

    /** Whether the vanilla body's {@code part} is hidden while this replaces it. */
    public boolean hides(BodyPart part) {
        return hides.contains(part);
    }

    /** This replacement, hiding {@code parts} of the vanilla body instead. */
    public ModelReplacement hiding(Set<BodyPart> parts) {
        return new ModelReplacement(geo, texture, animations, posing, animator, parts, followLook);
    }

    /** Where the model's clips live, or {@code null} for one with none. */
    @Nullable
    public ResourceLocation animations() {
        return animations;
    }

    @Nullable
    public GeoAnimator animator() {
        return animator;
    }

    public enum Posing {
        FOLLOW_BODY,
        ANIMATED
    }
}
