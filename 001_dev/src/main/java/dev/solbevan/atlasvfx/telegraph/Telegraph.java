package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.function.LongSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/// A ground {@linkplain TelegraphArea area} that forecasts an ability: a fill that builds toward
/// its trigger tick, an outline, and a beat that quickens with the style's urgency curve over
/// the wind-up, followed by a flash that fades after the trigger.
///
/// Timing is in ticks against a clock, the world's game time unless one is passed to
/// [#withClock]. A [#following follow-target] telegraph tracks its anchor until the lock tick
/// or the trigger, whichever comes first, and stays put after it.
///
/// The fill grid is scratch state reused per draw call, so aim one instance at one telegraph.
public final class Telegraph implements FxShape {

	private static final double FILL_LIFT = 0.02; // over the floor through the fill, under the edge
	private static final double EDGE_LIFT = 0.03;
	private static final float FRONT_SOFTNESS = 0.05F; // width of the fade ahead of the front
	/**
	 * A clock returning this means no timeline, so tick and draw skip and done reports true. As
	 * the value of releasedAt it means no release yet.
	 */
	private static final long NO_CLOCK = Long.MIN_VALUE;
	private static final Vector3f UP = new Vector3f(0, 1, 0);

	private final TelegraphArea template;
	private final TelegraphTiming timing;
	private final TelegraphStyle style;
	private final @Nullable TelegraphAnchor anchor;
	private final long lockTick;
	private final LongSupplier clock;

	private final SurfaceGrid grid = new SurfaceGrid();
	private final double[] point = new double[3]; // one area sample, reused across the fill

	private TelegraphArea area;
	private boolean locked;
	private long releasedAt = NO_CLOCK; // clock tick of the early release, if any

	private Telegraph(TelegraphArea area, TelegraphTiming timing, TelegraphStyle style,
			@Nullable TelegraphAnchor anchor, long lockTick, LongSupplier clock) {
		this.template = area;
		this.area = area;
		this.timing = timing;
		this.style = style;
		this.anchor = anchor;
		this.lockTick = lockTick;
		this.clock = clock;
		// Without an anchor the instance starts locked, so follow, which reads the anchor
		// unchecked, is never reached.
		locked = anchor == null;
	}

	/// A forecast planted on the world timeline — the area is taken as-is.
	public static Telegraph fixed(
		TelegraphArea area,
		TelegraphTiming timing,
		TelegraphStyle style
	) {
		return new Telegraph(area, timing, style, null, Long.MAX_VALUE, Telegraph::worldTime);
	}

	/// A forecast riding its anchor until `lockTick` and planted after the lock.
	public static Telegraph following(
		TelegraphArea area,
		TelegraphTiming timing,
		TelegraphStyle style,
		TelegraphAnchor anchor,
		long lockTick
	) {
		return new Telegraph(area, timing, style, anchor, lockTick, Telegraph::worldTime);
	}

	/// The full form: your own timeline and a follow-target you can disarm with `null`.
	public static Telegraph withClock(
		TelegraphArea area,
		TelegraphTiming timing,
		TelegraphStyle style,
		@Nullable TelegraphAnchor anchor,
		long lockTick,
		LongSupplier clock
	) {
		return new Telegraph(area, timing, style, anchor, lockTick, clock);
	}

	/// The area as currently planted.
	public TelegraphArea area() {
		return area;
	}

	/// Whether aiming has frozen — there is no anchor, or the lock tick or the trigger passed.
	public boolean locked() {
		return locked;
	}

	/// The tick the forecast resolves — the timing's trigger, or an earlier release.
	public long trigger() {
		// The min keeps a release that comes after the trigger from delaying it.
		return releasedAt == NO_CLOCK ? timing.triggerTick() : Math.min(timing.triggerTick(), releasedAt);
	}

	@Override
	public void tick(FxWorld world, FxLife life, float density) {
		var now = clock.getAsLong();
		if (now == NO_CLOCK) {
			return;
		}
		// A release moves the trigger up to the tick it was first seen.
		if (life.released() && releasedAt == NO_CLOCK) {
			releasedAt = now;
		}
		if (!locked) {
			follow(1);
			// The lock is checked after this tick's follow, so the area stays where it was on the
			// lock tick. An early release can bring the lock forward with the trigger.
			if (now >= Math.min(lockTick, trigger())) {
				locked = true;
			}
		}
	}

	@Override
	public boolean done(FxLife life) {
		var now = clock.getAsLong();
		// For example, a trigger at 100 with 10 fade ticks finishes at tick 100 + 10 = 110.
		return now == NO_CLOCK || now >= trigger() + timing.fadeTicks();
	}

	@Override
	public void draw(FxPainter p, @Nullable ClientLevel world, FxLife life, float tickDelta) {
		var now = clock.getAsLong();
		if (now == NO_CLOCK || !p.drawing(FxPass.GLOW)) {
			return; // the forecast draws on the glow pass only
		}
		if (!locked) {
			// Draw-time follows only smooth the motion between ticks. Only tick sets the lock.
			follow(tickDelta); // the anchor, rendered between ticks
		}

		var t = (double) now + tickDelta;
		var trigger = trigger();
		var firing = t >= trigger;
		var progress = firing ? 1.0F : timing.progress(t);
		var span = timing.afterTrigger(t, trigger);

		// The beat quickens with the shaped urgency over the wind-up, and a flash fades out
		// after the trigger.
		var beat = firing ? 1.0F : 0.75F + 0.25F * (float) Math.sin((t - timing.startTick()) * (0.25F + 0.9F * style.urgency().at(progress)));
		// The flash falls off quadratically: a span of 0.5 gives 0.25.
		var flash = (1 - span) * (1 - span);

		fill(p, progress, firing, beat, flash);

		// Once fired, the rim fades with the span while its width grows, reaching double at a span
		// of 1.
		var rim = style.edgeAlpha() * (firing ? 1 - span : beat);
		outline(p, firing ? style.hot() : style.edge(), rim, style.edgeWidth() * (firing ? 1 + span : 1));

		// The moving front, skipped in pulse mode.
		if (!firing && style.mode() != TelegraphStyle.FillMode.PULSE) {
			front(p, progress, style.edgeAlpha() * beat);
		}
	}

	/**
	 * A null position leaves the area where it was last placed.
	 */
	private void follow(float tickDelta) {
		var at = anchor.position(tickDelta);
		if (at != null) {
			area = template.at(at, anchor.yaw(tickDelta));
		}
	}

	private void fill(FxPainter p, float progress, boolean firing, float beat, float flash) {
		// Grid density per shape. A cone gets one column per 6 degrees of half-angle, at least 2,
		// so a 45-degree half-angle yields ceil(7.5) = 8.
		int across, along = switch (area) {
			case TelegraphArea.Circle c -> { across = 6; yield 48; }
			case TelegraphArea.Ring r -> { across = 3; yield 48; }
			case TelegraphArea.Cone c -> { across = 6; yield Math.max(2, (int) Math.ceil(c.halfAngle() / 6)); }
			case TelegraphArea.Line l -> { across = 10; yield 2; }
		};
		grid.reset(across, along);

		var color = firing ? style.hot() : style.fill();
		// The bounds are inclusive, giving (across + 1) × (along + 1) vertices.
		for (var r = 0; r <= across; r++) {
			var u = (float) r / across;
			for (var c = 0; c <= along; c++) {
				var v = (float) c / along;
				// Covered points brighten behind the front; once fired the whole area flashes.
				var alpha = firing ? (style.fillAlpha() + 0.3F) * flash : (style.baseAlpha() + style.fillAlpha() * covered(u, v, progress)) * beat;
				area.point(u, v, point);
				// FILL_LIFT sits below EDGE_LIFT so the outline and front draw over the fill.
				grid.set(r, c, point[0], point[1] + FILL_LIFT, point[2], color, alpha);
			}
		}
		p.surface(grid, FxBlend.GLOW, null, UvWindow.FULL, 0, FxLight.FULL_BRIGHT, UP, 0);
	}

	/**
	 * GROW advances along u, SWEEP along v, and PULSE brightens the whole area evenly.
	 */
	float covered(float u, float v, float progress) {
		return switch (style.mode()) {
			case GROW -> front(u, progress);
			case SWEEP -> front(v, progress);
			case PULSE -> progress;
		};
	}

	private static float front(float position, float progress) {
		if (position <= progress) {
			return 1;
		}
		// Softens the fill just past the front. With progress 0.5, position 0.525 gets 0.5 and
		// position 0.55 or more gets 0.
		return Math.max(0, 1 - (position - progress) / FRONT_SOFTNESS);
	}

	private void outline(FxPainter p, int color, float alpha, float width) {
		switch (area) {
			case TelegraphArea.Circle c ->
				p.ring(lifted(c.origin()), FxShapes.FLAT, c.radius(), width, color, alpha);
			case TelegraphArea.Ring r -> {
				p.ring(lifted(r.origin()), FxShapes.FLAT, r.inner(), width, color, alpha);
				p.ring(lifted(r.origin()), FxShapes.FLAT, r.outer(), width, color, alpha);
			}
			case TelegraphArea.Cone c -> {
				// A half-angle of 180 or more covers the full circle, so the outline is a plain
				// ring with no side edges.
				if (c.halfAngle() >= 180) {
					p.ring(lifted(c.origin()), FxShapes.FLAT, c.range(), width, color, alpha);
					return;
				}
				p.arc(lifted(c.origin()), FxShapes.FLAT, c.range(), width, coneStart(c), (float) Math.toRadians(c.halfAngle() * 2), color, alpha);
				p.band(lifted(c.origin()), at(0.999F, 0), UP, width, color, alpha);
				p.band(lifted(c.origin()), at(0.999F, 1), UP, width, color, alpha);
			}
			case TelegraphArea.Line l -> {
				var a = at(0, 0);
				var b = at(1, 0);
				var d = at(1, 1);
				var e = at(0, 1);
				p.band(a, b, UP, width, color, alpha);
				p.band(b, d, UP, width, color, alpha);
				p.band(d, e, UP, width, color, alpha);
				p.band(e, a, UP, width, color, alpha);
			}
		}
	}

	private void front(FxPainter p, float progress, float alpha) {
		// Near-zero progress would draw a degenerate, zero-size front.
		if (progress <= 0.001F) {
			return;
		}
		var color = style.hot();
		var width = style.edgeWidth() * 1.4F;
		var grow = style.mode() == TelegraphStyle.FillMode.GROW;
		switch (area) {
			case TelegraphArea.Circle c -> {
				if (grow) {
					p.ring(lifted(c.origin()), FxShapes.FLAT, c.radius() * progress, width, color, alpha);
				} else {
					p.band(lifted(c.origin()), at(1, progress), UP, width, color, alpha);
				}
			}
			case TelegraphArea.Ring r -> {
				if (grow) {
					p.ring(lifted(r.origin()), FxShapes.FLAT, r.inner() + (r.outer() - r.inner()) * progress, width, color, alpha);
				} else {
					p.band(at(0, progress), at(1, progress), UP, width, color, alpha);
				}
			}
			case TelegraphArea.Cone c -> {
				if (grow) {
					p.arc(lifted(c.origin()), FxShapes.FLAT, c.range() * progress, width, coneStart(c), (float) Math.toRadians(c.halfAngle() * 2), color, alpha);
				} else {
					p.band(lifted(c.origin()), at(1, progress), UP, width, color, alpha);
				}
			}
			case TelegraphArea.Line l -> {
				if (grow) {
					p.band(at(progress, 0), at(progress, 1), UP, width, color, alpha);
				} else {
					p.band(at(0, progress), at(1, progress), UP, width, color, alpha);
				}
			}
		}
	}

	private static float coneStart(TelegraphArea.Cone cone) {
		// The arc starts at yaw minus half-angle plus a quarter turn. Yaw 90 and half-angle 30
		// start at 5π/6.
		return (float) (Math.toRadians(cone.yaw() - cone.halfAngle()) + Math.PI / 2);
	}

	private Vec3 at(float u, float v) {
		area.point(u, v, point);
		// Reuses the scratch point, which is safe because its values are copied into a new Vec3.
		return new Vec3(point[0], point[1] + EDGE_LIFT, point[2]);
	}

	private static Vec3 lifted(Vec3 origin) {
		return origin.add(0, EDGE_LIFT, 0);
	}

	private static long worldTime() {
		var world = Minecraft.getInstance().level;
		return world == null ? NO_CLOCK : world.getGameTime();
	}
}
