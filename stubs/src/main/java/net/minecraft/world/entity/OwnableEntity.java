// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a tameable entity.
package net.minecraft.world.entity;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();
}
