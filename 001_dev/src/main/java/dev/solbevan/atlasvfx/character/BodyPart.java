package dev.solbevan.atlasvfx.character;

import java.util.EnumSet;
import java.util.Set;

/** The body part a rendered layer belongs to. */
public enum BodyPart {
	/** Base skin model: body, limbs and their overlays. */
	SKIN,
	/** Worn armor. */
	ARMOR,
	/** Capes. */
	CAPE,
	/** Elytra wings. */
	ELYTRA,
	/** Custom heads (player head, skull). */
	HEAD,
	/** Held items. */
	HELD,
	/** Stuck arrows, shoulder parrots and other attachments. */
	ATTACHMENT,
	/** Anything not yet identified. */
	OTHER,
	/** A first-person arm, kept apart from the third-person body. */
	ARM;

	/** Every part worn on the body, leaving out held items and attachments. */
	public static final Set<BodyPart> WORN =
			Set.copyOf(EnumSet.of(SKIN, ARMOR, CAPE, ELYTRA, HEAD, OTHER, ARM));

	/** The base skin and the first-person arm. */
	public static final Set<BodyPart> SKIN_ONLY = Set.copyOf(EnumSet.of(SKIN, ARM));
}
