// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a mob: a living entity that stands where it is spawned (the host's mobs have no AI).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
