// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a cow, a passive mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
