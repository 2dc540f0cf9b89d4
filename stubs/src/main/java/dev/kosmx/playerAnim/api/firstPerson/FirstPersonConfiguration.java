// Stand-in for playerAnimator 2.0 (library, working replacement): which arms and items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

public record FirstPersonConfiguration(boolean showRightArm, boolean showLeftArm, boolean showRightItem, boolean showLeftItem) {
}
