// Stand-in for playerAnimator 2.0 (library, working replacement): what a bone transform changes.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION,
    ROTATION
}
