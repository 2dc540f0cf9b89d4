// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the effects the mods test for.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect());
}
