// Stand-in for playerAnimator 2.0 (library, working replacement): a client player's animation stack, and the event that lets mods add layers to it.
package dev.kosmx.playerAnim.minecraftApi;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.kosmx.playerAnim.api.layered.AnimationStack;

import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    /** Fired when a client player entity is created. */
    public static final Event<AnimationRegister> REGISTER_ANIMATION_EVENT = EventFactory.createLoop();

    private PlayerAnimationAccess() {
    }

    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(AbstractClientPlayer player, AnimationStack animationStack);
    }
}
