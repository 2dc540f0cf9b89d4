/*
 * Reads animation clips from a geo JSON object and samples them at playback time. parseAll hands
 * each entry of "animations" to parse, which reads the loop mode and builds up to three tracks per
 * bone through track, key, vector and number. String components go to Constants. One Counter per
 * clip is passed down that chain and totals the components that could not be evaluated.
 * Track.sample later turns a time in seconds into a three-component value, written into a buffer
 * the caller owns.
 */
package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One .geo animation clip: position, rotation and scale keyframes per bone, interpolated with an
 * easing or as a catmullrom spline. Numeric constant expressions like "0.5*30" are evaluated at
 * load; any other expression counts as unsupported and reads as zero.
 */
public record GeoAnimation(String name, float length, GeoAnimation.Loop loop,
		Map<String, GeoAnimation.BoneTracks> bones, int unsupported) {
	public enum Loop {
		ONCE,
		LOOP,
		HOLD
	}

	/** Per-bone tracks, each a sorted keyframe list; null where the animation leaves the channel. */
	public record BoneTracks(@Nullable Track rotation, @Nullable Track position, @Nullable Track scale) {
		@Nullable
		public Track rotation() {
			return this.rotation;
		}

		@Nullable
		public Track position() {
			return this.position;
		}

		@Nullable
		public Track scale() {
			return this.scale;
		}
	}

	/**
	 * A keyframe list in structure-of-arrays form, filled into a one-vector buffer by sample().
	 * {@code pre} is the value arriving at a key, {@code post} the value leaving it; they differ
	 * only at a step. {@code smooth} marks keys that interpolate by spline rather than easing.
	 */
	public record Track(float[] times, float[][] pre, float[][] post, Easing[] easings, float[] easingArgs,
			boolean[] smooth) {
		/**
		 * Writes into out, which needs at least three entries, and returns it. Times before the
		 * first key give pre[0], times at or after the last give post[last], and a single key
		 * always gives post[0]. Example with times {0, 1, 2} and seconds 1.5: the scan stops with
		 * left at 1, span is 1 and t is 0.5.
		 */
		public float[] sample(float seconds, float[] out) {
			int count = this.times.length;
			if (count == 1 || seconds <= this.times[0]) {
				return copy(count == 1 ? this.post[0] : this.pre[0], out);
			}
			if (seconds >= this.times[count - 1]) {
				return copy(this.post[count - 1], out);
			}

			int left = 0;
			// The bound count - 2 keeps left + 1 a valid index, so the last segment is used for
			// any time up to the final key.
			while (left < count - 2 && seconds >= this.times[left + 1]) {
				left++;
			}

			float span = this.times[left + 1] - this.times[left];
			// A zero span comes from two keys with the same time, which the sort keeps; t of 1
			// jumps straight to the later key.
			float t = span <= 0.0F ? 1.0F : (seconds - this.times[left]) / span;

			// A segment uses the easing of the key it arrives at, with that key's first easingArgs
			// value, or NaN when it gave none.
			float eased = this.easings[left + 1].apply(t, this.easingArgs[left + 1]);
			// If either end of the segment is marked smooth, the whole segment uses the spline,
			// and the spline is driven by the raw t, not the eased one.
			if (!this.smooth[left] && !this.smooth[left + 1]) {
				for (int i = 0; i < 3; i++) {
					out[i] = this.post[left][i] + (this.pre[left + 1][i] - this.post[left][i]) * eased;
				}
			} else {
				// The outer spline points clamp at the track's ends: the first segment reuses
				// post[0] and the last reuses pre[count - 1].
				float[] before = this.post[left == 0 ? 0 : left - 1];
				float[] after = this.pre[left + 1 == count - 1 ? count - 1 : left + 2];
				for (int i = 0; i < 3; i++) {
					out[i] = catmullRom(before[i], this.post[left][i], this.pre[left + 1][i], after[i], t);
				}
			}

			return out;
		}

		private static float[] copy(float[] from, float[] out) {
			out[0] = from[0];
			out[1] = from[1];
			out[2] = from[2];
			return out;
		}

		// the standard Catmull-Rom segment through k1 at t=0 and k2 at t=1
		private static float catmullRom(float k0, float k1, float k2, float k3, float t) {
			float t2 = t * t;
			float t3 = t2 * t;
			return 0.5F * (2.0F * k1
					+ (k2 - k0) * t
					+ (2.0F * k0 - 5.0F * k1 + 4.0F * k2 - k3) * t2
					+ (3.0F * k1 - k0 - 3.0F * k2 + k3) * t3);
		}
	}

	/**
	 * Keys of the returned map are the clip names; a geo without "animations" yields an empty map,
	 * and each clip entry must be a JSON object.
	 */
	public static Map<String, GeoAnimation> parseAll(JsonObject geo) {
		Map<String, GeoAnimation> all = new HashMap<>();
		JsonObject root = geo.getAsJsonObject("animations");
		if (root == null) {
			return all;
		}

		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			all.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject()));
		}

		return all;
	}

	static GeoAnimation parse(String name, JsonObject json) {
		// Loop stays ONCE for a missing value, for false, and for any string other than
		// "hold_on_last_frame".
		Loop loop = Loop.ONCE;
		JsonElement loopJson = json.get("loop");
		if (loopJson != null && loopJson.isJsonPrimitive()) {
			JsonPrimitive primitive = loopJson.getAsJsonPrimitive();
			if (primitive.isBoolean()) {
				loop = primitive.getAsBoolean() ? Loop.LOOP : Loop.ONCE;
			} else if (primitive.isString() && primitive.getAsString().equals("hold_on_last_frame")) {
				loop = Loop.HOLD;
			}
		}

		// Every track of this clip adds to the same counter, so its final value is the clip's
		// total of unreadable components.
		Counter unsupported = new Counter();
		Map<String, BoneTracks> bones = new HashMap<>();
		float duration = 0.0F;

		JsonObject boneObjects = json.getAsJsonObject("bones");
		if (boneObjects != null) {
			for (Map.Entry<String, JsonElement> entry : boneObjects.entrySet()) {
				JsonObject bone = entry.getValue().getAsJsonObject();

				Track rotation = track(bone.get("rotation"), Channel.ROTATION, unsupported);
				Track position = track(bone.get("position"), Channel.POSITION, unsupported);
				Track scale = track(bone.get("scale"), Channel.SCALE, unsupported);

				// Tracks come back sorted, so each one's last time is its latest, and duration
				// ends as the latest key in the clip.
				for (Track track : new Track[]{rotation, position, scale}) {
					if (track != null) {
						duration = Math.max(duration, track.times()[track.times().length - 1]);
					}
				}

				bones.put(entry.getKey(), new BoneTracks(rotation, position, scale));
			}
		}

		// An explicit animation_length wins even when keys run past it; the 0.001 floor keeps the
		// length positive, also for a clip with no keys at all.
		float length = json.has("animation_length") ? json.get("animation_length").getAsFloat() : duration;
		return new GeoAnimation(name, Math.max(length, 0.001F), loop, Map.copyOf(bones), unsupported.count);
	}

	private enum Channel {
		ROTATION,
		POSITION,
		SCALE
	}

	private static final class Counter {
		int count;
	}

	// a keyframe already converted to the track's form: rotations in radians, position Y flipped
	private record Key(float time, float[] pre, float[] post, Easing easing, float arg, boolean smooth) {
	}

	@Nullable
	private static Track track(@Nullable JsonElement json, Channel channel, Counter unsupported) {
		if (json == null) {
			return null;
		}

		List<Key> keys = new ArrayList<>();
		// Only an object without "vector" is read as a time-to-keyframe map, and entries whose
		// names do not parse as numbers are skipped. Any other form is a single keyframe at time
		// 0.
		if (json.isJsonObject() && !json.getAsJsonObject().has("vector")) {
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				float time;
				try {
					time = Float.parseFloat(entry.getKey());
				} catch (NumberFormatException ignored) {
					continue;
				}

				keys.add(key(time, entry.getValue(), channel, unsupported));
			}
		} else {
			keys.add(key(0.0F, json, channel, unsupported)); // constant bone
		}

		// A map whose keys were all skipped is treated like a missing channel.
		if (keys.isEmpty()) {
			return null;
		}

		// List.sort is stable, so keys with equal times keep their JSON entry order.
		keys.sort(Comparator.comparingDouble(k -> k.time));

		int count = keys.size();
		float[] times = new float[count];
		float[][] pre = new float[count][];
		float[][] post = new float[count][];
		Easing[] easings = new Easing[count];
		float[] easingArgs = new float[count];
		boolean[] smooth = new boolean[count];
		for (int i = 0; i < count; i++) {
			Key key = keys.get(i);
			times[i] = key.time;
			pre[i] = key.pre;
			post[i] = key.post;
			easings[i] = key.easing;
			easingArgs[i] = key.arg;
			smooth[i] = key.smooth;
		}

		return new Track(times, pre, post, easings, easingArgs, smooth);
	}

	private static Key key(float time, JsonElement json, Channel channel, Counter unsupported) {
		Easing easing = Easing.LINEAR;
		// NaN marks a key without easing arguments; only the first element of easingArgs is ever
		// read.
		float easingArg = Float.NaN;
		boolean smooth = false;
		float[] pre;
		float[] post;

		if (json.isJsonObject()) {
			JsonObject object = json.getAsJsonObject();
			if (object.has("easing")) {
				easing = Easing.named(object.get("easing").getAsString());
			}

			if (object.has("easingArgs") && object.get("easingArgs").isJsonArray() && !object.getAsJsonArray("easingArgs").isEmpty()) {
				easingArg = object.getAsJsonArray("easingArgs").get(0).getAsFloat();
			}

			// Any lerp_mode other than "catmullrom" leaves the key on the easing path.
			smooth = object.has("lerp_mode") && object.get("lerp_mode").getAsString().equals("catmullrom");

			if (object.has("vector")) {
				// "vector" takes precedence over "pre" and "post", and both sides then refer to
				// the same array.
				pre = post = vector(object.get("vector"), channel, unsupported);
			} else {
				// a missing side falls back to the other, and with neither to the channel's rest value
				post = object.has("post") ? vector(object.get("post"), channel, unsupported) : null;
				pre = object.has("pre") ? vector(object.get("pre"), channel, unsupported) : post;
				if (post == null) {
					post = pre != null ? pre : identity(channel);
				}
				if (pre == null) {
					pre = post;
				}
			}
		} else {
			pre = post = vector(json, channel, unsupported);
		}

		return new Key(time, pre, post, easing, easingArg, smooth);
	}

	// degrees to radians for rotations, and the position's Y axis flipped
	private static float[] vector(JsonElement json, Channel channel, Counter unsupported) {
		float[] raw = new float[3];
		if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			for (int i = 0; i < 3; i++) {
				// A short array repeats its previous component: [5] becomes 5, 5, 5 and [5, 7]
				// becomes 5, 7, 7. An empty array gives zeros, and elements past the third are
				// ignored.
				raw[i] = i < array.size() ? number(array.get(i), unsupported) : raw[Math.max(0, i - 1)];
			}
		} else { // a bare number applies to all three axes
			float scalar = number(json, unsupported);
			raw[0] = scalar;
			raw[1] = scalar;
			raw[2] = scalar;
		}

		return switch (channel) {
			// For example, 90 degrees becomes about 1.5708 radians.
			case ROTATION -> new float[]{(float) Math.toRadians(raw[0]), (float) Math.toRadians(raw[1]), (float) Math.toRadians(raw[2])};
			case POSITION -> new float[]{raw[0], -raw[1], raw[2]};
			case SCALE -> raw;
		};
	}

	// the resting value of a channel
	private static float[] identity(Channel channel) {
		return channel == Channel.SCALE ? new float[]{1, 1, 1} : new float[]{0, 0, 0};
	}

	// a keyframe or vector component: a constant like 15 or "0.5*30", or an expression the parser
	// cannot evaluate, which reads as zero and counts as unsupported
	private static float number(JsonElement json, Counter unsupported) {
		// JSON numbers are read directly; a string goes to the expression evaluator.
		if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
			return json.getAsFloat();
		}

		Float constant = Constants.evaluate(json.getAsString());
		if (constant == null) {
			unsupported.count++;
			return 0.0F;
		}
		return constant;
	}

	// a tiny recursive-descent evaluator for constant arithmetic expressions
	static final class Constants {
		private final String text;
		private int at;

		private Constants(String text) {
			this.text = text;
		}

		// null unless the whole string is one constant arithmetic expression
		@Nullable
		static Float evaluate(String expression) {
			// Only plain spaces are stripped, so "0.5 * 30" evaluates like "0.5*30", giving 15.
			Constants constants = new Constants(expression.replace(" ", ""));
			try {
				double value = constants.sum();
				// The parser must consume the whole text: "2x" stops at the x and yields null.
				// Results that are not finite, such as "1/0", are rejected too. Any parse
				// exception also yields null.
				return constants.at == constants.text.length() && Double.isFinite(value) ? (float) value : null;
			} catch (RuntimeException unparseable) {
				return null;
			}
		}

		/**
		 * Because sum calls product and product calls unary, * and / bind tighter than + and -.
		 * Each loop folds left to right, so "8-2-1" is 5.
		 */
		private double sum() {
			double value = product();
			while (this.at < this.text.length() && (this.text.charAt(this.at) == '+' || this.text.charAt(this.at) == '-')) {
				char operator = this.text.charAt(this.at++);
				double next = product();
				value = operator == '+' ? value + next : value - next;
			}

			return value;
		}

		private double product() {
			double value = unary();
			while (this.at < this.text.length() && (this.text.charAt(this.at) == '*' || this.text.charAt(this.at) == '/')) {
				char operator = this.text.charAt(this.at++);
				double next = unary();
				value = operator == '*' ? value * next : value / next;
			}

			return value;
		}

		private double unary() {
			if (this.at < this.text.length() && this.text.charAt(this.at) == '-') {
				this.at++;
				// Signs nest through recursion: "--3" evaluates to 3 and "-+3" to -3.
				return -unary();
			} else if (this.at < this.text.length() && this.text.charAt(this.at) == '+') {
				this.at++;
				return unary();
			} else if (this.at < this.text.length() && this.text.charAt(this.at) == '(') {
				this.at++;
				double value = sum();
				if (this.at < this.text.length() && this.text.charAt(this.at) == ')') {
					this.at++;
					return value;
				}

				throw new IllegalArgumentException("unclosed bracket");
			} else {
				int start = this.at;
				// Only digits and dots are scanned, so exponents are not accepted. Text like
				// "1.2.3" passes the scan, but Double.parseDouble throws on it, and evaluate turns
				// that into null.
				while (this.at < this.text.length() && (Character.isDigit(this.text.charAt(this.at)) || this.text.charAt(this.at) == '.')) {
					this.at++;
				}

				if (start == this.at) {
					throw new IllegalArgumentException("not a number");
				}
				return Double.parseDouble(this.text.substring(start, this.at));
			}
		}
	}
}
