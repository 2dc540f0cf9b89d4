// Stand-in for Minecraft 1.21.1 (host, not rebuilt): left or right arm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
