package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/// Where and which way a following [Telegraph] stands each frame: the position in world
/// space — or `null` once the anchor is gone — and a facing in degrees. Suppliers see the
/// render delta so following stays smooth between ticks.
public interface TelegraphAnchor {

	/// The position the forecast hangs from; `null` if the anchor is gone.
	@Nullable Vec3 position(float tickDelta);

	/// The facing in degrees on the game's yaw convention — where cones and lines point.
	float yaw(float tickDelta);

	/// Follow `entity`'s feet and facing.
	static TelegraphAnchor feet(Entity entity) {
		return new TelegraphAnchor() {
			@Override
			public @Nullable Vec3 position(float tickDelta) {
				return entity.isRemoved() ? null : entity.getPosition(tickDelta);
			}

			@Override
			public float yaw(float tickDelta) {
				return entity.getViewYRot(tickDelta);
			}
		};
	}
}
