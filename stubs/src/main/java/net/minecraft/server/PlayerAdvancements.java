// Stand-in for Minecraft 1.21.1 (host, not rebuilt): one player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress());
    }

    /** Completes the advancement; false when it was already done. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress done = getOrStartProgress(advancement);
        if (done.isDone()) return false;
        done.grant();
        return true;
    }
}
