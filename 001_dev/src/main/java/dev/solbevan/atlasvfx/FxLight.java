package dev.solbevan.atlasvfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Light samplers for particle and mesh lighting.
 */
public final class FxLight {
	/**
	 * Block and sky light both at maximum.
	 */
	public static final int FULL_BRIGHT = LightTexture.FULL_BRIGHT;

	private FxLight() {}

	/**
	 * The packed light at {@code at} in {@code world}, or {@link #FULL_BRIGHT} when there is no world to sample.
	 */
	public static int at(@Nullable final ClientLevel world, final Vec3 at) {
		return world == null ? FULL_BRIGHT : LevelRenderer.getLightColor(world, BlockPos.containing(at));
	}

	/**
	 * Raises {@code packed}'s block light to at least {@code minBlock} (0&#8211;15).
	 *
	 * <p>
	 * {@code minBlock} is clamped into range. Sky light is left as sampled.
	 */
	public static int withMinBlock(final int packed, final int minBlock) {
		final int floor = Math.max(0, Math.min(15, minBlock));
		final int block = Math.max(LightTexture.block(packed), floor);
		return LightTexture.pack(block, LightTexture.sky(packed));
	}
}
