// Stand-in for playerAnimator 2.0 (library, working replacement): what the library's mixin adds to client players.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface IAnimatedPlayer {
    AnimationStack playerAnimator$getAnimation();

    /**
     * When {@code entity} is the camera's player in first person and his layers ask for the third-person model
     * there, which arms and items of it show; null otherwise.
     */
    @Nullable
    static FirstPersonConfiguration firstPersonModel(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity != minecraft.getCameraEntity() || !minecraft.options.getCameraType().isFirstPerson()
                || !(entity instanceof IAnimatedPlayer animated)) return null;
        float tickDelta = minecraft.getTimer().getGameTimeDeltaPartialTick(false);
        IAnimation layer = animated.playerAnimator$getAnimation().firstPersonLayer(tickDelta);
        return layer != null && layer.getFirstPersonMode(tickDelta) == FirstPersonMode.THIRD_PERSON_MODEL
                ? layer.getFirstPersonConfiguration(tickDelta) : null;
    }
}
