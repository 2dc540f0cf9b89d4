// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a key mapping: held state and pending clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** Pressing counts a click, as the game's key handler does. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name: a letter key shows as its letter. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(keyCode >= 'A' && keyCode <= 'Z' ? String.valueOf((char) keyCode) : "key " + keyCode);
    }
}
