package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// The ground shape a [Telegraph] forecasts, defined in yaw space: yaw `0` is `+Z` (south) and
/// yaw `90` is `-X` (west) on the game's convention. Containment belongs to the area through
/// [#containsFootprint] and [#contains].
public sealed interface TelegraphArea {

	/// Where the forecast hangs: its center for a circle or ring, start for a line, apex for a
	/// cone.
	Vec3 origin();

	/// Whether a ground point lies inside the forecast footprint — horizontal position only;
	/// pair with a height check or `bounds` for vertical extent.
	boolean containsFootprint(double x, double z);

	/// A copy planted at `origin` facing `yaw`.
	TelegraphArea at(Vec3 origin, float yaw);

	/// A ground point at normalised coordinates: `u` outward (line: along), `v` around (line:
	/// across), written into `out` as `x, y, z`. The telegraph samples its fill through this
	/// curved grid, so arcs stay smooth.
	void point(float u, float v, double[] out);

	/// The horizontal distance from the origin bounding every point of the footprint; bounds
	/// derive from it.
	double extent();

	/// Whether a point falls in the forecast: footprint, then height band `[origin.y - 0.5,
	/// origin.y + height]`.
	default boolean contains(Vec3 point, double height) {
		var o = origin();
		return point.y >= o.y - 0.5 && point.y <= o.y + height && containsFootprint(point.x, point.z);
	}

	/// Axis-aligned bounds of the forecast from `origin.y - 0.5` to `origin.y + height`, the
	/// `contains` band.
	default AABB bounds(double height) {
		var o = origin();
		var e = extent();
		return new AABB(o.x - e, o.y - 0.5, o.z - e, o.x + e, o.y + height, o.z + e);
	}

	/// Unit ground vector for a yaw in degrees.
	static Vec3 forward(float yaw) {
		var r = Math.toRadians(yaw);
		return new Vec3(-Math.sin(r), 0, Math.cos(r));
	}

	/// A filled disc.
	record Circle(Vec3 origin, float radius) implements TelegraphArea {
		public Circle {
			radius = Math.max(0, radius);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			var dx = x - origin.x;
			var dz = z - origin.z;
			return dx * dx + dz * dz <= (double) radius * radius;
		}

		@Override
		public TelegraphArea at(Vec3 newOrigin, float yaw) {
			return new Circle(newOrigin, radius);
		}

		@Override
		public void point(float u, float v, double[] out) {
			var angle = Mth.clamp(v, 0, 1) * Math.PI * 2;
			var r = radius * Mth.clamp(u, 0, 1);
			out[0] = origin.x + Math.cos(angle) * r;
			out[1] = origin.y;
			out[2] = origin.z + Math.sin(angle) * r;
		}

		@Override
		public double extent() {
			return radius;
		}
	}

	/// A band between two radii.
	record Ring(Vec3 origin, float inner, float outer) implements TelegraphArea {
		public Ring {
			inner = Math.max(0, inner);
			outer = Math.max(inner, outer);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			var dx = x - origin.x;
			var dz = z - origin.z;
			var d2 = dx * dx + dz * dz;
			return d2 >= (double) inner * inner && d2 <= (double) outer * outer;
		}

		@Override
		public TelegraphArea at(Vec3 newOrigin, float yaw) {
			return new Ring(newOrigin, inner, outer);
		}

		@Override
		public void point(float u, float v, double[] out) {
			var angle = Mth.clamp(v, 0, 1) * Math.PI * 2;
			var r = Mth.lerp(Mth.clamp(u, 0, 1), inner, outer);
			out[0] = origin.x + Math.cos(angle) * r;
			out[1] = origin.y;
			out[2] = origin.z + Math.sin(angle) * r;
		}

		@Override
		public double extent() {
			return outer;
		}
	}

	/// A pie slice `halfAngle` either side of `yaw`; a half-angle of 180 is a full disc.
	record Cone(Vec3 origin, float yaw, float range, float halfAngle) implements TelegraphArea {
		public Cone {
			range = Math.max(0, range);
			halfAngle = Mth.clamp(halfAngle, 0, 180);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			var dx = x - origin.x;
			var dz = z - origin.z;
			var d2 = dx * dx + dz * dz;
			if (d2 > (double) range * range) {
				return false;
			}
			// At the apex (and at full circle) the angle is moot.
			if (d2 < 1.0e-12 || halfAngle >= 180) {
				return true;
			}
			var forward = TelegraphArea.forward(yaw);
			var cos = (dx * forward.x + dz * forward.z) / Math.sqrt(d2);
			return cos >= Math.cos(Math.toRadians(halfAngle)) - 1.0e-9;
		}

		@Override
		public TelegraphArea at(Vec3 newOrigin, float yaw) {
			return new Cone(newOrigin, yaw, range, halfAngle);
		}

		@Override
		public void point(float u, float v, double[] out) {
			var angle = Math.toRadians(Mth.lerp(Mth.clamp(v, 0, 1), -halfAngle, halfAngle));
			var heading = Math.toRadians(yaw) + angle;
			var r = range * Mth.clamp(u, 0, 1);
			out[0] = origin.x - Math.sin(heading) * r;
			out[1] = origin.y;
			out[2] = origin.z + Math.cos(heading) * r;
		}

		@Override
		public double extent() {
			return range;
		}
	}

	/// A straight lane of `length` ahead of `origin` and `halfWidth` to either side, facing `yaw`.
	record Line(Vec3 origin, float yaw, float length, float halfWidth) implements TelegraphArea {
		public Line {
			length = Math.max(0, length);
			halfWidth = Math.max(0, halfWidth);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			var forward = TelegraphArea.forward(yaw);
			var dx = x - origin.x;
			var dz = z - origin.z;
			var along = dx * forward.x + dz * forward.z;
			var across = dx * forward.z - dz * forward.x;
			return along >= -1.0e-9 && along <= length + 1.0e-9 && Math.abs(across) <= halfWidth + 1.0e-9;
		}

		@Override
		public TelegraphArea at(Vec3 newOrigin, float yaw) {
			return new Line(newOrigin, yaw, length, halfWidth);
		}

		@Override
		public void point(float u, float v, double[] out) {
			var forward = TelegraphArea.forward(yaw);
			var along = length * Mth.clamp(u, 0, 1);
			var across = halfWidth * (Mth.clamp(v, 0, 1) * 2.0 - 1.0);
			out[0] = origin.x + forward.x * along + forward.z * across;
			out[1] = origin.y;
			out[2] = origin.z + forward.z * along - forward.x * across;
		}

		@Override
		public double extent() {
			return Math.sqrt((double) length * length + (double) halfWidth * halfWidth);
		}
	}
}
