package com.midadex.clean_combos.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Hit shake applied to the victim's body during the render transform: a small
 * horizontal wobble that fades out over the shake's duration. Only the drawn
 * model moves; the entity's position is untouched.
 */
public final class HitShake {

    /** Peak amplitude in blocks. */
    private static final float AMPLITUDE = 0.05f;

    private record Shake(long start, int ticks) {
    }

    private static final Map<Integer, Shake> ACTIVE = new HashMap<>();

    private HitShake() {
    }

    /** Starts (or refreshes) the victim's shake. */
    public static void start(int entityId, int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (ticks > 0 && mc.level != null) {
            ACTIVE.put(entityId, new Shake(mc.level.getGameTime(), ticks));
        }
    }

    /** The client-tick hook: expires finished shakes. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        Iterator<Shake> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Shake shake = it.next();
            if (now - shake.start() > shake.ticks()) {
                it.remove();
            }
        }
    }

    /** Applies the active shake, if any, at the render transform. */
    public static void apply(Entity entity, PoseStack matrices, float tickDelta) {
        Shake shake = ACTIVE.get(entity.getId());
        if (shake == null) {
            return;
        }
        float age = entity.level().getGameTime() - shake.start() + tickDelta;
        float fade = 1f - Mth.clamp(age / Math.max(1, shake.ticks()), 0f, 1f);
        if (fade <= 0f) {
            return;
        }
        float phase = age * 9f + entity.getId();
        matrices.translate(
                Mth.sin(phase) * AMPLITUDE * fade,
                0f,
                Mth.cos(phase * 1.3f) * AMPLITUDE * fade);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
