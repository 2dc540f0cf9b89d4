// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the client options and key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyUp = key("key.forward", 'W', "key.categories.movement");
    public final KeyMapping keyLeft = key("key.left", 'A', "key.categories.movement");
    public final KeyMapping keyDown = key("key.back", 'S', "key.categories.movement");
    public final KeyMapping keyRight = key("key.right", 'D', "key.categories.movement");
    public final KeyMapping keyJump = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = key("key.sprint", 341, "key.categories.movement");
    /**
     * Attack is bound as key-symbol code 0 here, whereas the game binds it to the left mouse
     * button.
     */
    public final KeyMapping keyAttack = key("key.attack", 0, "key.categories.gameplay");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyAttack));
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
