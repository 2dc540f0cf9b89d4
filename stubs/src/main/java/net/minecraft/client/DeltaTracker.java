// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
