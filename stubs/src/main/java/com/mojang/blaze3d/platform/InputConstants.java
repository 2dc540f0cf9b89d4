// Stand-in for Blaze3D of Minecraft 1.21.1 (host, not rebuilt): key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_O = 79;

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
