// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the player of this client: reads its input, sprints, walks, and reports its place to the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }

    /**
     * Unlike the game, food, blindness and riding are not checked here.
     */
    protected boolean canStartSprinting() {
        return !isSprinting() && input.forwardImpulse >= 0.8F && !isUsingItem() && !isFallFlying();
    }

    @Override
    public void aiStep() {
        // The game passes whether the player moves slowly; here it is always false.
        input.tick(false, 0.3F);
        if (minecraft.options.keySprint.isDown() && canStartSprinting()) setSprinting(true);
        if (isSprinting() && input.forwardImpulse <= 0.0F) setSprinting(false);
        xxa = input.leftImpulse * 0.98F;
        zza = input.forwardImpulse * 0.98F;
        jumping = input.jumping;
        super.aiStep();
    }

    @Override
    public void tick() {
        super.tick();
        if (minecraft.getConnection() != null) minecraft.getConnection().sendPosition(this);
    }
}
