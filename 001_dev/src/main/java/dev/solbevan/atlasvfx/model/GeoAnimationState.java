package dev.solbevan.atlasvfx.model;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;

import org.jetbrains.annotations.Nullable;

/**
 * Stateful playback for one rig. A single looping base clip crossfades from the previous one when
 * it changes, and a one-shot action layers on top with its own ramp in and out.
 *
 * <p>{@link #has} tells whether the rig declares a clip, {@link #acting} whether an action is
 * still playing.
 */
public final class GeoAnimationState {
	static final float BASE_FADE = 4.0F;
	static final float ACTION_IN = 2.0F;
	static final float ACTION_OUT = 3.0F;

	// a clip being played since a render age (in ticks), at a speed
	private record Playing(GeoAnimation clip, float start, float speed) {
		/** Clip seconds at the given render age: looped to the length, clamped for once/hold. */
		float seconds(float now) {
			float seconds = Math.max(0.0F, (now - this.start) / 20.0F * this.speed);
			return this.clip.loop() == GeoAnimation.Loop.LOOP ? seconds % this.clip.length()
					: Math.min(seconds, this.clip.length());
		}

		/** Ticks since a once-clip ended at the given age, negative while it still plays. */
		float sinceEnd(float now) {
			if (this.clip.loop() != GeoAnimation.Loop.ONCE) {
				return -1.0F;
			}
			return now - this.start - this.clip.length() * 20.0F / Math.max(0.001F, this.speed);
		}
	}

	private Map<String, GeoAnimation> clips = Map.of();
	@Nullable
	private Playing base;
	@Nullable
	private Playing fading;
	private float fadeStart;
	@Nullable
	private Playing action;
	private float now;
	int lastTick = Integer.MIN_VALUE;

	// scratch for the fading and action samples
	private final float[] scratchA = new float[3];
	private final float[] scratchB = new float[3];

	// blended result per channel
	private final float[] rotation = new float[3];
	private final float[] position = new float[3];
	private final float[] scale = new float[3];

	void bind(Map<String, GeoAnimation> clips) {
		if (this.clips != clips) { // new clips: drop whatever was playing
			this.clips = clips;
			this.base = null;
			this.fading = null;
			this.action = null;
		}
	}

	void at(float now) {
		this.now = now;
	}

	/**
	 * A base animation looping at the given speed. An unknown name is ignored; a speed change on
	 * the current clip keeps its phase.
	 */
	public void loop(String animation, float speed) {
		GeoAnimation clip = this.clips.get(animation);
		if (clip == null) {
			return;
		}

		if (this.base == null || this.base.clip() != clip) {
			this.fading = this.base;
			this.fadeStart = this.now;
			this.base = new Playing(clip, this.now, speed);
		} else if (this.base.speed() != speed) {
			// a speed change keeps the loop phase instead of restarting the cycle
			float seconds = this.base.seconds(this.now);
			this.base = new Playing(clip, this.now - seconds * 20.0F / Math.max(0.001F, speed), speed);
		}
	}

	/** A one-shot action layered over the base, at the given speed; an unknown name is ignored. */
	public void play(String animation, float speed) {
		GeoAnimation clip = this.clips.get(animation);
		if (clip != null) {
			this.action = new Playing(clip, this.now, speed);
		}
	}

	/** Whether an action is currently playing. */
	public boolean acting() {
		return this.action != null && this.action.sinceEnd(this.now) < 0.0F;
	}

	/** The base animation's name. */
	@Nullable
	public String base() {
		return this.base == null ? null : this.base.clip().name();
	}

	/** Whether the rig declares this animation. */
	public boolean has(String animation) {
		return this.clips.containsKey(animation);
	}

	/**
	 * Blends the playing clips and adds the result to each animated bone's current rotation and
	 * position, multiplying its scale.
	 */
	void apply(BakedGeo geo, float now) {
		this.now = now;

		if (this.action != null && this.action.sinceEnd(now) >= ACTION_OUT) {
			this.action = null;
		}

		float fadeAlpha = 0.0F;
		if (this.fading == null) {
			fadeAlpha = 1.0F;
		} else {
			fadeAlpha = Math.min(1.0F, (now - this.fadeStart) / BASE_FADE);
			if (fadeAlpha >= 1.0F) {
				this.fading = null;
			}
		}

		float actionAlpha = 0.0F;
		if (this.action != null) {
			float in = Math.min(1.0F, (now - this.action.start()) / ACTION_IN);
			float end = this.action.sinceEnd(now);
			float out = end <= 0.0F ? 1.0F : Math.max(0.0F, 1.0F - end / ACTION_OUT);
			actionAlpha = in * out;
		}

		// every bone named by any playing clip
		Set<String> touched = new HashSet<>();
		for (Playing playing : new Playing[]{this.base, this.fading, this.action}) {
			if (playing != null) {
				touched.addAll(playing.clip().bones().keySet());
			}
		}

		for (String name : touched) {
			ModelPart bone = geo.bones().get(name);
			if (bone == null) {
				continue; // animations may name bones the rig does not define
			}

			blend(name, now, fadeAlpha, actionAlpha, Channel.ROTATION, this.rotation);
			blend(name, now, fadeAlpha, actionAlpha, Channel.POSITION, this.position);
			blend(name, now, fadeAlpha, actionAlpha, Channel.SCALE, this.scale);

			bone.xRot += this.rotation[0];
			bone.yRot += this.rotation[1];
			bone.zRot += this.rotation[2];
			bone.x += this.position[0];
			bone.y += this.position[1];
			bone.z += this.position[2];
			bone.xScale *= this.scale[0];
			bone.yScale *= this.scale[1];
			bone.zScale *= this.scale[2];
		}
	}

	private enum Channel {
		ROTATION,
		POSITION,
		SCALE
	}

	// the base, crossfaded from the fading clip, then pulled toward the action by its weight where
	// the action has a track for this channel
	private void blend(String bone, float now, float fadeAlpha, float actionAlpha, Channel channel, float[] out) {
		float rest = channel == Channel.SCALE ? 1 : 0;

		sample(this.base, bone, now, channel, rest, out);

		if (this.fading != null && fadeAlpha < 1.0F) {
			sample(this.fading, bone, now, channel, rest, this.scratchA);
			for (int axis = 0; axis < 3; axis++) {
				out[axis] = this.scratchA[axis] + (out[axis] - this.scratchA[axis]) * fadeAlpha;
			}
		}

		if (this.action != null && actionAlpha > 0.0F && track(this.action, bone, channel) != null) {
			sample(this.action, bone, now, channel, rest, this.scratchB);
			for (int axis = 0; axis < 3; axis++) {
				out[axis] += (this.scratchB[axis] - out[axis]) * actionAlpha;
			}
		}
	}

	private static void sample(@Nullable Playing playing, String bone, float now, Channel channel, float rest, float[] out) {
		GeoAnimation.Track track = playing == null ? null : track(playing, bone, channel);
		if (track == null) {
			out[0] = rest;
			out[1] = rest;
			out[2] = rest;
			return;
		}

		track.sample(playing.seconds(now), out);
	}

	private static GeoAnimation.@Nullable Track track(Playing playing, String bone, Channel channel) {
		GeoAnimation.BoneTracks bones = playing.clip().bones().get(bone);
		return bones == null ? null : switch (channel) {
			case ROTATION -> bones.rotation();
			case POSITION -> bones.position();
			case SCALE -> bones.scale();
		};
	}
}
