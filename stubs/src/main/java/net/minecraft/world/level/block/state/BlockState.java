// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a block state (the world's blocks have one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

}
