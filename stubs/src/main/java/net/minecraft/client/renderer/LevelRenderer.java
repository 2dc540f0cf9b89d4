// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the light at a block: the flat world is in full daylight.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.pack(0, 15);
    }
}
