// Stand-in for Minecraft 1.21.1 (host, not rebuilt): another player, as this client sees them.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
