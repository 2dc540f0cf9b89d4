package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.config.CleanCombosClientConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The victim "got hit" flash: held at full strength for the hold ticks, then
 * faded out over a short fade.
 */
public final class HitFlash {

    private static final int FADE_TICKS = 2;

    private record Flash(long start, int hold) {
    }

    private static final Map<Integer, Flash> ACTIVE = new HashMap<>();

    private HitFlash() {
    }

    /** Starts (or refreshes) the victim's flash (no-op when the config is off). */
    public static void start(int entityId, int holdTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && CleanCombosClientConfig.get().hitFlash) {
            ACTIVE.put(entityId, new Flash(mc.level.getGameTime(), Math.max(1, holdTicks)));
        }
    }

    /** The client-tick hook: expires finished flashes. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        Iterator<Flash> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Flash flash = it.next();
            if (now - flash.start() > flash.hold() + FADE_TICKS) {
                it.remove();
            }
        }
    }

    /**
     * @return the entity's flash intensity (1 = full, 0 = none): full through
     *     the hold, then fading linearly
     */
    public static float amount(LivingEntity entity) {
        Flash flash = ACTIVE.get(entity.getId());
        if (flash == null) {
            return 0f;
        }
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        float age = entity.level().getGameTime() - flash.start() + partial;
        if (age <= flash.hold()) {
            return 1f;
        }
        return 1f - Mth.clamp((age - flash.hold()) / FADE_TICKS, 0f, 1f);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
