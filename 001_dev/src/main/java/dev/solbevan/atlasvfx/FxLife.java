package dev.solbevan.atlasvfx;

/**
 * Lifecycle handle for a playing Effect.
 */
public final class FxLife {
	private static final int NEVER = Integer.MIN_VALUE;

	private int age;
	private int releasedAt = NEVER;
	private int flashedAt = NEVER;
	private boolean cancelled;

	FxLife() {}

	/**
	 * Whole ticks since the effect started.
	 */
	public int age() {
		return age;
	}

	/**
	 * Whether the effect has been released.
	 */
	public boolean released() {
		return this.releasedAt != NEVER;
	}

	/**
	 * Age the effect was released at, or {@code -1} if it has not been released.
	 */
	public int releasedAt() {
		return this.released() ? this.releasedAt : -1;
	}

	/**
	 * Fractional progress through a fixed-length phase of {@code ticks} ticks, clamped to 0&#8211;1.
	 */
	public float progress(float partialTick, int ticks) {
		return clamp01((this.age + partialTick) / Math.max(1, ticks));
	}

	/**
	 * Ticks elapsed since the release. Zero if the effect has not been released.
	 */
	public float sinceRelease(float partialTick) {
		return this.released() ? Math.max(0.0F, this.age + partialTick - this.releasedAt) : 0.0F;
	}

	/**
	 * A one-shot linear fade from {@code 1} at the flash to {@code 0} {@code ticks} later.
	 * {@code 0} if the effect has never flashed.
	 */
	public float flash(float partialTick, float ticks) {
		if (this.flashedAt == NEVER) {
			return 0.0F;
		}
		final float elapsed = Math.max(0.0F, this.age + partialTick - this.flashedAt);
		return clamp01(1.0F - elapsed / Math.max(0.001F, ticks));
	}

	/**
	 * Whether the owner cancelled the effect.
	 */
	public boolean cancelled() {
		return this.cancelled;
	}

	void advance() {
		this.age++;
	}

	void release() {
		if (!this.released()) {
			// Counted from the next tick.
			this.releasedAt = this.age + 1;
		}
	}

	void flash() {
		// Counted from the next tick, same as a release.
		this.flashedAt = this.age + 1;
	}

	void cancel() {
		this.cancelled = true;
	}

	private static float clamp01(final float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}
}
