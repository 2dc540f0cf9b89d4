/*
 * Computes the rotation or position offset that a keyframe clip gives one named bone at a
 * fractional tick. sample returns a zero vector when the bone or transform type has no data, and
 * otherwise builds one component per axis. axis reports each value relative to that axis state's
 * default value. valueAt finds the keyframes around the tick and blends them with the later
 * frame's ease.
 */
package com.midadex.clean_combos.client.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Samples one bone of a {@link KeyframeAnimation} at a fractional tick.
 *
 * Segments use the target frame's own ease, with catmull-rom reading its
 * neighbours.
 */
final class ClipSampler {

    private ClipSampler() {
    }

    static Vector3f sample(KeyframeAnimation animation, String bone, TransformType type, float tick) {
        var part = animation.getPartOptional(bone).orElse(null);
        if (part == null || !part.isEnabled()) {
            return new Vector3f();
        }
        return switch (type) {
            case ROTATION -> new Vector3f(axis(part.pitch, tick), axis(part.yaw, tick), axis(part.roll, tick));
            case POSITION -> new Vector3f(axis(part.x, tick), axis(part.y, tick), axis(part.z, tick));
            default -> new Vector3f();
        };
    }

    private static float axis(KeyframeAnimation.StateCollection.State state, float tick) {
        if (!state.isEnabled()) {
            return 0;
        }
        var frames = state.getKeyFrames();
        if (frames.isEmpty()) {
            return 0;
        }
        return valueAt(frames, tick) - state.defaultValue;
    }

    private static float valueAt(List<KeyframeAnimation.KeyFrame> frames, float tick) {
        int after = 0;
        // Scans forward assuming frames are ordered by tick, stopping at the first frame strictly
        // after the tick; with frames at 0, 10 and 20 and tick 10, after becomes 2, so the segment
        // is 10 to 20 with t = 0.
        while (after < frames.size() && frames.get(after).tick <= tick) {
            after++;
        }
        // Before the first keyframe, or past the last, the nearest end value is held.
        if (after == 0) {
            return frames.get(0).value;
        }
        if (after == frames.size()) {
            return frames.get(after - 1).value;
        }
        var from = frames.get(after - 1);
        var to = frames.get(after);
        // Equal ticks would divide by zero.
        if (to.tick == from.tick) {
            return to.value;
        }
        float t = (tick - from.tick) / (to.tick - from.tick);
        if (to.ease == Ease.CATMULLROM) {
            // Neighbour indices are clamped, so end segments reuse their own endpoint as the
            // missing neighbour.
            float p0 = frames.get(Math.max(0, after - 2)).value;
            float p3 = frames.get(Math.min(frames.size() - 1, after + 1)).value;
            return catmullRom(p0, from.value, to.value, p3, t);
        }
        return Mth.lerp(to.ease.invoke(t, to.easingArg), from.value, to.value);
    }

    /**
     * Uniform Catmull-Rom curve: t = 0 gives p1 and t = 1 gives p2.
     */
    private static float catmullRom(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5F * (2 * p1
                + (p2 - p0) * t
                + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                + (3 * p1 - p0 - 3 * p2 + p3) * t3);
    }
}
