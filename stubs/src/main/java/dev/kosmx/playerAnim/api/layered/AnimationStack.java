// Stand-in for playerAnimator 2.0 (library, working replacement): a player's layers by priority; ticks them and folds their transforms, highest priority last.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AnimationStack {
    private record Layer(int priority, IAnimation animation) {
    }

    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    public boolean isActive() {
        return layers.stream().anyMatch(l -> l.animation.isActive());
    }

    public void tick() {
        for (Layer layer : layers) {
            if (layer.animation.isActive()) layer.animation.tick();
        }
    }

    public void setupAnim(float tickDelta) {
        for (Layer layer : layers) {
            if (layer.animation.isActive()) layer.animation.setupAnim(tickDelta);
        }
    }

    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = value0;
        for (Layer layer : layers) {
            if (layer.animation.isActive()) value = layer.animation.get3DTransform(modelName, type, tickDelta, value);
        }
        return value;
    }

    /** The highest-priority active layer whose first-person mode is not NONE: it says how first person is drawn. */
    @Nullable
    public IAnimation firstPersonLayer(float tickDelta) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            IAnimation animation = layers.get(i).animation;
            if (animation.isActive() && animation.getFirstPersonMode(tickDelta) != FirstPersonMode.NONE) return animation;
        }
        return null;
    }
}
