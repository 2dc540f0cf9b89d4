// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a player's progress on one advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    public void grant() {
        done = true;
    }
}
