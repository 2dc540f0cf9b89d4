package dev.solbevan.atlasvfx.appearance;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One chooseable appearance: a model replacement presented as a menu entry with a label and an
 * optional description.
 */
public final class Appearance {
    private final ResourceLocation id;
    private final Component name;
    @Nullable private final Component description;
    private final ModelReplacement replacement;
    /** The character effect that applies {@link #replacement}. */
    private final CharacterEffect effect;

    public Appearance(ResourceLocation id, Component name, @Nullable Component description,
                      ModelReplacement replacement) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.replacement = replacement;
        this.effect = CharacterEffect.replace(replacement);
    }

    /** The appearance's own id. */
    public ResourceLocation id() {
        return id;
    }

    /** The choice's display name. */
    public Component name() {
        return name;
    }

    /** The description shown under the name, or {@code null} if there isn't one. */
    @Nullable
    public Component description() {
        return description;
    }

    /** What gets worn — geo, texture, animations, and the animator, if any. */
    public ModelReplacement replacement() {
        return replacement;
    }

    /**
     * The same {@linkplain #replacement replacement}, but with {@link ModelReplacement.Posing#ANIMATED}
     * posing.
     *
     * @return this appearance re-posed to follow its animator, or {@code null} if it declared none
     */
    @Nullable
    public ModelReplacement animated() {
        ModelReplacement r = replacement;
        if (r.animator() == null) return null;
        return new ModelReplacement(r.geo(), r.texture(), r.animations(), ModelReplacement.Posing.ANIMATED,
                r.animator(), r.hides(), r.followLook());
    }

    /** The effect that renders a character in the {@linkplain #replacement replacement}. */
    public CharacterEffect effect() {
        return effect;
    }
}
