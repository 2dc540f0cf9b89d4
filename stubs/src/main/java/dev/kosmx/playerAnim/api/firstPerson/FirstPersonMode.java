// Stand-in for playerAnimator 2.0 (library, working replacement): how a layer wants the first-person view drawn.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE,
    THIRD_PERSON_MODEL
}
