package dev.solbevan.atlasvfx.telegraph;

/// Wind-up timing in ticks against the [Telegraph]'s clock: the wind-up runs from
/// [#startTick] to [#triggerTick], and the fade lasts [#fadeTicks] after the trigger.
public record TelegraphTiming(
	/// Tick the wind-up begins.
	long startTick,
	/// The trigger, at least one tick after the start.
	long triggerTick,
	/// Ticks the impact flash lingers past the trigger.
	int fadeTicks
) {

	public TelegraphTiming {
		triggerTick = Math.max(triggerTick, startTick + 1);
		fadeTicks = Math.max(1, fadeTicks);
	}

	/// Wind-up from `now`, fade handed over.
	public static TelegraphTiming starting(long now, int windupTicks, int fadeTicks) {
		return new TelegraphTiming(now, now + Math.max(1, windupTicks), fadeTicks);
	}

	/// Wind-up progress in `[0, 1]` at a (possibly fractional) tick; exactly 1 from the trigger
	/// on.
	public float progress(double now) {
		var span = (double) (triggerTick - startTick);
		return (float) Math.max(0, Math.min(1, (now - startTick) / span));
	}

	/// Post-trigger fade progress in `[0, 1]` — 0 at the trigger, reaching 1 after `fadeTicks`.
	public float afterTrigger(double now, long trigger) {
		return (float) Math.max(0, Math.min(1, (now - trigger) / fadeTicks));
	}
}
