// Stand-in for playerAnimator 2.0 (library, working replacement): what the library's mixin adds to client players.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

public interface IAnimatedPlayer {
    AnimationStack playerAnimator$getAnimation();
}
