// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an item model's display transforms by context.
package net.minecraft.client.renderer.block.model;

import net.minecraft.world.item.ItemDisplayContext;

public record ItemTransforms(ItemTransform thirdPersonRightHand, ItemTransform gui) {
    public ItemTransform getTransform(ItemDisplayContext context) {
        return switch (context) {
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> thirdPersonRightHand;
            case GUI -> gui;
        };
    }
}
