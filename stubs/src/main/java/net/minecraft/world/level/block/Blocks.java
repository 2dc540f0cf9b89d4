// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the blocks of the flat world.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");

    private static Block register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block());
    }
}
