// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an armour stand (never a marker here).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public boolean isMarker() {
        return false;
    }
}
