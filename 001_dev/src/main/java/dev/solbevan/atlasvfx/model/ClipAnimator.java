package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Clip-based animation for rigs: plays swing and use clips on their trigger ticks and loops a
 * stance or a directional gait clip depending on the entity's horizontal movement.
 */
public record ClipAnimator(
    @Nullable String stance,
    @Nullable String advance,
    @Nullable String backstep,
    @Nullable String lateralLeft,
    @Nullable String lateralRight,
    List<String> swings,
    @Nullable String use,
    float swingSpeed
) implements GeoAnimator {
    /** Horizontal distance per tick below which the body counts as still. */
    private static final double STILL = 0.015;

    /** Horizontal distance per tick at which gait clips play at normal speed. */
    private static final double PACE = 0.2;

    public ClipAnimator {
        swings = List.copyOf(swings);
    }

    /** Parses a clip mapping; {@code prefix} is glued onto every clip name. */
    public static ClipAnimator parse(JsonObject json) {
        String prefix = json.has("prefix") ? json.get("prefix").getAsString() : "";
        List<String> swings = new ArrayList<>();
        JsonElement swing = json.get("swing");
        if (swing != null && swing.isJsonArray()) for (JsonElement clip : (JsonArray) swing) swings.add(prefix + clip.getAsString());
        else if (swing != null) swings.add(prefix + swing.getAsString());

        return new ClipAnimator(
            clip(json, prefix, "stance"),
            clip(json, prefix, "advance"),
            clip(json, prefix, "backstep"),
            clip(json, prefix, "lateral_left"),
            clip(json, prefix, "lateral_right"),
            swings,
            clip(json, prefix, "use"),
            json.has("swing_speed") ? json.get("swing_speed").getAsFloat() : 1F
        );
    }

    private static @Nullable String clip(JsonObject json, String prefix, String key) {
        return json.has(key) ? prefix + json.get(key).getAsString() : null;
    }

    @Override
    public void tick(LivingEntity entity, GeoAnimationState state) {
        // a swing starts on its first tick; the swing clip is picked by 8-tick windows of the entity's age
        if (entity.swinging && entity.swingTime == 0 && !swings.isEmpty()) {
            state.play(swings.get(Math.floorMod(entity.tickCount / 8, swings.size())), swingSpeed);
        } else if (use != null && entity.isUsingItem() && entity.getTicksUsingItem() == 1) {
            state.play(use, 1F);
        }

        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        double speed = Math.sqrt(dx * dx + dz * dz);
        if (speed < STILL || advance == null) {
            if (stance != null) state.loop(stance, 1F);
            return;
        }

        // split the horizontal movement into forward and sideways parts relative to the body yaw
        float yaw = entity.yBodyRot * Mth.DEG_TO_RAD;
        double forward = dx * -Mth.sin(yaw) + dz * Mth.cos(yaw);
        double side = dx * Mth.cos(yaw) + dz * Mth.sin(yaw);
        float pace = (float) Mth.clamp(speed / PACE, 0.6, 1.8);
        // the dominant direction picks one clip, falling back to advance when the rig lacks one
        String walking;
        if (Math.abs(forward) >= Math.abs(side)) walking = forward > 0 || backstep == null ? advance : backstep;
        else walking = (side > 0 ? lateralLeft : lateralRight) != null ? (side > 0 ? lateralLeft : lateralRight) : advance;

        state.loop(walking, pace);
    }
}
