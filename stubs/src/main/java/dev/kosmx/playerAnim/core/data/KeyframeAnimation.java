// Stand-in for playerAnimator 2.0 (library, working replacement): a keyframed clip: per bone, per axis, the keyframes.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class KeyframeAnimation {
    public final int endTick;
    private final Map<String, StateCollection> bodyParts = new LinkedHashMap<>();

    public KeyframeAnimation(int endTick) {
        this.endTick = endTick;
    }

    public Optional<StateCollection> getPartOptional(String name) {
        return Optional.ofNullable(bodyParts.get(name));
    }

    /** The bone's keyframes, made on first use. */
    public StateCollection getOrCreatePart(String name) {
        return bodyParts.computeIfAbsent(name, n -> new StateCollection());
    }

    public static final class StateCollection {
        public final State x = new State();
        public final State y = new State();
        public final State z = new State();
        public final State pitch = new State();
        public final State yaw = new State();
        public final State roll = new State();

        public boolean isEnabled() {
            return x.isEnabled() || y.isEnabled() || z.isEnabled() || pitch.isEnabled() || yaw.isEnabled() || roll.isEnabled();
        }

        public static final class State {
            /**
             * Fixed at 0 for every axis in this stub; playerAnimator gives each bone's axes their
             * own default values.
             */
            public final float defaultValue = 0;
            private final List<KeyFrame> keyFrames = new ArrayList<>();

            public List<KeyFrame> getKeyFrames() {
                return keyFrames;
            }

            public boolean isEnabled() {
                return !keyFrames.isEmpty();
            }

            public void addKeyFrame(int tick, float value, Ease ease) {
                keyFrames.add(new KeyFrame(tick, value, ease));
                keyFrames.sort(Comparator.comparingInt(k -> k.tick));
            }
        }
    }

    public static final class KeyFrame {
        public final int tick;
        public final float value;
        public final Ease ease;
        /**
         * Always null here, where playerAnimator keeps an easing argument with the keyframe.
         */
        public final Float easingArg = null;

        public KeyFrame(int tick, float value, Ease ease) {
            this.tick = tick;
            this.value = value;
            this.ease = ease;
        }
    }
}
