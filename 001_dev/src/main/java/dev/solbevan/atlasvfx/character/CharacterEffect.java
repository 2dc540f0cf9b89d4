package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Everything drawn on or in place of an entity: paint over it, substitute for it, swap its
 * model. Empty means nothing.
 *
 * <p>{@link Mode} only means something alongside a substitution.
 */
public record CharacterEffect(
		List<OverlayPass> overlays,
		@Nullable Substitution substitution,
		Mode mode,
		@Nullable ModelReplacement replacement
) {
	/** How a substitution is applied. */
	public enum Mode {
		/** Draw the body in the substitution's render types. */
		SUBSTITUTE,
		/** Draw the body as usual, then the substitution's overdraw passes over it. */
		OVERDRAW
	}

	public static final CharacterEffect NONE = new CharacterEffect(List.of(), null, Mode.SUBSTITUTE, null);

	public CharacterEffect {
		overlays = List.copyOf(overlays);
		mode = mode == null ? Mode.SUBSTITUTE : mode;
	}

	public CharacterEffect(List<OverlayPass> overlays, @Nullable Substitution substitution, Mode mode) {
		this(overlays, substitution, mode, null);
	}

	public static CharacterEffect overlays(OverlayPass... passes) {
		return new CharacterEffect(List.of(passes), null, Mode.SUBSTITUTE, null);
	}

	public static CharacterEffect substitute(Substitution substitution) {
		return new CharacterEffect(List.of(), substitution, Mode.SUBSTITUTE, null);
	}

	/** Wear a replacement model. */
	public static CharacterEffect replace(ModelReplacement replacement) {
		return new CharacterEffect(List.of(), null, Mode.SUBSTITUTE, replacement);
	}

	public CharacterEffect withOverlays(List<OverlayPass> passes) {
		return new CharacterEffect(passes, substitution, mode, replacement);
	}

	public CharacterEffect withSubstitution(@Nullable Substitution look) {
		return new CharacterEffect(overlays, look, mode, replacement);
	}

	public CharacterEffect withMode(Mode other) {
		return new CharacterEffect(overlays, substitution, other, replacement);
	}

	public CharacterEffect withReplacement(@Nullable ModelReplacement other) {
		return new CharacterEffect(overlays, substitution, mode, other);
	}

	public boolean isEmpty() {
		return overlays.isEmpty() && substitution == null && replacement == null;
	}

	/** Combines two effects: the overlays add up, the first substitution and replacement win. */
	public CharacterEffect and(CharacterEffect other) {
		if (other.isEmpty()) return this;
		if (this.isEmpty()) return other;
		List<OverlayPass> passes = new ArrayList<>(overlays);
		passes.addAll(other.overlays);
		// Two contributions can each name a model: keep the first.
		ModelReplacement model = replacement != null ? replacement : other.replacement;
		return substitution != null
				? new CharacterEffect(passes, substitution, mode, model)
				: new CharacterEffect(passes, other.substitution, other.mode, model);
	}

	@Nullable
	@Override
	public Substitution substitution() {
		return substitution;
	}

	@Nullable
	@Override
	public ModelReplacement replacement() {
		return replacement;
	}
}
