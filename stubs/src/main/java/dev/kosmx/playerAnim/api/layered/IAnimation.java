// Stand-in for playerAnimator 2.0 (library, working replacement): one animation layer of a player.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    default void tick() {
    }

    /** Called once a frame, before the bones are asked for. */
    void setupAnim(float tickDelta);

    /** The bone's value after this layer, given its value below it. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    default FirstPersonMode getFirstPersonMode(float tickDelta) {
        return FirstPersonMode.NONE;
    }

    default FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration(true, false, true, false);
    }
}
